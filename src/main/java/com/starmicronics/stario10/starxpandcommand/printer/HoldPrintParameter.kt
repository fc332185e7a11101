/*
 * One flag, true by default. setEnable stores it and returns this for chaining.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class HoldPrintParameter {
	var enable: Boolean = true
		private set

	fun setEnable(enable: Boolean): HoldPrintParameter {
		this.enable = enable
		return this
	}
}
