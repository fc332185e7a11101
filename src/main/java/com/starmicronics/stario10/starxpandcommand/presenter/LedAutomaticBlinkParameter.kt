/*
 * Carries a fixed LED type plus on and off times, both 100 by default; each setter returns this so
 * calls chain.
 */
package com.starmicronics.stario10.starxpandcommand.presenter

class LedAutomaticBlinkParameter (
	val type: LedType
) {
	var onTime: Int = 100
		private set

	var offTime: Int = 100
		private set

	fun setOnTime(onTime: Int): LedAutomaticBlinkParameter {
		this.onTime = onTime
		return this
	}

	fun setOffTime(offTime: Int): LedAutomaticBlinkParameter {
		this.offTime = offTime
		return this
	}
}
