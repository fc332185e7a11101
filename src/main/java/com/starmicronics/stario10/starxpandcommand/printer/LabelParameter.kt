/*
 * One flag, true by default. setEnable stores it and returns this so calls chain.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class LabelParameter {
	var enable: Boolean = true
		private set

	fun setEnable(enable: Boolean): LabelParameter {
		this.enable = enable
		return this
	}
}
