/*
 * Finds the first ESC # * , header followed by an LF NUL terminator, decodes the bytes between
 * them as UTF-8, and maps that text to a model through PrinterModelInfo. The version comes from a
 * special rule for SP700 and otherwise from the text after a single "Ver". Only when the model
 * name and version are both present is modelName set and Success reported, covering the header
 * through the NUL.
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.ModeCommands;
import app.printer.emulation.PrinterModelInfo;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioModel;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Reads the model name and version from a reply framed by ESC # * , and LF NUL. */
public final class ModelInfoParser extends TextParser {

    public final List<Byte> pattern;

    public ModelInfoParser() {
        this.pattern = CollectionsKt.toList(ModeCommands.codes.getSequence());
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        // Six bytes is the smallest frame: four header bytes, LF and NUL.
        if (length < 6) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        String modelInfoString = null;
        int beginIndex = 0;
        int endIndex = 0;
        for (int startIndex = 0, end = length - 6; startIndex <= end; startIndex++) {
            if (data.get(startIndex).byteValue() != 27 || data.get(startIndex + 1).byteValue() != 35 || data.get(startIndex + 2).byteValue() != 42 || data.get(startIndex + 3).byteValue() != 44) {
                continue;
            }
            boolean isFoundEnd = false;
            // The text starts right after the header; the first terminator check looks at the
            // comma, so an empty text is still accepted.
            beginIndex = startIndex + 4;
            for (int searchIndex = beginIndex; searchIndex < length; searchIndex++) {
                if (data.get(searchIndex - 1).byteValue() == 10 && data.get(searchIndex).byteValue() == 0) {
                    // the text ends before the LF
                    isFoundEnd = true;
                    endIndex = searchIndex - 2;
                    // Example: the header, "X", LF and NUL in seven bytes give beginIndex 4,
                    // endIndex 4 and text "X".
                    byte[] modelbytes = ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), beginIndex, endIndex + 1);
                    modelInfoString = new String(modelbytes, Charsets.UTF_8);
                    break;
                }
            }
            // The scan stops at the first header that has a terminator; a header without one lets
            // the scan try the next start.
            if (isFoundEnd || startIndex == end) {
                break;
            }
        }
        if (modelInfoString == null) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        GalsaRioModel model = PrinterModelInfo.companion.findByFirmwareName(modelInfoString);
        String modelName = PrinterUtilsKt.getName(model);
        String modelVersion = null;
        if (model == GalsaRioModel.SP700) {
            // The version is everything after the first two characters; for example, text "ABxyz"
            // gives "xyz".
            modelVersion = modelInfoString.substring(2);
        } else {
            List<String> segments = StringsKt.split(modelInfoString, new String[]{"Ver"}, false, 0);
            if (segments.size() == 2) {
                modelVersion = segments.get(1);
            }
        }
        if (modelName == null || modelVersion == null) {
            return new ParseResult(ParseState.Failure, null, 2);
        }
        this.modelName = modelName;
        // The range starts at the header (beginIndex - 4) and ends just past the NUL, giving (0,
        // 7) in the "X" example.
        return new ParseResult(ParseState.Success, new Range<Integer>(Integer.valueOf(beginIndex - 4), Integer.valueOf(endIndex + 3)));
    }
}
