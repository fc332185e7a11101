/*
 * Parses a printer status reply that may be mixed with ETB counter replies. parse first strips
 * every ETB reply that etbParser recognises, then lets statusParser try each offset of what
 * remains. buildPrinterStatus then merges the status stored by statusParser with the counter
 * stored by etbParser, so it must run after a successful parse.
 */
package app.star.nic.parse;

import android.util.Range;

import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.GalsaRioStatus;
import com.starmicronics.stario10.GalsaRioStatusDetail;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class PrinterStatusParser implements StatusParser {

    public final List<Byte> pattern;

    public final MultiStatusParser statusParser;
    public final EtbCounterReplyParser etbParser;

    public PrinterStatusParser() {
        this.statusParser = new MultiStatusParser();
        this.etbParser = new EtbCounterReplyParser();

        this.pattern = statusParser.getHeader();
    }

    @Override
    public List<Byte> getHeader() {
        return pattern;
    }

    /**
     * Throws IllegalStateException when no status has been parsed yet. The ETB counter is copied
     * in only when etbParser has a counter. Any exception while copying it is swallowed, so the
     * status is still returned.
     */
    public final GalsaRioStatus buildPrinterStatus() {
        GalsaRioStatus printerStatus = statusParser.status;
        if (printerStatus == null) {
            throw new IllegalStateException("Parse is not succeeded.");
        }
        try {
            GalsaRioStatusDetail detail = printerStatus.getDetail$stario10_release();
            Integer etbCounter = etbParser.etbCounter;
            if (etbCounter == null) {
                throw new IllegalStateException("Parse is not succeeded.");
            }
            detail.setEtbCounter$stario10_release(etbCounter.intValue());
        } catch (Exception e) {
        }
        return printerStatus;
    }

    @Override
    public ParseResult parse(List<Byte> data, int length) {
        ParseResult result = new ParseResult(ParseState.Incomplete, null, 2);
        List<Byte> buffer = data;
        int bufferLength = length;
        ParseState etbState;
        // Strip ETB replies from the buffer before the status itself is parsed
        while (true) {
            ParseResult etbParseResult = etbParser.parse(buffer, bufferLength);
            etbState = etbParseResult.state;
            if (etbState != ParseState.Success) {
                break;
            }
            // Each removal works on a fresh copy, so the caller's list is never modified.
            buffer = CollectionsKt.toMutableList(buffer);
            PrinterUtilsKt.removeRange(buffer, etbParseResult.range.getLower().intValue(), etbParseResult.range.getUpper().intValue());
            // Example: with length 10 and an ETB reply at (2, 5), three bytes are removed and
            // bufferLength becomes 7.
            bufferLength -= etbParseResult.range.getUpper().intValue() - etbParseResult.range.getLower().intValue();
        }
        // If ETB replies took up the whole buffer, there is no status to parse yet.
        if (etbState == ParseState.Success || bufferLength <= 0) {
            return result;
        }
        for (int offset = 0; offset < bufferLength; offset++) {
            // Each try gets the bytes from offset to the end and a length reduced by offset; the
            // scan stops at the first Success or Incomplete.
            result = statusParser.parse(ArraysKt.toList(ArraysKt.copyOfRange(CollectionsKt.toByteArray(buffer), offset, buffer.size())), bufferLength - offset);
            if (result.state != ParseState.Failure) {
                break;
            }
        }
        // Success consumes the whole input, ETB replies included.
        if (result.state == ParseState.Success) {
            return new ParseResult(ParseState.Success, new Range<Integer>(0, length));
        }
        // When every offset fails, the result becomes Incomplete, so this parser never reports
        // Failure.
        return result.state == ParseState.Failure ? new ParseResult(ParseState.Incomplete, null, 2) : result;
    }
}
