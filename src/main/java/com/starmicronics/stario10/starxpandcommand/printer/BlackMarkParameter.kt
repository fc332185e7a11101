/*
 * Black mark settings start enabled with position Back; each setter replaces one value and returns
 * this for chaining.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class BlackMarkParameter {
	var enable: Boolean = true
		private set

	var position: BlackMarkPosition = BlackMarkPosition.Back
		private set

	fun setEnable(enable: Boolean): BlackMarkParameter {
		this.enable = enable
		return this
	}

	fun setPosition(position: BlackMarkPosition): BlackMarkParameter {
		this.position = position
		return this
	}
}
