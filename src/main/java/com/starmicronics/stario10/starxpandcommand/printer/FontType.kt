/*
 * Printer font selector with two values, A and B.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class FontType {
	A,
	B
}
