/*
 * Black mark side selector, either Front or Back.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class BlackMarkPosition {
	Front,
	Back
}
