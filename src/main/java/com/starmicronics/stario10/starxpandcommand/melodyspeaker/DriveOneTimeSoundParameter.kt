/*
 * Pairs sound bytes with a volume that stays -1 until setVolume is called.
 */
package com.starmicronics.stario10.starxpandcommand.melodyspeaker

class DriveOneTimeSoundParameter (
	val source: List<Byte>
) {
	var volume: Int = -1
		private set

	fun setVolume(volume: Int): DriveOneTimeSoundParameter {
		this.volume = volume
		return this
	}
}
