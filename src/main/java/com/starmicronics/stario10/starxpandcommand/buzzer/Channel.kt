/*
 * Buzzer channel selector with two values, No1 then No2.
 */
package com.starmicronics.stario10.starxpandcommand.buzzer

enum class Channel {
	No1,
	No2
}
