/*
 * Display cursor modes, with Off last after Blink.
 */
package com.starmicronics.stario10.starxpandcommand.display

enum class CursorState {
	On,
	Blink,
	Off
}
