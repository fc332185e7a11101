/*
 * Printer alignment choices, ordered Left, Center, Right.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class Alignment {
	Left,
	Center,
	Right
}
