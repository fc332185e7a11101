/*
 * Assembles a printer job as plain nested collections and sends nothing itself. Every function
 * takes the caller's mutable parameters map and appends one entry to the list stored under
 * "contents", creating that list on first use. Each entry is a map with a "method" name string and
 * a "parameter" map. Enum-like and text arguments go through StarXpandCommandParameterConverter,
 * while numbers, booleans and plain lists go in unchanged. Entries keep the order of the calls and
 * nothing is removed or deduplicated, so setting a style twice yields two entries. The image
 * action is the only one that transforms its input, scaling, padding and binarizing a Bitmap into
 * a Base64 string, and the companion holds no fields, so all state lives in the caller's map.
 */
package com.starmicronics.stario10.starxpandcommand

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64

import app.util.RasterBitmap

import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.LogoParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModeAreaParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter

/**
 * Has no instance members; every function sits in the companion and is called as
 * PrinterBaseBuilder.actionCut(...) and so on, always with the same map for one job.
 */
class PrinterBaseBuilder {
    companion object {
        /**
        Add cut actions
        @param type Cutting style
        */
        fun actionCut(parameters: MutableMap<String, Any?>, type: CutType) {
            // This get-or-create step repeats in every function. A missing key and an explicit
            // null both lead to a fresh ArrayList being stored, so the first call on an empty map
            // creates the list and later calls append to that same object. A non-null value that
            // is not a java.util.List makes the cast below throw ClassCastException, and an
            // unmodifiable list passes the cast but throws on add.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Cut",
                "parameter" to mapOf(
                    "type" to StarXpandCommandParameterConverter.convert(type)
                )
            ))
        }

        /**
        Add feed actions - Specify height in Unit
        @param height Height
        */
        fun actionFeed(parameters: MutableMap<String, Any?>, height: Double) {
            // Feed by distance: the Double height goes into the entry unchecked, so zero or
            // negative values are forwarded as they are.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Feed.Unit",
                "parameter" to mapOf(
                    "height" to height
                )
            ))
        }

        /**
        Add feed actions - Specify number of lines
        @param lines Feed Line
        */
        fun actionFeedLine(parameters: MutableMap<String, Any?>, lines: Int) {
            // Feed by line count, also without range checks; unlike actionFeed the key is "lines"
            // and the value an Int.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Feed.Line",
                "parameter" to mapOf(
                    "lines" to lines
                )
            ))
        }

        /**
        Add barcode print actions
        @param parameter
        */
        fun actionPrintBarcode(parameters: MutableMap<String, Any?>, parameter: BarcodeParameter) {
            // Content, symbology and barRatioLevel are converted, while barDots, height and
            // printHri are copied raw; the snake_case keys such as "bar_dots" and "print_hri"
            // differ from the property names.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Print.Barcode",
                "parameter" to mapOf(
                    "content" to StarXpandCommandParameterConverter.convert(parameter.content),
                    "symbology" to StarXpandCommandParameterConverter.convert(parameter.symbology),
                    "bar_dots" to parameter.barDots,
                    "bar_ratio_level" to StarXpandCommandParameterConverter.convert(parameter.barRatioLevel),
                    "height" to parameter.height,
                    "print_hri" to parameter.printHri
                )
            ))
        }

        /**
        Add image print actions
        @param parameter
        */
        fun actionPrintImage(parameters: MutableMap<String, Any?>, parameter: ImageParameter) {
            // A non-positive target width ends the call before the map is read, so no entry is
            // added and no "contents" list is created.
            if (parameter.width <= 0) {
                return
            }

            // width is a var because the padding step may widen it, and the widened value is what
            // the entry reports.
            var width = parameter.width
            // Height keeps the aspect ratio and is truncated: a 400x301 image scaled to width 150
            // gives scale 0.375 and height 112 (112.875 rounded down). A very flat image can
            // truncate to 0, which Bitmap.createScaledBitmap rejects with
            // IllegalArgumentException.
            val scale = width.toDouble() / parameter.image.width
            val height = (parameter.image.height * scale).toInt()

            // The true flag turns on bilinear filtering for the resize, before any thresholding or
            // dithering.
            val resizedImage = Bitmap.createScaledBitmap(parameter.image, width, height, true)

            // Pad the width up to a multiple of 8 pixels
            val adjustedImage = run {
                // Example: width 150 leaves remainder 6, so 2 columns are added and the image
                // becomes 152 wide; width 160 leaves 0 and the scaled bitmap is used directly.
                // Height is never padded.
                val modWidth = width % 8
                if (modWidth != 0) {
                    val addWidth = 8 - modWidth
                    width += addWidth
                    // The new ARGB_8888 bitmap starts fully transparent; drawing the scaled image
                    // at the origin fills the left part and leaves the added columns on the right
                    // transparent.
                    val baseImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(baseImage)
                    canvas.drawBitmap(resizedImage, 0F, 0F, null)
                    baseImage
                } else {
                    resizedImage
                }
            }

            // copy returns a new mutable ARGB_8888 bitmap, so the one handed to RasterBitmap is a
            // separate object from adjustedImage and parameter.image, whichever branch produced
            // it.
            val pixels = adjustedImage.copy(Bitmap.Config.ARGB_8888, true)
            val bitmap = RasterBitmap(pixels)

            // Exactly one conversion runs: with effectDiffusion set, Floyd-Steinberg dithering is
            // used and parameter.threshold is ignored; otherwise the threshold applies.
            if (parameter.effectDiffusion) {
                bitmap.ditherFloydSteinberg()
            } else {
                bitmap.applyThreshold(parameter.threshold)
            }

            // NO_WRAP keeps the Base64 text on one line with no inserted line breaks; the byte
            // layout itself comes from toPackedBytes.
            val encodedString = Base64.encodeToString(bitmap.toPackedBytes(), Base64.NO_WRAP)

            // The list is fetched only after the image work, so an exception during scaling or
            // conversion leaves the map unchanged. The entry records the padded width and the
            // unpadded scaled height, matching the bitmap whose bytes were encoded.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Print.Image",
                "parameter" to mapOf(
                    "source" to encodedString,
                    "width" to width,
                    "height" to height
                )
            ))
        }

        /**
        Add logo print actions
        @param parameter*/
        fun actionPrintLogo(parameters: MutableMap<String, Any?>, parameter: LogoParameter) {
            // The logo entry carries only the converted key code; no image data goes with it.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Print.Logo",
                "parameter" to mapOf(
                    "key_code" to StarXpandCommandParameterConverter.convert(parameter.keyCode)
                )
            ))
        }

        /**
        Add PDF417 print actions
        @param parameter*/
        fun actionPrintPdf417(parameters: MutableMap<String, Any?>, parameter: Pdf417Parameter) {
            // Content and level pass through the converter, while column, line, module and aspect
            // are forwarded as plain values without range checks.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Print.Pdf417",
                "parameter" to mapOf(
                    "content" to StarXpandCommandParameterConverter.convert(parameter.content),
                    "column" to parameter.column,
                    "line" to parameter.line,
                    "module" to parameter.module,
                    "aspect" to parameter.aspect,
                    "level" to StarXpandCommandParameterConverter.convert(parameter.level)
                )
            ))
        }

        /**
        Add QR Code Print Actions
        @param parameter
        */
        fun actionPrintQRCode(parameters: MutableMap<String, Any?>, parameter: QRCodeParameter) {
            // Content, model and level are converted, and cellSize is stored under "cell_size"
            // unchanged.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Print.QRCode",
                "parameter" to mapOf(
                    "content" to StarXpandCommandParameterConverter.convert(parameter.content),
                    "model" to StarXpandCommandParameterConverter.convert(parameter.model),
                    "level" to StarXpandCommandParameterConverter.convert(parameter.level),
                    "cell_size" to parameter.cellSize
                )
            ))
        }

        /**
        Add text print actions
        @param content Text*/
        fun actionPrintText(parameters: MutableMap<String, Any?>, content: String) {
            // Even this plain String goes through StarXpandCommandParameterConverter.convert, like
            // the content of the barcode, PDF417 and QR actions, rather than being stored
            // directly.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Action.Print.Text",
                "parameter" to mapOf(
                    "content" to StarXpandCommandParameterConverter.convert(content)
                )
            ))
        }

        /**
        Add font alignment setting action
        @param position Horizontal alignment of characters*/
        fun styleAlignment(parameters: MutableMap<String, Any?>, position: Alignment) {
            // Style entries are appended in call order just like actions; nothing here looks for
            // or replaces an earlier alignment entry.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.Alignment",
                "parameter" to mapOf(
                    "position" to StarXpandCommandParameterConverter.convert(position)
                )
            ))
        }

        /**
        Add bold setting action
        @param enable Valid/Invalid*/
        fun styleBold(parameters: MutableMap<String, Any?>, enable: Boolean) {
            // The Boolean is stored as-is; styleInvert and styleUnderLine build entries of the
            // same shape with only the method name changed.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.Bold",
                "parameter" to mapOf(
                    "enable" to enable
                )
            ))
        }

        /**
        Add character space setting action
        @param width Character space width*/
        fun styleCharacterSpace(parameters: MutableMap<String, Any?>, width: Double) {
            // Character spacing width is forwarded as a raw Double with no bounds check.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.CharacterSpace",
                "parameter" to mapOf(
                    "width" to width
                )
            ))
        }

        /**
        Add CJK character priority settings
        @param types*/
        fun styleCjkCharacterPriority(parameters: MutableMap<String, Any?>, types: List<CjkCharacterType>) {
            // The only function using convertCjkCharacterTypes, which turns the whole list into
            // one value for "types"; an empty list is still converted and an entry is still added.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.CjkCharacterPriority",
                "parameter" to mapOf(
                    "types" to StarXpandCommandParameterConverter.convertCjkCharacterTypes(types)
                )
            ))
        }

        /**
        Add font type setting action
        @param type Typeface*/
        fun styleFont(parameters: MutableMap<String, Any?>, type: FontType) {
            // Font type is converted through the same convert overloads used for the other
            // enum-like parameters.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.Font",
                "parameter" to mapOf(
                    "type" to StarXpandCommandParameterConverter.convert(type)
                )
            ))
        }

        /**
        Add horizontal position (relative) settings
        @param position Traveling distance*/
        fun styleHorizontalPositionBy(parameters: MutableMap<String, Any?>, position: Double) {
            // Shares the "position" key and Double type with styleHorizontalPositionTo; only the
            // method name tells the two entries apart.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.HorizontalPositionBy",
                "parameter" to mapOf(
                    "position" to position
                )
            ))
        }

        /**
        Add horizontal position (absolute) setting action
        @param position Position*/
        fun styleHorizontalPositionTo(parameters: MutableMap<String, Any?>, position: Double) {
            // The absolute position is forwarded without any bounds check.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.HorizontalPositionTo",
                "parameter" to mapOf(
                    "position" to position
                )
            ))
        }

        /**
        Add horizontal tab position setting action
        @param positions Tab positions*/
        fun styleHorizontalTabPositions(parameters: MutableMap<String, Any?>, positions: List<Int>) {
            // The Int list is stored without conversion, sorting or deduplication, so its order
            // and any repeats reach the entry as given.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.HorizontalTabPositions",
                "parameter" to mapOf(
                    "positions" to positions
                )
            ))
        }

        /**
        Add international character sets
        @param type*/
        fun styleInternationalCharacter(parameters: MutableMap<String, Any?>, type: InternationalCharacterType) {
            // The character set type is converted before it is stored under "type".
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.InternationalCharacter",
                "parameter" to mapOf(
                    "type" to StarXpandCommandParameterConverter.convert(type)
                )
            ))
        }

        /**
        Add inverted setting action
        @param enable*/
        fun styleInvert(parameters: MutableMap<String, Any?>, enable: Boolean) {
            // Mirrors styleBold apart from the method name.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.Invert",
                "parameter" to mapOf(
                    "enable" to enable
                )
            ))
        }

        /**
        Add line height setting action
        @param height Row height*/
        fun styleLineSpace(parameters: MutableMap<String, Any?>, height: Double) {
            // Line height is forwarded as a raw Double.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.LineSpace",
                "parameter" to mapOf(
                    "height" to height
                )
            ))
        }

        /**
        Add magnification setting action
        @param parameter*/
        fun styleMagnification(parameters: MutableMap<String, Any?>, parameter: MagnificationParameter) {
            // MagnificationParameter is not imported, so it resolves from this same package; its
            // width and height are copied without checks.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.Magnification",
                "parameter" to mapOf(
                    "width" to parameter.width,
                    "height" to parameter.height
                )
            ))
        }

        /**
        Specify the range of page mode
        @param parameter*/
        fun stylePageModeArea(parameters: MutableMap<String, Any?>, parameter: PageModeAreaParameter) {
            // x, y, width and height are copied as-is; nothing checks that the area is non-empty.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.PageMode.Area",
                "parameter" to mapOf(
                    "x" to parameter.x,
                    "y" to parameter.y,
                    "width" to parameter.width,
                    "height" to parameter.height
                )
            ))
        }

        /**
        Add print direction settings
        @param direction*/
        fun stylePrintDirection(parameters: MutableMap<String, Any?>, direction: PageModePrintDirection) {
            // The direction is converted before it is stored under "direction".
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.PrintDirection",
                "parameter" to mapOf(
                    "direction" to StarXpandCommandParameterConverter.convert(direction)
                )
            ))
        }

        /**
        Add secondary priority character code settings
        @param type*/
        fun styleSecondPriorityCharacterEncoding(parameters: MutableMap<String, Any?>, type: CharacterEncodingType) {
            // The encoding type is converted through the same convert overloads as the other type
            // parameters.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.SecondPriorityCharacterEncoding",
                "parameter" to mapOf(
                    "type" to StarXpandCommandParameterConverter.convert(type)
                )
            ))
        }

        /**
        Add underline setting action
        @param enable Valid/Invalid*/
        fun styleUnderLine(parameters: MutableMap<String, Any?>, enable: Boolean) {
            // The method name is spelled "Style.UnderLine" with a capital L, and exact spelling
            // matters because it is passed on as a plain string.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.UnderLine",
                "parameter" to mapOf(
                    "enable" to enable
                )
            ))
        }

        /**
        Add vertical position (relative) settings
        @param position Traveling distance*/
        fun styleVerticalPositionBy(parameters: MutableMap<String, Any?>, position: Double) {
            // Same shape as styleHorizontalPositionBy, with a vertical method name.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.VerticalPositionBy",
                "parameter" to mapOf(
                    "position" to position
                )
            ))
        }

        /**
        Add vertical position (absolute) setting action
        @param position Position*/
        fun styleVerticalPositionTo(parameters: MutableMap<String, Any?>, position: Double) {
            // Same shape as styleVerticalPositionBy; only the method name differs.
            var contents = parameters["contents"]
            if (contents == null) {
                contents = ArrayList<Any?>()
                parameters["contents"] = contents
            }
            (contents as MutableList<Any?>).add(mapOf(
                "method" to "Style.VerticalPositionTo",
                "parameter" to mapOf(
                    "position" to position
                )
            ))
        }
    }
}
