/*
 * Turns Kotlin values into the text pieces of a command string. Strings and byte arrays are
 * escaped so they can sit inside double quotes, numbers and booleans use their plain text form,
 * and int lists become a bracketed, comma-separated list. Each enum constant maps to a fixed name.
 * Every member lives in the companion object and keeps no state, and the many convert overloads
 * are picked by the argument's declared type, including same-named enums from different packages.
 */
package com.starmicronics.stario10.starxpandcommand

import app.util.TextUtils
import com.starmicronics.stario10.starxpandcommand.bezel.LedType
import com.starmicronics.stario10.starxpandcommand.buzzer.Channel
import com.starmicronics.stario10.starxpandcommand.display.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.display.Contrast
import com.starmicronics.stario10.starxpandcommand.display.CursorState
import com.starmicronics.stario10.starxpandcommand.display.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.SoundStorageArea
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeBarRatioLevel
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeSymbology
import com.starmicronics.stario10.starxpandcommand.printer.BlackMarkPosition
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Level
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeLevel
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeModel

/**
 * Has no instance members, so callers reach everything through the companion object, for example
 * StarXpandCommandParameterConverter.convert(x), without creating an instance.
 */
class StarXpandCommandParameterConverter {
    companion object {
        // Common
        fun convert(value: String): String {
            // Backslashes are doubled first so that the backslashes added by the later steps are
            // not doubled again. Newlines then go through TextUtils.replaceNewlines with the
            // two-character text \n as the replacement, and quotes and tabs are escaped last; for
            // example a\b"c becomes a\\b\"c.
            return TextUtils.replaceNewlines(value.replace("\\", "\\\\"), "\\n")
                .replace("\"", "\\\"")
                .replace("\t", "\\t")
        }

        fun convert(value: Int): String {
            return value.toString()
        }

        /**
         * Uses Kotlin's Double.toString, so whole numbers keep a trailing .0 (2.0 gives 2.0), and
         * very large or very small values come out in exponent form such as 1.0E10.
         */
        fun convert(value: Double): String {
            return value.toString()
        }

        fun convert(value: Boolean): String {
            return when (value) {
                true -> "true"
                false -> "false"
            }
        }

        fun convert(values: List<Int>): String {
            // Delegates to the private generic helper below, so the list 1, 2, 3 becomes [1, 2, 3]
            // and an empty list becomes [].
            return convert(values) { it.toString() }
        }

        fun convert(values: ByteArray): String {
            return values.map {
                when (it.toInt()) {
                    '\\'.code -> "\\\\"
                    in 32 .. 126 -> it.toInt().toChar().toString()
                    else -> "\\u%04X".format(it)
                }
            }
                .joinToString("")
                .replace("\"", "\\\"")
        }

        // Spec
        fun convert(value: com.starmicronics.stario10.starxpandcommand.drawer.Channel): String {
            // This is the drawer channel, written with its full package name because the imported
            // Channel is the buzzer one. No1 and No2 become No.1 and No.2, which, together with
            // the buzzer overload, are the only names in this class that differ from their
            // constant names.
            return when (value) {
                com.starmicronics.stario10.starxpandcommand.drawer.Channel.No1 -> "No.1"
                com.starmicronics.stario10.starxpandcommand.drawer.Channel.No2 -> "No.2"
            }
        }

        /**
         * Presenter LED overload; the imported LedType below is the bezel one. Both give the same
         * three names, so only the argument's declared type decides which overload runs.
         */
        fun convert(value: com.starmicronics.stario10.starxpandcommand.presenter.LedType): String {
            return when (value) {
                com.starmicronics.stario10.starxpandcommand.presenter.LedType.Holding -> "Holding"
                com.starmicronics.stario10.starxpandcommand.presenter.LedType.Error -> "Error"
                com.starmicronics.stario10.starxpandcommand.presenter.LedType.Idle -> "Idle"
            }
        }

        fun convert(value: LedType): String {
            return when (value) {
                LedType.Holding -> "Holding"
                LedType.Error -> "Error"
                LedType.Idle -> "Idle"
            }
        }

        fun convert(value: Channel): String {
            return when (value) {
                Channel.No1 -> "No.1"
                Channel.No2 -> "No.2"
            }
        }

        /**
         * Like every enum converter here, this when has no else branch, so adding a constant to
         * the enum stops compilation until a name is given for it.
         */
        fun convert(value: Contrast): String {
            return when (value) {
                Contrast.Plus3 -> "Plus3"
                Contrast.Plus2 -> "Plus2"
                Contrast.Plus1 -> "Plus1"
                Contrast.Default -> "Default"
                Contrast.Minus1 -> "Minus1"
                Contrast.Minus2 -> "Minus2"
                Contrast.Minus3 -> "Minus3"
            }
        }

        fun convert(value: CursorState): String {
            return when (value) {
                CursorState.On -> "On"
                CursorState.Blink -> "Blink"
                CursorState.Off -> "Off"
            }
        }

        fun convert(value: CharacterEncodingType): String {
            return when (value) {
                CharacterEncodingType.Japanese -> "Japanese"
                CharacterEncodingType.SimplifiedChinese -> "SimplifiedChinese"
                CharacterEncodingType.TraditionalChinese -> "TraditionalChinese"
                CharacterEncodingType.Korean -> "Korean"
                CharacterEncodingType.CodePage -> "CodePage"
            }
        }

        /**
         * Display variant with 14 constants; the printer variant of the same name further down is
         * a separate type and must be kept in step by hand where they overlap.
         */
        fun convert(value: InternationalCharacterType): String {
            return when (value) {
                InternationalCharacterType.Usa -> "Usa"
                InternationalCharacterType.France -> "France"
                InternationalCharacterType.Germany -> "Germany"
                InternationalCharacterType.UK -> "UK"
                InternationalCharacterType.Denmark -> "Denmark"
                InternationalCharacterType.Sweden -> "Sweden"
                InternationalCharacterType.Italy -> "Italy"
                InternationalCharacterType.Spain -> "Spain"
                InternationalCharacterType.Japan -> "Japan"
                InternationalCharacterType.Norway -> "Norway"
                InternationalCharacterType.Denmark2 -> "Denmark2"
                InternationalCharacterType.Spain2 -> "Spain2"
                InternationalCharacterType.LatinAmerica -> "LatinAmerica"
                InternationalCharacterType.Korea -> "Korea"
            }
        }

        fun convert(value: SoundStorageArea): String {
            return when (value) {
                SoundStorageArea.Area1 -> "Area1"
                SoundStorageArea.Area2 -> "Area2"
            }
        }

        /**
         * Backs the List<Int> overload, joining with a comma and space inside square brackets. It
         * is private, so only list types with a public overload can be converted. Its lambda
         * parameter is also named convert and shadows the function inside this body.
         */
        private fun <T> convert(values: List<T>, convert: (T) -> String): String {
            return values.joinToString(", ", "[", "]", transform = convert)
        }

        /**
         * Unlike the other converters, this returns a list of names rather than one joined string,
         * keeping order and duplicates. An empty input gives an empty list, and any bracket
         * formatting is left to the caller.
         */
        fun convertCjkCharacterTypes(values: List<CjkCharacterType>): List<String> {
            return values
                .map {
                    when (it) {
                        CjkCharacterType.Japanese -> "Japanese"
                        CjkCharacterType.SimplifiedChinese -> "SimplifiedChinese"
                        CjkCharacterType.TraditionalChinese -> "TraditionalChinese"
                        CjkCharacterType.Korean -> "Korean"
                    }
                }
        }

        // Printer
        fun convert(value: Alignment): String {
            return when (value) {
                Alignment.Left -> "Left"
                Alignment.Center -> "Center"
                Alignment.Right -> "Right"
            }
        }

        fun convert(value: BarcodeBarRatioLevel): String {
            return when (value) {
                BarcodeBarRatioLevel.LevelPlus1 -> "LevelPlus1"
                BarcodeBarRatioLevel.Level0 -> "Level0"
                BarcodeBarRatioLevel.LevelMinus1 -> "LevelMinus1"
            }
        }

        /**
         * Jan8/Ean8 and Jan13/Ean13 are distinct constants and keep distinct names here; none is
         * folded into another.
         */
        fun convert(value: BarcodeSymbology): String {
            return when (value) {
                BarcodeSymbology.UpcE -> "UpcE"
                BarcodeSymbology.UpcA -> "UpcA"
                BarcodeSymbology.Jan8 -> "Jan8"
                BarcodeSymbology.Ean8 -> "Ean8"
                BarcodeSymbology.Jan13 -> "Jan13"
                BarcodeSymbology.Ean13 -> "Ean13"
                BarcodeSymbology.Code39 -> "Code39"
                BarcodeSymbology.Itf -> "Itf"
                BarcodeSymbology.Code128 -> "Code128"
                BarcodeSymbology.Code93 -> "Code93"
                BarcodeSymbology.NW7 -> "NW7"
            }
        }

        fun convert(value: BlackMarkPosition): String {
            return when (value) {
                BlackMarkPosition.Front -> "Front"
                BlackMarkPosition.Back -> "Back"
            }
        }

        /**
         * Printer character encoding, spelled out by package because the imported
         * CharacterEncodingType is the display one. Both map the same five constants to the same
         * names.
         */
        fun convert(value: com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType): String {
            return when (value) {
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.Japanese -> "Japanese"
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.SimplifiedChinese -> "SimplifiedChinese"
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.TraditionalChinese -> "TraditionalChinese"
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.Korean -> "Korean"
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.CodePage -> "CodePage"
            }
        }

        fun convert(value: CutType): String {
            return when (value) {
                CutType.Full -> "Full"
                CutType.Partial -> "Partial"
                CutType.FullDirect -> "FullDirect"
                CutType.PartialDirect -> "PartialDirect"
            }
        }

        fun convert(value: FontType): String {
            return when (value) {
                FontType.A -> "A"
                FontType.B -> "B"
            }
        }

        /**
         * Printer international character set with 21 constants: the 14 of the display variant
         * plus the seven from Ireland through Legal.
         */
        fun convert(value: com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType): String {
            return when (value) {
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Usa -> "Usa"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.France -> "France"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Germany -> "Germany"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.UK -> "UK"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Denmark -> "Denmark"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Sweden -> "Sweden"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Italy -> "Italy"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Spain -> "Spain"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Japan -> "Japan"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Norway -> "Norway"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Denmark2 -> "Denmark2"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Spain2 -> "Spain2"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.LatinAmerica -> "LatinAmerica"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Korea -> "Korea"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Ireland -> "Ireland"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Slovenia -> "Slovenia"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Croatia -> "Croatia"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.China -> "China"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Vietnam -> "Vietnam"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Arabic -> "Arabic"
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Legal -> "Legal"
            }
        }

        fun convert(value: PageModePrintDirection): String {
            return when (value) {
                PageModePrintDirection.BottomToTop -> "BottomToTop"
                PageModePrintDirection.LeftToRight -> "LeftToRight"
                PageModePrintDirection.RightToLeft -> "RightToLeft"
                PageModePrintDirection.TopToBottom -> "TopToBottom"
            }
        }

        fun convert(value: Pdf417Level): String {
            return when (value) {
                Pdf417Level.Ecc0 -> "Ecc0"
                Pdf417Level.Ecc1 -> "Ecc1"
                Pdf417Level.Ecc2 -> "Ecc2"
                Pdf417Level.Ecc3 -> "Ecc3"
                Pdf417Level.Ecc4 -> "Ecc4"
                Pdf417Level.Ecc5 -> "Ecc5"
                Pdf417Level.Ecc6 -> "Ecc6"
                Pdf417Level.Ecc7 -> "Ecc7"
                Pdf417Level.Ecc8 -> "Ecc8"
            }
        }

        fun convert(value: QRCodeLevel): String {
            return when (value) {
                QRCodeLevel.L -> "L"
                QRCodeLevel.M -> "M"
                QRCodeLevel.Q -> "Q"
                QRCodeLevel.H -> "H"
            }
        }

        /**
         * Like the rest, this returns the constant's own name, here Model1 or Model2.
         */
        fun convert(value: QRCodeModel): String {
            return when (value) {
                QRCodeModel.Model1 -> "Model1"
                QRCodeModel.Model2 -> "Model2"
            }
        }
    }
}
