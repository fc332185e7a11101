/*
 * QR error correction levels, ordered from lowest L to highest H.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeLevel {
	L,
	M,
	Q,
	H
}
