/*
 * Display text encodings: four CJK sets, then CodePage as the last value.
 */
package com.starmicronics.stario10.starxpandcommand.display

enum class CharacterEncodingType {
	Japanese,
	SimplifiedChinese,
	TraditionalChinese,
	Korean,
	CodePage
}
