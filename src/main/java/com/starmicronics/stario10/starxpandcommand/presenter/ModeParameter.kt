/*
 * Immutable presenter mode, where all four values are required and none has a default.
 */
package com.starmicronics.stario10.starxpandcommand.presenter

class ModeParameter (
	val loop: Boolean,

	val hold: Boolean,

	val retract: Boolean,

	val holdTime: Int
)
