/*
 * Immutable display position, where x and y are both required at construction.
 */
package com.starmicronics.stario10.starxpandcommand.display

class PositionParameter (
	val x: Int,

	val y: Int
)
