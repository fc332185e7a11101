/*
 * The four CJK sets, without the CodePage value of CharacterEncodingType.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CjkCharacterType {
	Japanese,
	SimplifiedChinese,
	TraditionalChinese,
	Korean
}
