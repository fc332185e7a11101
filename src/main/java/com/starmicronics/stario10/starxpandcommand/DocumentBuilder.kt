/*
 * Assembles a whole "Document" command map from device builders, raw bytes and document settings.
 * The add methods append a copy of another builder's map, or a Raw.Send entry, to the end of
 * "contents". The setting methods insert at topContentsIndex instead, so every setting sits ahead
 * of all added content while settings keep their own call order. All methods mutate the same
 * instance and return it for chaining.
 */
package com.starmicronics.stario10.starxpandcommand

import android.util.Base64

import com.starmicronics.stario10.starxpandcommand.printer.BlackMarkParameter
import com.starmicronics.stario10.starxpandcommand.printer.HoldPrintParameter
import com.starmicronics.stario10.starxpandcommand.printer.LabelParameter

class DocumentBuilder {
    // Settings are inserted ahead of all other contents, in the order they were added
    private var topContentsIndex = 0

    /**
     * Holds "category" and, after the first call, the ordered "contents" list that mixes settings,
     * device maps and raw entries.
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Document")

    fun addBuzzer(builder: BuzzerBuilder): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // toMap copies only the top-level keys into a new map. The "contents" list inside is still
        // the same object, so actions added to that BuzzerBuilder afterwards also appear here. The
        // same applies to each add method below.
        contents.add(builder.parameters.toMap())
        return this
    }

    fun addDisplay(builder: DisplayBuilder): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(builder.parameters.toMap())
        return this
    }

    fun addDrawer(builder: DrawerBuilder): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(builder.parameters.toMap())
        return this
    }

    fun addMelodySpeaker(builder: MelodySpeakerBuilder): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(builder.parameters.toMap())
        return this
    }

    fun addPrinter(builder: PrinterBuilder): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(builder.parameters.toMap())
        return this
    }

    fun addRaw(content: List<Byte>): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // An empty list yields an empty Base64 string. NO_WRAP keeps the encoded content on one
        // line.
        contents.add(
            linkedMapOf(
                "method" to "Raw.Send",
                "parameter" to linkedMapOf("content" to Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP))
            )
        )
        return this
    }

    fun settingBlackMark(parameter: BlackMarkParameter): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Inserting at topContentsIndex rather than appending places this setting after earlier
        // settings but before any content. Example: addPrinter(P), settingLabel(L),
        // settingTopMargin(T) gives [L, T, P].
        contents.add(
            topContentsIndex, linkedMapOf(
                "method" to "Setting.BlackMark",
                "parameter" to linkedMapOf(
                    "enable" to parameter.enable,
                    "position" to StarXpandCommandParameterConverter.convert(parameter.position)
                )
            )
        )
        // Without this increment, each new setting would land in front of earlier ones and reverse
        // their order.
        topContentsIndex++
        return this
    }

    fun settingHoldPrint(parameter: HoldPrintParameter): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex, linkedMapOf(
                "method" to "Setting.HoldPrint",
                "parameter" to linkedMapOf("enable" to parameter.enable)
            )
        )
        topContentsIndex++
        return this
    }

    fun settingLabel(parameter: LabelParameter): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex, linkedMapOf(
                "method" to "Setting.Label",
                "parameter" to linkedMapOf("enable" to parameter.enable)
            )
        )
        topContentsIndex++
        return this
    }

    /**
     * Width and height values in these settings are passed through as doubles, unconverted.
     */
    fun settingPrintableArea(width: Double): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex, linkedMapOf(
                "method" to "Setting.PrintableArea",
                "parameter" to linkedMapOf("width" to width)
            )
        )
        topContentsIndex++
        return this
    }

    fun settingTopMargin(height: Double): DocumentBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex, linkedMapOf(
                "method" to "Setting.TopMargin",
                "parameter" to linkedMapOf("height" to height)
            )
        )
        topContentsIndex++
        return this
    }
}
