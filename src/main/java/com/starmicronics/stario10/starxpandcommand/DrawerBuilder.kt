/*
 * Records cash drawer open actions. Each actionOpen appends a "method"/"parameter" entry to the
 * "contents" list that DocumentBuilder.addDrawer copies.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter

class DrawerBuilder {
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Drawer")

    fun actionOpen(parameter: OpenParameter): DrawerBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The channel goes through the converter, and on_time is stored unchanged.
        contents.add(
            linkedMapOf(
                "method" to "Action.Open",
                "parameter" to linkedMapOf(
                    "channel" to StarXpandCommandParameterConverter.convert(
                        parameter.channel
                    ),
                    "on_time" to parameter.onTime
                )
            )
        )
        return this
    }
}
