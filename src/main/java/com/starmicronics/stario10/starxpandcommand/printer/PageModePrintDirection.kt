/*
 * Page-mode print directions, listed alphabetically from BottomToTop.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class PageModePrintDirection {
	BottomToTop,
	LeftToRight,
	RightToLeft,
	TopToBottom
}
