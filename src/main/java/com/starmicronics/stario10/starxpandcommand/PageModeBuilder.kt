package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter

/**
 * A utility class to build a JSON object for the parameter of [PrinterBuilder.addPageMode] by Kotlin DSL
 */
class PageModeBuilder {
    /**
     * Insertion-ordered map, so "category" is always the first key of the built object and later
     * keys keep the order they were first written in. Every action and style call below writes
     * into this one map through PrinterBaseBuilder, so one builder holds one page mode block.
     */
    internal val parameters: LinkedHashMap<String, Any?> = linkedMapOf("category" to "PageMode")

    /**
     * Specifies the barcode print
     *
     * @param parameter the parameter for barcode print
     * @return builder
     */
    fun actionPrintBarcode(parameter: BarcodeParameter): PageModeBuilder {
        // Returns this same instance rather than a copy, which is what lets calls chain; any held
        // reference to the builder also sees every later call.
        PrinterBaseBuilder.actionPrintBarcode(parameters, parameter)
        return this
    }

    /**
     * Specifies the image print
     *
     * @param parameter the parameter for image print
     * @return builder
     */
    fun actionPrintImage(parameter: ImageParameter): PageModeBuilder {
        PrinterBaseBuilder.actionPrintImage(parameters, parameter)
        return this
    }

    /**
     * Specifies the PDF417 print
     *
     * @param parameter the parameter for PDF417 print
     * @return builder
     */
    fun actionPrintPdf417(parameter: Pdf417Parameter): PageModeBuilder {
        PrinterBaseBuilder.actionPrintPdf417(parameters, parameter)
        return this
    }

    /**
     * Specifies the QR code print
     *
     * @param parameter the parameter for QR code print
     * @return builder
     */
    fun actionPrintQRCode(parameter: QRCodeParameter): PageModeBuilder {
        PrinterBaseBuilder.actionPrintQRCode(parameters, parameter)
        return this
    }

    /**
     * Specifies the text print
     *
     * @param content the text to print
     * @return builder
     */
    fun actionPrintText(content: String): PageModeBuilder {
        PrinterBaseBuilder.actionPrintText(parameters, content)
        return this
    }

    /**
     * Adds the contents of another page mode builder
     *
     * @param builder the builder whose contents are added
     * @return builder
     */
    fun add(builder: PageModeBuilder): PageModeBuilder {
        // "contents" is created on the first add only, so a builder that is never given another
        // builder has no "contents" key here. The cast is unchecked: it holds only while every
        // writer of that key stores a MutableList, and any other value under it makes this line
        // throw ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val contents = parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // toMap takes a copy of the other builder's map at this moment. Keys that builder gains
        // afterwards are not seen here. A list inside it, such as its own "contents", is the same
        // object, so items appended to that list later do appear. Adding one builder twice appends
        // two entries.
        contents.add(builder.parameters.toMap())
        return this
    }

    /**
     * Turns printing of bold characters on or off
     *
     * @param enable whether enable or not
     * @return builder
     */
    fun styleBold(enable: Boolean): PageModeBuilder {
        PrinterBaseBuilder.styleBold(parameters, enable)
        return this
    }

    /**
     * Specifies the spacing between the following character and the next character
     *
     * @param width space value is specified in pixels e.g. 10.0, 23.0.
     * @return builder
     */
    fun styleCharacterSpace(width: Double): PageModeBuilder {
        // The width is passed on as given; this method does no rounding or range check.
        PrinterBaseBuilder.styleCharacterSpace(parameters, width)
        return this
    }

