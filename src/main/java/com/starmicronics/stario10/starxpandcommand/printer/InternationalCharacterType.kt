/*
 * Printer character sets: the display list's fourteen values in the same order, then seven more
 * starting at Ireland.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class InternationalCharacterType {
	Usa,
	France,
	Germany,
	UK,
	Denmark,
	Sweden,
	Italy,
	Spain,
	Japan,
	Norway,
	Denmark2,
	Spain2,
	LatinAmerica,
	Korea,
	Ireland,
	Slovenia,
	Croatia,
	China,
	Vietnam,
	Arabic,
	Legal
}
