/*
 * Holds only an immutable key code string and offers no setters.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class LogoParameter (
	val keyCode: String
)
