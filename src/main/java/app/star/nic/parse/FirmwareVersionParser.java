/*
 * Scans the buffer for the first "SM-" text that has an LF NUL terminator, decodes it as UTF-8,
 * and derives a model through PrinterModelInfo and a version from the text after "Ver". Only when
 * both are found is the inherited modelName set and Success returned, with the range covering "S"
 * through the NUL. No framed text gives Incomplete, and an unusable text gives Failure, both with
 * range (-1, -1).
 */
package app.star.nic.parse;

import android.util.Range;

import app.port.command.InitCommands;
import app.printer.emulation.PrinterModelInfo;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioModel;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Reads the model name and version from a text reply starting with "SM-" and ending with LF NUL. */
public final class FirmwareVersionParser extends TextParser {

    /**
     * Header sequence from InitCommands, returned by getHeader.
     */
    public final List<Byte> pattern;

    public FirmwareVersionParser() {
        this.pattern = CollectionsKt.toList(InitCommands.codes.getSequence());
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        // Five bytes is the smallest frame: "SM-", LF and NUL.
        if (length < 5) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        String modelInfoString = null;
        int beginIndex = 0;
        int endIndex = 0;
        // The last start checked is length - 5, so the three header bytes stay in bounds even for
        // the shortest frame.
        for (int startIndex = 0, end = length - 5; startIndex <= end; startIndex++) {
            if (data.get(startIndex).byteValue() == 83 && data.get(startIndex + 1).byteValue() == 77 && data.get(startIndex + 2).byteValue() == 45) {
                int searchIndex = startIndex + 3;
                searchLoop:
                while (true) {
                    if (searchIndex >= length) {
                        break;
                    }
                    // A terminator is LF at searchIndex - 1 and NUL at searchIndex; a header
                    // without one lets the outer loop move on to the next "SM-".
                    if (data.get(searchIndex - 1).byteValue() == 10 && data.get(searchIndex).byteValue() == 0) {
                        // the text ends before the LF
                        int contentEnd = searchIndex - 2;
                        beginIndex = startIndex;
                        endIndex = contentEnd;
                        // Example: the bytes "SM-A", LF, NUL give text "SM-A", beginIndex 0 and
                        // endIndex 3.
                        byte[] modelbytes = ArraysKt.copyOfRange(CollectionsKt.toByteArray(data), beginIndex, endIndex + 1);
                        modelInfoString = new String(modelbytes, Charsets.UTF_8);
                        break searchLoop;
                    }
                    searchIndex++;
                }
                if (modelInfoString != null || startIndex == end) {
                    break;
                }
            }
        }
        if (modelInfoString == null) {
            return new ParseResult(ParseState.Incomplete, null, 2);
        }
        GalsaRioModel model = PrinterModelInfo.companion.findByFirmwareName(modelInfoString);
        String modelName = PrinterUtilsKt.getName(model);
        String modelVersion = null;
        // The text must contain exactly one "Ver"; the part after it becomes the version,
        // otherwise the version stays null.
        List<String> segments = StringsKt.split(modelInfoString, new String[]{"Ver"}, false, 0);
        if (segments.size() == 2) {
            modelVersion = segments.get(1);
        }
        if (modelName == null || modelVersion == null) {
            return new ParseResult(ParseState.Failure, null, 2);
        }
        this.modelName = modelName;
        // The upper bound endIndex + 3 is exclusive and lands just past the NUL, which is 6 in the
        // "SM-A" example.
        return new ParseResult(ParseState.Success, new Range<Integer>(Integer.valueOf(beginIndex), Integer.valueOf(endIndex + 3)));
    }
}
