/*
 * Drawer open settings start at channel No1 and on time 200, changed through setters that return
 * this.
 */
package com.starmicronics.stario10.starxpandcommand.drawer

class OpenParameter {
	var channel: Channel = Channel.No1
		private set

	var onTime: Int = 200
		private set

	fun setChannel(channel: Channel): OpenParameter {
		this.channel = channel
		return this
	}

	fun setOnTime(onTime: Int): OpenParameter {
		this.onTime = onTime
		return this
	}
}
