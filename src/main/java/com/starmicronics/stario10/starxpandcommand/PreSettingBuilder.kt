package com.starmicronics.stario10.starxpandcommand

/**
 * A utility class to build a JSON object for the parameter of [StarXpandCommandBuilder.preSetting] by Kotlin DSL
 */
class PreSettingBuilder {
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "PreSetting")

    /**
     * Adds a bezel setting.
     *
     * @param builder the builder for the bezel setting
     * @return builder
     */
    fun addBezelSetting(builder: BezelSettingBuilder): PreSettingBuilder {
        // Each setting is a copy of the given builder's map, appended in call order to one shared
        // "contents" list. Bezel and presenter settings therefore interleave in the order they
        // were added.
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(builder.parameters.toMap())
        return this
    }

    /**
     * Adds a presenter setting.
     *
     * @param builder the builder for the presenter setting
     * @return builder
     */
    fun addPresenterSetting(builder: PresenterSettingBuilder): PreSettingBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(builder.parameters.toMap())
        return this
    }
}
