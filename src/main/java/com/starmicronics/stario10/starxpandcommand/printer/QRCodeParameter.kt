/*
 * Holds QR content with model Model2, level L and cell size 3 by default; setters store each value
 * unchecked and return this for chaining.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class QRCodeParameter (
	val content: String
) {
	var model: QRCodeModel = QRCodeModel.Model2
		private set

	var level: QRCodeLevel = QRCodeLevel.L
		private set

	var cellSize: Int = 3
		private set

	fun setModel(model: QRCodeModel): QRCodeParameter {
		this.model = model
		return this
	}

	fun setLevel(level: QRCodeLevel): QRCodeParameter {
		this.level = level
		return this
	}

	fun setCellSize(cellSize: Int): QRCodeParameter {
		this.cellSize = cellSize
		return this
	}
}
