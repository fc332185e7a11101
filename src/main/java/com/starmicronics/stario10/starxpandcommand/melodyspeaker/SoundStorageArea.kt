/*
 * Melody speaker storage area selector, either Area1 or Area2.
 */
package com.starmicronics.stario10.starxpandcommand.melodyspeaker

enum class SoundStorageArea {
	Area1,
	Area2
}
