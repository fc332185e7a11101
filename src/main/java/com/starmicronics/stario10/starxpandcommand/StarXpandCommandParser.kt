/*
 * Turns a command string into bytes through a native library, using emulation and model names
 * fixed when the parser is built. Each parse loads the library, then calls the native function.
 */
package com.starmicronics.stario10.starxpandcommand

import galsario.util.PrinterUtilsKt.getStarXpandCommandParserModelName
import com.starmicronics.stario10.GalsaRioEmulation
import com.starmicronics.stario10.GalsaRioModel

class StarXpandCommandParser(emulation: GalsaRioEmulation, model: GalsaRioModel) {
    private external fun parseFromJni(command: String, emulation: String, model: String): ByteArray

    private val emulationStr = when (emulation) {
        GalsaRioEmulation.StarLine -> "StarLine"
        GalsaRioEmulation.StarDot -> "StarDot"
        GalsaRioEmulation.StarGraphic -> "StarGraphic"
        GalsaRioEmulation.StarPRNT -> "StarPRNT"
        GalsaRioEmulation.EscPos -> "EscPos"
        GalsaRioEmulation.EscPosMobile -> "EscPosMobile"
        GalsaRioEmulation.Unknown -> ""
    }

    private val modelStr = getStarXpandCommandParserModelName(model) ?: ""

    fun parse(command: String): List<Byte> {
        // This must run before parseFromJni is first called; repeat loads in the same class loader
        // are ignored by the JVM.
        System.loadLibrary("StarXpandCommandParser")
        return parseFromJni(command, emulationStr, modelStr).toList()
    }
}
