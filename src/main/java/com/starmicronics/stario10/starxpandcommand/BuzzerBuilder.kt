/*
 * Records buzzer drive actions. Each actionDrive call appends a "method"/"parameter" map to the
 * "contents" list inside parameters, and DocumentBuilder.addBuzzer later copies that map into a
 * document.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.buzzer.DriveParameter

class BuzzerBuilder {
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Buzzer")

    fun actionDrive(parameter: DriveParameter): BuzzerBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Entries stay in call order. The channel is converted, while repeat and both times are
        // copied unchanged.
        contents.add(
            linkedMapOf(
                "method" to "Action.Drive",
                "parameter" to linkedMapOf(
                    "channel" to StarXpandCommandParameterConverter.convert(
                        parameter.channel
                    ),
                    "repeat" to parameter.repeat,
                    "on_time" to parameter.onTime,
                    "off_time" to parameter.offTime
                )
            )
        )
        return this
    }
}
