/*
 * Barcode types a printer command can select, eleven values starting with UpcE.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class BarcodeSymbology {
	UpcE,
	UpcA,
	Jan8,
	Ean8,
	Jan13,
	Ean13,
	Code39,
	Itf,
	Code128,
	Code93,
	NW7
}
