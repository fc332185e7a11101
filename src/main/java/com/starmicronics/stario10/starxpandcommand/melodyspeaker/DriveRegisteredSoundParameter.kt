/*
 * Names a stored sound by area and number; volume starts at -1 until setVolume changes it.
 */
package com.starmicronics.stario10.starxpandcommand.melodyspeaker

class DriveRegisteredSoundParameter (
		val area: SoundStorageArea,
		val number: Int
) {
	var volume: Int = -1
		private set

	fun setVolume(volume: Int): DriveRegisteredSoundParameter {
		this.volume = volume
		return this
	}
}
