/*
 * Records melody speaker actions in a "MelodySpeaker" category map for
 * DocumentBuilder.addMelodySpeaker. There are two sound paths: one-time sounds carry their own
 * sound data, Base64-encoded into the command, while registered sounds refer to an area and
 * number. Both append to the same ordered "contents" list and return the builder.
 */
package com.starmicronics.stario10.starxpandcommand

import android.util.Base64

import com.starmicronics.stario10.starxpandcommand.melodyspeaker.DriveOneTimeSoundParameter
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.DriveRegisteredSoundParameter

class MelodySpeakerBuilder {
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "MelodySpeaker")

    fun actionDriveOneTimeSound(parameter: DriveOneTimeSoundParameter): MelodySpeakerBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The source is turned into a byte array and Base64-encoded without line breaks. The
        // volume is stored unchanged beside it.
        contents.add(
            linkedMapOf(
                "method" to "Action.Drive.OneTimeSound",
                "parameter" to linkedMapOf(
                    "source" to Base64.encodeToString(
                        parameter.source.toByteArray(),
                        Base64.NO_WRAP
                    ), "volume" to parameter.volume
                )
            )
        )
        return this
    }

    fun actionDriveRegisteredSound(parameter: DriveRegisteredSoundParameter): MelodySpeakerBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // No sound data is sent here. Only the converted area, the number and the volume are
        // recorded.
        contents.add(
            linkedMapOf(
                "method" to "Action.Drive.RegisteredSound",
                "parameter" to linkedMapOf(
                    "area" to StarXpandCommandParameterConverter.convert(
                        parameter.area
                    ),
                    "number" to parameter.number,
                    "volume" to parameter.volume
                )
            )
        )
        return this
    }
}
