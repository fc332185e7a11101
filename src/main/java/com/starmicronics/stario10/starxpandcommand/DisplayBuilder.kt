/*
 * Builds the command map for a customer display as a "Display" category holding an ordered
 * "contents" list. Every method appends one "method"/"parameter" entry and returns the builder for
 * chaining, so actions and styles end up in exactly the order they were called. Enum-like
 * arguments and text pass through StarXpandCommandParameterConverter. Images are first scaled,
 * converted to one bit per pixel through RasterBitmap, packed and Base64-encoded.
 * DocumentBuilder.addDisplay takes the finished map.
 */
package com.starmicronics.stario10.starxpandcommand

import android.graphics.Bitmap
import android.util.Base64

import app.util.RasterBitmap

import com.starmicronics.stario10.starxpandcommand.display.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.display.Contrast
import com.starmicronics.stario10.starxpandcommand.display.CursorState
import com.starmicronics.stario10.starxpandcommand.display.ImageParameter
import com.starmicronics.stario10.starxpandcommand.display.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.display.PositionParameter

class DisplayBuilder {
    /**
     * Read by DocumentBuilder.addDisplay. "contents" appears only after the first method call.
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Display")

    fun actionClearAll(): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Clear actions carry an empty parameter map rather than omitting the "parameter" key.
        contents.add(linkedMapOf("method" to "Action.Clear.All", "parameter" to linkedMapOf<String, Any>()))
        return this
    }

    fun actionClearLine(): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "Action.Clear.Line",
                "parameter" to linkedMapOf<String, Any>()
            )
        )
        return this
    }

    fun actionSetBackLightState(on: Boolean): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "Action.Set.BackLightState",
                "parameter" to linkedMapOf("on" to on)
            )
        )
        return this
    }

    fun actionSetContrast(value: Contrast): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "Action.Set.Contrast",
                "parameter" to linkedMapOf(
                    "value" to StarXpandCommandParameterConverter.convert(
                        value
                    )
                )
            )
        )
        return this
    }

    fun actionSetCursorState(state: CursorState): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "Action.Set.CursorState",
                "parameter" to linkedMapOf(
                    "value" to StarXpandCommandParameterConverter.convert(
                        state
                    )
                )
            )
        )
        return this
    }

    fun actionShowImage(parameter: ImageParameter): DisplayBuilder {
        // Every image is forced to 160x40 pixels whatever its input size, so the aspect ratio is
        // not kept. The true flag asks Android for filtered scaling.
        var image = Bitmap.createScaledBitmap(parameter.image, 160, 40, true)
        // The copy is mutable and in 32-bit ARGB whatever config the input used, so RasterBitmap
        // always receives the same pixel format.
        image = image.copy(Bitmap.Config.ARGB_8888, true)
        val rasterBitmap = RasterBitmap(image)
        // The two paths are exclusive. When effectDiffusion is true, parameter.threshold is never
        // read.
        if (parameter.effectDiffusion) {
            rasterBitmap.ditherFloydSteinberg()
        } else {
            rasterBitmap.applyThreshold(parameter.threshold)
        }
        // The packed bytes are only Base64-encoded below; width and height are sent beside them.
        val source = rasterBitmap.toPackedBytes()
        // Width rounded up to a multiple of 8 pixels
        val width = if (rasterBitmap.width % 8 == 0) {
            rasterBitmap.width
        } else {
            // Example: a width of 163 gives 163 % 8 = 3, so 163 + (8 - 3) = 168. A width of 160
            // takes the branch above and stays 160.
            rasterBitmap.width + (8 - rasterBitmap.width % 8)
        }
        // Height is sent as is, with no rounding.
        val height = rasterBitmap.height

        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "Action.Show.Image",
                "parameter" to linkedMapOf(
                    "source" to Base64.encodeToString(source, Base64.NO_WRAP),
                    "width" to width,
                    "height" to height
                )
            )
        )
        return this
    }

    fun actionShowText(text: String): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The text is not sent raw but through the converter.
        contents.add(
            linkedMapOf(
                "method" to "Action.Show.Text",
                "parameter" to linkedMapOf(
                    "content" to StarXpandCommandParameterConverter.convert(
                        text
                    )
                )
            )
        )
        return this
    }

    fun styleCharacterEncoding(type: CharacterEncodingType): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Styles share the contents list with actions, so a style's position relative to text
        // calls follows call order.
        contents.add(
            linkedMapOf(
                "method" to "Style.CharacterEncoding",
                "parameter" to linkedMapOf(
                    "type" to StarXpandCommandParameterConverter.convert(
                        type
                    )
                )
            )
        )
        return this
    }

    fun styleCursorPositionTo(parameter: PositionParameter): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // x and y are copied unchanged, with no range check here.
        contents.add(
            linkedMapOf(
                "method" to "Style.CursorPositionTo",
                "parameter" to linkedMapOf("x" to parameter.x, "y" to parameter.y)
            )
        )
        return this
    }

    fun styleInternationalCharacter(type: InternationalCharacterType): DisplayBuilder {
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            linkedMapOf(
                "method" to "Style.InternationalCharacter",
                "parameter" to linkedMapOf(
                    "type" to StarXpandCommandParameterConverter.convert(
                        type
                    )
                )
            )
        )
        return this
    }
}
