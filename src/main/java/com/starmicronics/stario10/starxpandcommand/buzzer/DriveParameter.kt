/*
 * Bundles buzzer drive settings: channel No1, one repeat, and on and off times of 200 unless
 * changed. Each setter stores its value without range checks and returns this, so settings chain
 * in one expression.
 */
package com.starmicronics.stario10.starxpandcommand.buzzer

class DriveParameter {
	var channel: Channel = Channel.No1
		private set

	var repeat: Int = 1
		private set

	var onTime: Int = 200
		private set

	var offTime: Int = 200
		private set

	fun setChannel(channel: Channel): DriveParameter {
		this.channel = channel
		return this
	}

	fun setRepeat(repeat: Int): DriveParameter {
		this.repeat = repeat
		return this
	}

	fun setOnTime(onTime: Int): DriveParameter {
		this.onTime = onTime
		return this
	}

	fun setOffTime(offTime: Int): DriveParameter {
		this.offTime = offTime
		return this
	}
}
