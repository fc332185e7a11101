/*
 * Presenter LED states, the same three values as the bezel LedType.
 */
package com.starmicronics.stario10.starxpandcommand.presenter

enum class LedType {
	Holding,
	Error,
	Idle
}
