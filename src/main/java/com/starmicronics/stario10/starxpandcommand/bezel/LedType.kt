/*
 * Bezel LED states a command can target, with Idle last.
 */
package com.starmicronics.stario10.starxpandcommand.bezel

enum class LedType {
	Holding,
	Error,
	Idle
}
