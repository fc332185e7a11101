/*
 * PDF417 error correction levels, where each ordinal equals its level number, from Ecc0 at 0 to
 * Ecc8 at 8.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class Pdf417Level {
	Ecc0,
	Ecc1,
	Ecc2,
	Ecc3,
	Ecc4,
	Ecc5,
	Ecc6,
	Ecc7,
	Ecc8
}
