/*
 * Cut modes, where the Direct pair follows Full and Partial in order.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CutType {
	Full,
	Partial,
	FullDirect,
	PartialDirect
}