    /**
     * Specifies the CJK character type priority.
     *
     * @param types : Executes the CJK characters in the order specified.
     *
     * types:
     * - traditional_chinese: Traditional Chinese characters
     * - simplified_chinese: Simplified Chinese characters
     * - korean: Korean characters
     * - japanese: Japanese characters
     *
     * format: traditional_chinese, simplified_chinese, korean, japanese </br>
     * e.g.: [traditional_chinese, simplified_chinese, korean]
     * @return builder
     */
    fun styleCjkCharacterPriority(types: List<CjkCharacterType>): PageModeBuilder {
        // List order is the priority order, first element highest. The list is passed on as given,
        // without removing duplicates.
        PrinterBaseBuilder.styleCjkCharacterPriority(parameters, types)
        return this
    }

    /**
     * Specifies the font type
     *
     * @param type font type
     *
     * @return builder
     */
    fun styleFont(type: FontType): PageModeBuilder {
        PrinterBaseBuilder.styleFont(parameters, type)
        return this
    }

    /**
     * Specifies the current horizontal position by the specified dot from the current horizontal position.
     *
     * @param position OffsetDot is the number of dot which is moved from the current horizontal position.
     *
     * Non-multiple values of min_step are rounded down to the nearest multiple. The range of offsetDot depends on number of digits.
     * Available range of values is: （-horizontal area width (dot) - 1 ) ～ ( horizontal area width (dot) - 1 ). Some devices has character margin for last character in raw that will effect to the actual printing position.
     *
     * Note: offsetDot is a relative value to current position with print direction.
     * e.g. offsetDot = -3,
     * PrintDirection = 0: ".5"
     * PrintDirection = 1: "3."
     * @return builder
     */
    fun styleHorizontalPositionBy(position: Double): PageModeBuilder {
        // The offset is relative and may be negative, for example -3. This method passes it on
        // unchanged; the rounding and range described above are not applied here.
        PrinterBaseBuilder.styleHorizontalPositionBy(parameters, position)
        return this
    }

    /**
     * Specifies the horizontal position to the specified position.
     *
     * @param position dotPosition value is between Top or Bottom and printing area width (dot).
     *
     * Non-multiple values of min_step are rounded down to the nearest multiple.
     *
     * Top point for the print direction base point:
     * - If Print Direction is 0, top will be horizontal zero point.
     * - If Print Direction is 1, top will be horizontal + 1 dot.
     *
     * Specifying a right direction value for the print direction base point
     * - If Print Direction is 0, horizontal direction width will be + 1 dot.
     * - If Print Direction is 1, zero point will be horizontal zero point
     *
     * Note: dotPosition is an absolute dot position from zero point.
     *
     * e.g. dotPosition = 3,
     * PrintDirection = 0: "..3."
     * PrintDirection = 1: ".3.."
     *
     * @return builder
     */
    fun styleHorizontalPositionTo(position: Double): PageModeBuilder {
        // Unlike styleHorizontalPositionBy, this is an absolute position from the zero point, so
        // calling it twice leaves the second value in effect.
        PrinterBaseBuilder.styleHorizontalPositionTo(parameters, position)
        return this
    }

    /**
     * Includes a sorted sequence of values of tab positions.
     *
     * @param positions array of tab positions. Each tab positions is given as a number of spaces counted from
     * the left margin. Value range: 1-255
     *
     * @return builder
     */
    fun styleHorizontalTabPositions(positions: List<Int>): PageModeBuilder {
        // The doc asks for a sorted list with values from 1 to 255, but this method neither sorts
        // nor checks the values.
        PrinterBaseBuilder.styleHorizontalTabPositions(parameters, positions)
        return this
    }

    /**
     * Specifies the International character type
     *
     * @param type international character type. The character codes of the international character sets vary between some of the international character sets.
     *
     * @return builder
     */
    fun styleInternationalCharacter(type: InternationalCharacterType): PageModeBuilder {
        PrinterBaseBuilder.styleInternationalCharacter(parameters, type)
        return this
    }

    /**
     * Sets invert mode on and off for printing characters.
     *
     * @param enable whether to enable this.
     *
     * @return builder
     */
    fun styleInvert(enable: Boolean): PageModeBuilder {
        PrinterBaseBuilder.styleInvert(parameters, enable)
        return this
    }

