/*
 * Works out which printer model and command emulation sit behind a Bluetooth connection.
 * detectModel first calls probeMobileEmulation. If that reports the mobile emulation, a model-info
 * exchange reads the name. Otherwise readModelAndEmulation sends counter and parameter requests,
 * picks the emulation from the shape of the reply, and then reads the name with a matching parser.
 * In each method every step after the first gets only the budget left since that method's start
 * time, and the pair found is stored through setModel and setEmulation.
 */
package app.printer.emulation;

import app.lan.BluetoothConnection;
import app.lan.Connection;
import app.port.command.CashDrawerCommands;
import app.port.command.CounterCommands;
import app.port.command.ParamCommands;
import galsario.util.PrinterUtilsKt;
import app.star.nic.parse.AbstractStatusParser;
import app.star.nic.parse.EtbSupport;
import app.star.nic.parse.FirmwareVersionParser;
import app.star.nic.parse.ModelInfoParser;
import app.star.nic.parse.MultiStatusParser;
import app.star.nic.parse.PaperStatusParser;
import app.star.nic.parse.ParseState;
import app.star.nic.parse.SimpleStatusParser;
import app.star.nic.parse.TextParser;
import app.util.BitFlags;
import app.util.SerialIo;

import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;
import com.starmicronics.stario10.log.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ModelDetector extends PrinterBase {
    /**
     * Kept with its Bluetooth type as well as in the base class field; getPort hands back this
     * one.
     */
    public final BluetoothConnection port;

    public ModelDetector(BluetoothConnection port) {
        super(port);
        this.port = port;
    }

    @Override
    public Connection getPort() {
        return port;
    }

    @Override
    public void detectModel(int timeout) {
        Pair<GalsaRioModel, GalsaRioEmulation> modelAndEmulation;
        long start;

        start = System.currentTimeMillis();
        if (probeMobileEmulation(port, timeout)) {
            // The probe was given the full timeout, and the time it used is taken off before the
            // next exchange: with timeout 5000 and a probe taking 1200 ms, 3800 is left.
            int remaining = timeout - (int) (start < 0 ?
                0 : (System.currentTimeMillis() - start));

            TextParser parser = new ModelInfoParser();
            SerialIo.instance.exchange(port, parser, remaining);

            String name = parser.modelName;

            if (name != null) {
                // The parsed name is mapped to a model, and here the emulation is derived from
                // that model rather than from the reply bytes.
                GalsaRioModel model = PrinterModelInfo.companion.findByName(name);
                modelAndEmulation = new Pair<>(
                    model,
                    PrinterUtilsKt.getEmulation(model)
                );
            } else {
                // This throws before the setters run, so without a name the model and emulation
                // keep their previous values.
                throw new IllegalStateException("Parse is not succeeded.");
            }
        } else {
            int remaining = timeout - (int) (start < 0 ?
                0 : (System.currentTimeMillis() - start));

            modelAndEmulation = readModelAndEmulation(port, remaining);
        }

        setModel(modelAndEmulation.getFirst());
        setEmulation(modelAndEmulation.getSecond());
    }

    /**
     * Returns the model found by name lookup, paired with the emulation chosen from the reply, and
     * throws if the name cannot be parsed or the reply does not arrive within the timeout.
     */
    public final Pair<GalsaRioModel, GalsaRioEmulation> readModelAndEmulation(Connection port, int timeout) {
        long start;

        start = System.currentTimeMillis();

        // Drained before the requests go out, since the classification below counts every byte
        // read after the write.
        port.drain();

        ArrayList<Byte> list = new ArrayList<Byte>();

        list.addAll(CollectionsKt.toList(CounterCommands.codes.getSequenceA()));
        list.addAll(CollectionsKt.toList(ParamCommands.codes.getSequenceWithByte((byte) 0x03)));
        list.addAll(CollectionsKt.toList(ParamCommands.codes.getSequenceWithByte((byte) 0x02)));
        list.addAll(CollectionsKt.toList(CounterCommands.codes.getSequenceB()));

        // All four sequences go out in one write, and that write is given the full timeout rather
        // than a remaining budget.
        port.write(list, timeout);

        ArrayList<Byte> received = new ArrayList<Byte>();

        GalsaRioEmulation emulation = null;

        // Two flagged reply bytes mean ESC/POS Mobile, three reply bytes mean ESC/POS.
        while (true) {
            {
                int remaining = timeout - (int) (start < 0 ?
                    0 : (System.currentTimeMillis() - start));
                // Each pass appends whatever this read returns to the same buffer, so the size
                // checks below see all bytes received since the write.
                received.addAll(port.readWithTimeout(1, remaining));
            }

            boolean found = false;

            // Two bytes decide the mobile emulation only when both carry BIT_32. Two unflagged
            // bytes fall through, the loop reads on, and a third byte can still make it ESC/POS.
            if (received.size() == 2) {
                BitFlags firstFlags = new BitFlags(received.get(0) & 0xFF);

                if (firstFlags.contains(BitFlags.BIT_32)) {
                    BitFlags secondFlags = new BitFlags(received.get(1) & 0xFF);

                    if (secondFlags.contains(BitFlags.BIT_32)) {
                        emulation = GalsaRioEmulation.EscPosMobile;
                        found = true;
                    }
                }
            }

            if (!found) {
                if (received.size() == 3) {
                    emulation = GalsaRioEmulation.EscPos;
                    found = true;
                }
            }

            if (found) {
                break;
            }

            // Elapsed time is compared after the size checks, so a reply completed on the last
            // read is still accepted. Once the budget is passed, the error is logged and thrown.
            if (timeout < (start < 0 ?
                0 : (System.currentTimeMillis() - start))) {
                StarIO10CommunicationException exception = new StarIO10CommunicationException("Request timed out.");

                Logger.Companion.newLogEntry(this).log(new Function0<String>() {
                    @Override
                    public String invoke() {
                        return Logger.Companion.formatError(exception);
                    }
                });

                throw exception;
            }
        }

        TextParser parser;

        // The choice keys on enum ordinals 4 and 5, so it depends on the declaration order of the
        // emulation constants, and any other ordinal throws.
        switch (emulation.ordinal()) {
            case 4:
                parser = new ModelInfoParser();
                break;
            case 5:
                parser = new FirmwareVersionParser();
                break;
            default:
                throw new IllegalStateException("Unexpected emulation.");
        }

        {
            // The name exchange gets only what is left of the budget after the request and the
            // classification loop.
            int remaining = timeout - (int) (start < 0 ? 0 : (System.currentTimeMillis() - start));
            SerialIo.instance.exchange(port, parser, remaining);
        }

        String name = parser.modelName;
        if (name != null) {
            return new Pair<>(PrinterModelInfo.companion.findByName(name), emulation);
        }

        throw new IllegalStateException("Parse is not succeeded.");
    }

    /**
     * Returns true once two status replies are seen: two ETB replies, or one ETB reply followed by
     * two paper-status replies. Returns false once a chunk parses as a simple status or matches
     * the multi-status form, and throws when time runs out.
     */
    public final boolean probeMobileEmulation(Connection port, int timeout) {
        long start;

        start = System.currentTimeMillis();

        port.drain();

        AbstractStatusParser etbSupportParser = new EtbSupport();
        PaperStatusParser paperStatusParser = new PaperStatusParser();
        SimpleStatusParser simpleStatusParser = new SimpleStatusParser();

        {
            ArrayList<Byte> list = new ArrayList<>();

            // The cash drawer request is sent twice so that two replies can be counted, and the
            // counter sequence follows it.
            list.addAll(CollectionsKt.toList(
                CashDrawerCommands.codes.getSequence()
            ));
            list.addAll(CollectionsKt.toList(
                CashDrawerCommands.codes.getSequence()
            ));
            list.addAll(CollectionsKt.toList(
                CounterCommands.codes.getSequenceB()
            ));

            int remaining = timeout - (int) (start < 0 ?
                0 : (System.currentTimeMillis() - start));
            port.write(list, remaining);
        }

        ArrayList<Byte> received = new ArrayList<>();

        int etbReplyCount = 0;
        int paperReplyCount = 0;

        // Two status replies to the two requests mean the mobile emulation answered.
        while (true) {
            int remaining = timeout - (int) (start < 0 ?
                0 : (System.currentTimeMillis() - start));

            List<Byte> data = port.readWithTimeout(1, remaining);

            // After the first ETB reply, each fresh chunk is first tried on its own as a paper
            // status. A match is counted and skips the ETB parser, so it never enters the buffer.
            if (etbReplyCount >= 1) {
                if (paperStatusParser.parse(data, data.size()).state == ParseState.Success) {
                    paperReplyCount++;

                    if (paperReplyCount == 2) {
                        return true;
                    }

                    continue;
                }
            }

            received.addAll(data);

            // The ETB parser sees the whole buffer, so a reply split over several reads is parsed
            // once it is complete.
            ParseState state = etbSupportParser.parse(received, received.size()).state;

            if (state == ParseState.Success) {
                etbReplyCount++;

                if (etbReplyCount == 2) {
                    return true;
                }

                // Cleared after each success so that the second reply is parsed from its first
                // byte.
                received.clear();
            } else if (state == ParseState.Incomplete) {
            } else {
                // A failed ETB parse drops the buffer, and only the latest chunk is then checked
                // for the simple or multi status form, either of which ends the probe with false.
                received.clear();
                {
                    if (simpleStatusParser.parse(data, data.size()).state == ParseState.Success ||
                        MultiStatusParser.matcher.matches(data.get(0))) {
                        return false;
                    }
                }

                // Elapsed time is checked only on this path, after a chunk that fits neither the
                // ETB form nor the other status forms.
                if (timeout < (start < 0 ? 0 : (System.currentTimeMillis() - start))) {
                    StarIO10CommunicationException exception = new StarIO10CommunicationException(
                        "Request timed out."
                    );

                    Logger.Companion.newLogEntry(this).log(new Function0<String>() {
                        @Override
                        public String invoke() {
                            return Logger.Companion.formatError(exception);
                        }
                    });

                    throw exception;
                }
            }
        }
    }
}
