/*
 * Collects bezel settings as an ordered map whose "category" is "Bezel". Each setting call appends
 * one map with a "method" name and a "parameter" map to a shared "contents" list, then returns the
 * same builder so calls can be chained.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.bezel.LedAutomaticBlinkParameter

class BezelSettingBuilder {
    /**
     * Insertion-ordered so keys keep their order. "contents" is only created by the first setting
     * call, so an unused builder holds just the category entry.
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Bezel")

    fun settingAutomaticPageLength(enable: Boolean): BezelSettingBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "AutomaticPageLength",
                "parameter" to linkedMapOf("enable" to enable)
            )
        )
        return this
    }

    fun settingLedAutomaticBlink(parameter: LedAutomaticBlinkParameter): BezelSettingBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Only the blink type goes through the converter; on_time and off_time are stored exactly
        // as given, with no range check here.
        contents.add(
            linkedMapOf(
                "method" to "Led.AutomaticBlink",
                "parameter" to linkedMapOf(
                    "type" to StarXpandCommandParameterConverter.convert(
                        parameter.type
                    ),
                    "on_time" to parameter.onTime,
                    "off_time" to parameter.offTime
                )
            )
        )
        return this
    }
}