    /**
     * Specifies the line spacing for subsequent printing.
     *
     * @param height the line spacing in dot (e.g. 25.5)
     *
     * @return builder
     */
    fun styleLineSpace(height: Double): PageModeBuilder {
        PrinterBaseBuilder.styleLineSpace(parameters, height)
        return this
    }

    /**
     * Specifies the character magnification
     *
     * @param parameter magnification parameter
     * @return builder
     */
    fun styleMagnification(parameter: MagnificationParameter): PageModeBuilder {
        PrinterBaseBuilder.styleMagnification(parameters, parameter)
        return this
    }

    /**
     * Specifies the direction for printing.
     *
     * @param direction print direction
     * @return builder
     */
    fun stylePrintDirection(direction: PageModePrintDirection): PageModeBuilder {
        PrinterBaseBuilder.stylePrintDirection(parameters, direction)
        return this
    }

    /**
     * Specifies the second priority character encoding type
     *
     * @param type character encoding type.
     *
     * @return builder
     */
    fun styleSecondPriorityCharacterEncoding(type: CharacterEncodingType): PageModeBuilder {
        PrinterBaseBuilder.styleSecondPriorityCharacterEncoding(parameters, type)
        return this
    }

    /**
     * Underlines following characters.
     *
     * @param enable whether to enable this.
     *
     * @return builder
     */
    fun styleUnderLine(enable: Boolean): PageModeBuilder {
        PrinterBaseBuilder.styleUnderLine(parameters, enable)
        return this
    }

    /**
     * Specifies the current vertical position by the specified dot from the current position.
     *
     * @param position dot offset from the current vertical position.
     *
     * Non-multiple values of min_step are rounded down to the nearest multiple. The range of offsetDot depends on number of line dots. </br>
     * Available range of values is: （-verticalAreaDepth ( dot ) - 1) to verticalAreaDepth ( dot ) - 1) .
     *
     * Note: offsetDot is a relative value to current position with print direction.
     *
     * e.g. offsetDot = -2,
     * PrintDirection = 0: ".20." ( ".02." in case of verticalScrollDirection is up )
     * PrintDirection = 1: ".02." ( ".20." in case of verticalScrollDirection is up)
     *
     * @return builder
     */
    fun styleVerticalPositionBy(position: Double): PageModeBuilder {
        PrinterBaseBuilder.styleVerticalPositionBy(parameters, position)
        return this
    }

    /**
     * Specifies the vertical position to the specified position.
     *
     * @param position dotPosition value is between Top or Bottom and 1 dot before vertical area depth (dot).
     *
     * Non-multiple values of min_step are rounded down to the nearest multiple.
     *
     * Top point for the print direction base point:
     * - If Print Direction is 0 or 2, top will be vertical zero point.
     * - If Print Direction is 1 or 3, top will be vertical + 1 dot.
     *
     * Specifying the bottom direction for the print direction base point
     * - If Print Direction is 0 or 2, vertical direction width will be + 1 dot.
     * - If Print Direction is 1 or 3, zero point will be vertical zero point.
     *
     * Note: dotPosition is an absolute dot position from zero point.
     *
     * e.g. dotPosition is 5, Total vertical area depth is 24,
     * PrintDirection = 0: "..5...................."
     * PrintDirection = 1: "...................5.."
     *
     * If direction is 1, the value is based on bottom(= last line of line space setting), and down-to-top(doesn't have last line)
     *
     * If direction is 3, the value is based on top(= first line of line space setting), and up-to-down(doesn't have first line)
     *
     * If print direction is 1 Bottom of line dots of each line is the bottom edge of character.
     *
     * If print direction is 3. Top of line dots of each line is the top edge of character.
     *
     * @return builder
     */
    fun styleVerticalPositionTo(position: Double): PageModeBuilder {
        PrinterBaseBuilder.styleVerticalPositionTo(parameters, position)
        return this
    }
}
