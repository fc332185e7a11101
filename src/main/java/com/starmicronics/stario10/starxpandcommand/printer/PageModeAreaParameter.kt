/*
 * Immutable page-mode area given as x, y, width and height, all Double.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class PageModeAreaParameter (
	val x: Double,

	val y: Double,

	val width: Double,

	val height: Double
)
