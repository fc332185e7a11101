/*
 * Barcode bar ratio levels, ordered from LevelPlus1 down to LevelMinus1.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class BarcodeBarRatioLevel {
	LevelPlus1,
	Level0,
	LevelMinus1
}
