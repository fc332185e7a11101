/*
 * Drawer channel selector with two values, No1 then No2.
 */
package com.starmicronics.stario10.starxpandcommand.drawer

enum class Channel {
	No1,
	No2
}
