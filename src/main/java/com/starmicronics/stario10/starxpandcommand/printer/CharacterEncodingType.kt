/*
 * Printer text encodings, the same five values in the same order as the display enum.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CharacterEncodingType {
	Japanese,
	SimplifiedChinese,
	TraditionalChinese,
	Korean,
	CodePage
}
