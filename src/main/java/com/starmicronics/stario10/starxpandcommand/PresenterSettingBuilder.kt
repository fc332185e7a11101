package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.presenter.LedAutomaticBlinkParameter
import com.starmicronics.stario10.starxpandcommand.presenter.ModeParameter

/**
 * A utility class to build a JSON object for the parameter of [PreSettingBuilder.addPresenterSetting] by Kotlin DSL
 */
class PresenterSettingBuilder {
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Presenter")

    /**
     * Configures the LED automatic blinking.
     *
     * @param parameter the parameter for the LED automatic blinking.
     * @return builder
     */
    fun settingLedAutomaticBlink(parameter: LedAutomaticBlinkParameter): PresenterSettingBuilder {
        // Each call appends a new entry, so calling it twice leaves two Led.AutomaticBlink entries
        // rather than replacing the first one.
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The type goes through the converter to its command form. on_time and off_time are
        // written as given, with no range check here.
        contents.add(linkedMapOf(
            "method" to "Led.AutomaticBlink",
            "parameter" to linkedMapOf(
                "type" to StarXpandCommandParameterConverter.convert(parameter.type),
                "on_time" to parameter.onTime,
                "off_time" to parameter.offTime
            )
        ))
        return this
    }

    /**
     * Configures the mode.
     *
     * @param parameter the parameter for the mode.
     * @return builder
     */
    fun settingMode(parameter: ModeParameter): PresenterSettingBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // All four fields are written as given, in this key order. Nothing here checks them or how
        // they combine.
        contents.add(linkedMapOf(
            "method" to "Mode",
            "parameter" to linkedMapOf(
                "loop" to parameter.loop,
                "hold" to parameter.hold,
                "retract" to parameter.retract,
                "hold_time" to parameter.holdTime,
            )
        ))
        return this
    }
}
