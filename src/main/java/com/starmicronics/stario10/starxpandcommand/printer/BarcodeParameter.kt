/*
 * Carries barcode content and symbology, both fixed at construction, with adjustable settings that
 * default to printHri off, bar dots 2, ratio level Level0 and height 10.0. Setters store each
 * value without validation and return this so calls chain.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class BarcodeParameter (
	val content: String,

	val symbology: BarcodeSymbology
) {
	var printHri: Boolean = false
		private set

	var barDots: Int = 2
		private set

	var barRatioLevel: BarcodeBarRatioLevel = BarcodeBarRatioLevel.Level0
		private set

	var height: Double = 10.0
		private set

	fun setPrintHri(printHri: Boolean): BarcodeParameter {
		this.printHri = printHri
		return this
	}

	fun setBarDots(barDots: Int): BarcodeParameter {
		this.barDots = barDots
		return this
	}

	fun setBarRatioLevel(barRatioLevel: BarcodeBarRatioLevel): BarcodeParameter {
		this.barRatioLevel = barRatioLevel
		return this
	}

	fun setHeight(height: Double): BarcodeParameter {
		this.height = height
		return this
	}
}
