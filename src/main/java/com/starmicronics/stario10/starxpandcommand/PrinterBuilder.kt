/*
 * Collects printer instructions into one insertion-ordered map that other builders in the module
 * read through the internal parameters field. Each action and style method passes that same map to
 * the matching PrinterBaseBuilder function and returns this, so calls can be chained and reach the
 * map in call order. Nested printer builders and page-mode builders are appended as map snapshots
 * to a "contents" list that is created on first use.
 */
package com.starmicronics.stario10.starxpandcommand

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
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter

class PrinterBuilder {
    /**
     * The map starts with the single key "category" set to "Printer". A LinkedHashMap keeps later
     * keys in the order they were first inserted. Internal visibility lets add on another
     * PrinterBuilder read this map.
     */
    internal val parameters: LinkedHashMap<String, Any?> = linkedMapOf("category" to "Printer")

    /**
     * Like every action method below, this only forwards to PrinterBaseBuilder with the shared map
     * and returns the same instance for chaining.
     */
    fun actionCut(type: CutType): PrinterBuilder {
        PrinterBaseBuilder.actionCut(parameters, type)
        return this
    }

    fun actionFeed(height: Double): PrinterBuilder {
        PrinterBaseBuilder.actionFeed(parameters, height)
        return this
    }

    fun actionFeedLine(lines: Int): PrinterBuilder {
        PrinterBaseBuilder.actionFeedLine(parameters, lines)
        return this
    }

    fun actionPrintBarcode(parameter: BarcodeParameter): PrinterBuilder {
        PrinterBaseBuilder.actionPrintBarcode(parameters, parameter)
        return this
    }

    fun actionPrintImage(parameter: ImageParameter): PrinterBuilder {
        PrinterBaseBuilder.actionPrintImage(parameters, parameter)
        return this
    }

    fun actionPrintLogo(parameter: LogoParameter): PrinterBuilder {
        PrinterBaseBuilder.actionPrintLogo(parameters, parameter)
        return this
    }

    fun actionPrintPdf417(parameter: Pdf417Parameter): PrinterBuilder {
        PrinterBaseBuilder.actionPrintPdf417(parameters, parameter)
        return this
    }

    fun actionPrintQRCode(parameter: QRCodeParameter): PrinterBuilder {
        PrinterBaseBuilder.actionPrintQRCode(parameters, parameter)
        return this
    }

    fun actionPrintText(content: String): PrinterBuilder {
        PrinterBaseBuilder.actionPrintText(parameters, content)
        return this
    }

    /**
     * Each call appends one entry, so adding the same builder twice gives two entries. toMap
     * copies only the top-level entries. Keys set on the nested builder afterwards are therefore
     * not seen, but mutable values inside it, such as its own contents list, are still shared.
     */
    fun add(builder: PrinterBuilder): PrinterBuilder {
        // The list is created on first use, so a builder with nothing nested has no "contents" key
        // at all.
        if (!parameters.containsKey("contents")) {
            parameters["contents"] = mutableListOf<Map<String, Any>>()
        }
        // A snapshot of the nested builder's parameters is stored
        (parameters["contents"] as MutableList<Map<String, Any?>>)
            .add(builder.parameters.toMap())
        return this
    }

    /**
     * This applies the page-mode area style to this builder's own map first. It then appends a
     * top-level copy of the page-mode builder's parameters to "contents", the same way add does.
     */
    fun addPageMode(parameter: PageModeAreaParameter, builder: PageModeBuilder): PrinterBuilder {
        PrinterBaseBuilder.stylePageModeArea(parameters, parameter)
        if (!parameters.containsKey("contents")) {
            parameters["contents"] = mutableListOf<Map<String, Any>>()
        }
        (parameters["contents"] as MutableList<Map<String, Any?>>)
            .add(builder.parameters.toMap())
        return this
    }

    /**
     * Style methods work like the actions: each forwards the shared map to PrinterBaseBuilder and
     * returns this.
     */
    fun styleAlignment(position: Alignment): PrinterBuilder {
        PrinterBaseBuilder.styleAlignment(parameters, position)
        return this
    }

    fun styleBold(enable: Boolean): PrinterBuilder {
        PrinterBaseBuilder.styleBold(parameters, enable)
        return this
    }

    fun styleCharacterSpace(width: Double): PrinterBuilder {
        PrinterBaseBuilder.styleCharacterSpace(parameters, width)
        return this
    }

    fun styleCjkCharacterPriority(types: List<CjkCharacterType>): PrinterBuilder {
        PrinterBaseBuilder.styleCjkCharacterPriority(parameters, types)
        return this
    }

    fun styleFont(type: FontType): PrinterBuilder {
        PrinterBaseBuilder.styleFont(parameters, type)
        return this
    }

    fun styleHorizontalPositionBy(position: Double): PrinterBuilder {
        PrinterBaseBuilder.styleHorizontalPositionBy(parameters, position)
        return this
    }

    fun styleHorizontalPositionTo(position: Double): PrinterBuilder {
        PrinterBaseBuilder.styleHorizontalPositionTo(parameters, position)
        return this
    }

    fun styleHorizontalTabPositions(positions: List<Int>): PrinterBuilder {
        PrinterBaseBuilder.styleHorizontalTabPositions(parameters, positions)
        return this
    }

    fun styleInternationalCharacter(type: InternationalCharacterType): PrinterBuilder {
        PrinterBaseBuilder.styleInternationalCharacter(parameters, type)
        return this
    }

    fun styleInvert(enable: Boolean): PrinterBuilder {
        PrinterBaseBuilder.styleInvert(parameters, enable)
        return this
    }

    fun styleLineSpace(height: Double): PrinterBuilder {
        PrinterBaseBuilder.styleLineSpace(parameters, height)
        return this
    }

    /**
     * MagnificationParameter has no import, so it resolves from this package rather than the
     * printer subpackage.
     */
    fun styleMagnification(parameter: MagnificationParameter): PrinterBuilder {
        PrinterBaseBuilder.styleMagnification(parameters, parameter)
        return this
    }

    fun styleSecondPriorityCharacterEncoding(type: CharacterEncodingType): PrinterBuilder {
        PrinterBaseBuilder.styleSecondPriorityCharacterEncoding(parameters, type)
        return this
    }

    /**
     * Like the other style forwarders, this returns this, so a chain can go on into add or
     * addPageMode.
     */
    fun styleUnderLine(enable: Boolean): PrinterBuilder {
        PrinterBaseBuilder.styleUnderLine(parameters, enable)
        return this
    }
}
