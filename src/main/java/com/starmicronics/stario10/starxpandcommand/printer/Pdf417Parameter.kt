package com.starmicronics.stario10.starxpandcommand.printer

class Pdf417Parameter (
	val content: String
) {
	/**
	 * Line defaults to 0, while column, module and aspect default to 3. Level starts at Ecc1, and
	 * no setter checks ranges.
	 */
	var line: Int = 0
		private set

	var column: Int = 3
		private set

	var module: Int = 3
		private set

	var aspect: Int = 3
		private set

	var level: Pdf417Level = Pdf417Level.Ecc1
		private set

	fun setLine(line: Int): Pdf417Parameter {
		this.line = line
		return this
	}

	fun setColumn(column: Int): Pdf417Parameter {
		this.column = column
		return this
	}

	fun setModule(module: Int): Pdf417Parameter {
		this.module = module
		return this
	}

	fun setAspect(aspect: Int): Pdf417Parameter {
		this.aspect = aspect
		return this
	}

	fun setLevel(level: Pdf417Level): Pdf417Parameter {
		this.level = level
		return this
	}
}
