/*
 * The setters return this so calls can chain, for example setWidth(2).setHeight(3). Any Int is
 * stored unchanged.
 */
package com.starmicronics.stario10.starxpandcommand

/**
 * Width and height are magnification factors and default to 1.
 */
class MagnificationParameter {
	var width: Int = 1
		private set

	var height: Int = 1
		private set

	fun setWidth(width: Int): MagnificationParameter {
		this.width = width
		return this
	}

	fun setHeight(height: Int): MagnificationParameter {
		this.height = height
		return this
	}
}
