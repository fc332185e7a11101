package standin;

import com.starmicronics.stario10.GalsaRioEmulation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * STAND-IN for a Star receipt printer, for tests: no real printer is attached. It keeps the
 * printer's state, reads the command stream the host writes and answers the requests the SDK and
 * the app send, with the reply formats their parsers read (app.star.nic.parse, printer.lan), in
 * the emulation it was made with. Everything else it receives counts as print data. It prints
 * nothing and finishes every print at once. It knows no transport: StandInBluetoothDevice,
 * StandInUsbDeviceConnection, StandInUsbAccessory (and the LAN stand-in) move the bytes.
 *
 * <p>Requests and replies:
 * <ul>
 * <li>Star emulations: {@code ESC ACK SOH} is answered with the automatic status block (ASB);
 *   {@code ETB} counts the ETB counter up, {@code ESC RS E n} sets it; {@code ESC RS a n} turns the
 *   automatic status on (n != 0: a block now and on every change) or off; {@code ESC RS B 1} and
 *   {@code ESC GS B 2} answer input-device state and data, {@code ESC RS B A} the display state.</li>
 * <li>ESC/POS: {@code DLE EOT n} is answered with one status byte; {@code ESC GS ETX s 0 0} keeps
 *   the print end counter (s=1 counts a finished print, s=2 clears it, s=4 answers
 *   {@code ESC GS ETX 0 0 0 c 0}); {@code ESC GS} with no command of its own answers the firmware
 *   text {@code <name> Ver<version> LF NUL}.</li>
 * <li>ESC/POS Mobile: {@code DLE EOT 4} and {@code ESC v} are answered with {@code 0x30} plus paper
 *   empty (1) and cover open (2); {@code ESC FS NAK 6 0 0} answers {@code '&'} once printing has
 *   ended; firmware text as ESC/POS.</li>
 * <li>All: {@code ESC # * LF NUL} answers {@code ESC # * , <name> Ver<version> LF NUL};
 *   {@code ESC GS ) I 1 0 1} answers the addresses {@code LaNmA=..,BtAdS=..,UsSrN=..} LF NUL.</li>
 * </ul>
 * Image commands (GS v 0, ESC *, ESC GS S, Star raster {@code b n1 n2}) are skipped whole, so
 * their data is never read as a request. A command cut off at the end of a write waits for the
 * next one; a bare {@code ESC GS} at the end is taken as the firmware query once 20 ms pass with
 * nothing more ({@code reply(new byte[0])}, which a transport calls while the host is silent).
 * {@link #send} queues bytes the printer sends by itself, {@link #inputData} data the input device read.
 */
public class StandInPrinter {
    /** Printer state a test may change at any time. Cover open, paper empty and error put the printer offline. */
    public volatile boolean coverOpen, paperEmpty, error, drawerOpen;
    /** State of the input device (barcode reader) and display attached to the printer. */
    public volatile boolean inputDeviceConnected, displayConnected;
    /** Addresses the printer reports to the address query; null ones are left out. */
    public volatile String macAddress, bluetoothAddress, usbSerial;
    /** Set by {@code ESC RS a n}: the printer sends its status block by itself. */
    public volatile boolean automaticStatus;

    public final String name;
    private final String version;
    public final GalsaRioEmulation emulation;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream inputData = new ByteArrayOutputStream();
    private final ByteArrayOutputStream unsolicited = new ByteArrayOutputStream();
    private byte[] pending = new byte[0];
    private long pendingSince;
    private boolean rasterMode;
    private int etbCounter;
    private int printEndCounter;
    private byte[] lastStatusSent;

    /**
     * @param name the model text the printer reports, one that PrinterModelInfo's firmware pattern
     *             of a row matches, e.g. "TSP100IV", "BSC10", "SM-S210I"
     */
    public StandInPrinter(String name, GalsaRioEmulation emulation) {
        this.name = name;
        // Fixed at "1.0" for every model, so every firmware reply carries this version, whereas a
        // real printer reports the firmware it runs.
        this.version = "1.0";
        this.emulation = emulation;
    }

    /** Everything the host has written so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** Queues data read by the input device; the next {@code ESC GS B 2} hands it to the host. */
    public synchronized void inputData(byte[] data) {
        inputData.write(data, 0, data.length);
    }

    /** Queues bytes the printer sends by itself; they go out with the next {@code reply}. */
    public synchronized void send(byte[] data) {
        unsolicited.write(data, 0, data.length);
    }

    /**
     * Feeds what the host wrote (may be empty) and returns what the printer sends now: the replies
     * to the complete requests, and a status block when the automatic status is on and the status
     * has changed.
     */
    public synchronized byte[] reply(byte[] written) {
        received.write(written, 0, written.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(unsolicited.toByteArray(), 0, unsolicited.size());
        unsolicited.reset();
        byte[] buf = concat(pending, written);
        if (written.length > 0 || pending.length == 0) {
            pendingSince = System.currentTimeMillis();
        }
        boolean idle = written.length == 0 && System.currentTimeMillis() - pendingSince >= 20;
        int i = 0;
        while (i < buf.length) {
            int n = execute(buf, i, idle, out);
            if (n < 0) {
                break;
            }
            i += n;
        }
        pending = Arrays.copyOfRange(buf, i, buf.length);
        if (automaticStatus && isStar()) {
            byte[] status = statusBlock(null);
            if (!Arrays.equals(status, lastStatusSent)) {
                out.write(status, 0, status.length);
                lastStatusSent = status;
            }
        }
        return out.toByteArray();
    }

    /**
     * The status block of this printer's emulation as it is now: for Star emulations the ASB (9
     * bytes), with an extension carrying {@code extension} when that is not null (the form in
     * which a LAN printer hands replies to the host); for ESC/POS the 4-byte status.
     */
    public synchronized byte[] statusBlock(byte[] extension) {
        boolean offline = offline();
        if (!isStar()) {
            return new byte[] {
                (byte) (0x10 | (drawerOpen ? 0x04 : 0) | (offline ? 0x08 : 0) | (coverOpen ? 0x20 : 0)),
                0,
                (byte) (paperEmpty ? 0x0C : 0),
                0,
            };
        }
        int c = etbCounter;
        byte counter = (byte) ((c & 1) << 1 | (c & 2) << 1 | (c & 4) << 1 | (c & 8) << 2 | (c & 16) << 2);
        byte[] block = {
            0x23, (byte) (extension == null ? 0x06 : 0x86),
            (byte) ((coverOpen ? 0x20 : 0) | (offline ? 0x08 : 0) | (drawerOpen ? 0x04 : 0)),
            0, 0,
            (byte) (paperEmpty ? 0x08 : 0),
            0,
            counter, 0,
        };
        if (extension == null) {
            return block;
        }
        // length, then a record: one byte, the mark ':' 'B', the payload length, payload, two NULs
        int length = extension.length + 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(block, 0, block.length);
        out.write(new byte[] {(byte) (length >> 8), (byte) length, 0, 0x3A, 0x42,
                (byte) (extension.length >> 8), (byte) extension.length}, 0, 7);
        out.write(extension, 0, extension.length);
        out.write(new byte[] {0, 0}, 0, 2);
        return out.toByteArray();
    }

    boolean isStar() {
        return emulation.ordinal() <= GalsaRioEmulation.StarPRNT.ordinal();
    }

    private boolean isEscPos() {
        return emulation == GalsaRioEmulation.EscPos || emulation == GalsaRioEmulation.EscPosMobile;
    }

    private boolean offline() {
        return coverOpen || paperEmpty || error;
    }

    /**
     * Runs the command at buf[i]: returns the bytes it takes, or -1 when it is cut off and needs
     * more. Bytes that start no known command are print data, taken one at a time.
     */
    private int execute(byte[] b, int i, boolean idle, ByteArrayOutputStream out) {
        int left = b.length - i;
        int c0 = b[i] & 0xff;
        if (rasterMode && c0 == 0x62) {
            // Star raster line: b n1 n2 data
            return left < 3 ? -1 : need(left, 3 + u16(b, i + 1));
        }
        if (c0 == 0x17) {
            if (isStar()) {
                etbCounter = (etbCounter + 1) & 31;
            }
            return 1;
        }
        if (c0 == 0x10) {
            // DLE EOT n
            if (left < 3) {
                return startsWith(b, i, 0x10, 0x04) ? -1 : 1;
            }
            if ((b[i + 1] & 0xff) != 0x04) {
                return 1;
            }
            dleEot(b[i + 2] & 0xff, out);
            return 3;
        }
        if (c0 == 0x1D && isEscPos()) {
            if (left < 2) {
                return -1;
            }
            int c1 = b[i + 1] & 0xff;
            if (c1 == 0x61) {
                return need(left, 3); // GS a n: ESC/POS automatic status, which stays off
            }
            if (c1 == 0x76) {
                // GS v 0 m xL xH yL yH data
                return left < 8 ? -1 : need(left, 8 + u16(b, i + 4) * u16(b, i + 6));
            }
            return 1;
        }
        if (c0 != 0x1B) {
            return 1;
        }
        if (left < 2) {
            return -1;
        }
        int c1 = b[i + 1] & 0xff;
        switch (c1) {
            case 0x06: // ESC ACK SOH
                if (left < 3) {
                    return -1;
                }
                if ((b[i + 2] & 0xff) == 0x01 && isStar()) {
                    byte[] status = statusBlock(null);
                    out.write(status, 0, status.length);
                    return 3;
                }
                return 1;
            case 0x1E:
                return escRs(b, i, left, out);
            case 0x1D:
                return escGs(b, i, left, idle, out);
            case 0x1C: // ESC FS NAK s 0 0
                if (left < 6) {
                    return startsWith(b, i, 0x1B, 0x1C, 0x15) || left < 3 ? -1 : 1;
                }
                if ((b[i + 2] & 0xff) != 0x15) {
                    return 1;
                }
                if ((b[i + 3] & 0xff) == 0x06 && emulation == GalsaRioEmulation.EscPosMobile) {
                    out.write('&');
                }
                return 6;
            case 0x23: // ESC # * LF NUL
                if (left < 5) {
                    return startsWith(b, i, 0x1B, 0x23, 0x2A, 0x0A, 0x00) ? -1 : 1;
                }
                if (!startsWith(b, i, 0x1B, 0x23, 0x2A, 0x0A, 0x00)) {
                    return 1;
                }
                out.write(new byte[] {0x1B, 0x23, 0x2A, 0x2C}, 0, 4);
                text(out);
                return 5;
            case 0x76: // ESC v
                if (emulation == GalsaRioEmulation.EscPosMobile) {
                    out.write(mobileStatus());
                }
                return 2;
            case 0x2A:
                return escStar(b, i, left);
            default:
                return 1;
        }
    }

    private int escRs(byte[] b, int i, int left, ByteArrayOutputStream out) {
        if (left < 4) {
            return -1;
        }
        int c2 = b[i + 2] & 0xff;
        int c3 = b[i + 3] & 0xff;
        if (c2 == 0x45) { // ESC RS E n: set the ETB counter
            etbCounter = c3 & 31;
            return 4;
        }
        if (c2 == 0x61) { // ESC RS a n: automatic status
            automaticStatus = c3 != 0;
            lastStatusSent = null;
            return 4;
        }
        if (c2 == 0x42 && isStar() && (c3 == 0x31 || c3 == 0x41)) {
            // ESC RS B 1: input device state; ESC RS B A: display state
            boolean on = c3 == 0x31 ? inputDeviceConnected : displayConnected;
            out.write(new byte[] {0x1B, 0x1E, 0x42, (byte) c3, (byte) (on ? 0x02 : 0x00)}, 0, 5);
            return 4;
        }
        return 1;
    }

    private int escGs(byte[] b, int i, int left, boolean idle, ByteArrayOutputStream out) {
        if (left < 3) {
            // a bare ESC GS: the ESC/POS firmware query once nothing more comes
            if (left == 2 && isEscPos() && idle) {
                text(out);
                return 2;
            }
            return -1;
        }
        int c2 = b[i + 2] & 0xff;
        switch (c2) {
            case 0x03: // ESC GS ETX s n1 n2: print end counter
                if (left < 6) {
                    return -1;
                }
                if (isEscPos()) {
                    int s = b[i + 3] & 0xff;
                    if (s == 1) {
                        printEndCounter = (printEndCounter + 1) & 0xff;
                    } else if (s == 2) {
                        printEndCounter = 0;
                    } else if (s == 4) {
                        out.write(new byte[] {0x1B, 0x1D, 0x03, 0, 0, 0, (byte) printEndCounter, 0}, 0, 8);
                    }
                }
                return 6;
            case 0x29: // ESC GS ) I pL pH fn..: address information
                if (left < 6) {
                    return -1;
                }
                if ((b[i + 3] & 0xff) != 0x49) {
                    return 2;
                }
                int length = 6 + u16(b, i + 4);
                if (left < length) {
                    return -1;
                }
                if (length > 6 && (b[i + 6] & 0xff) == 0x31) {
                    out.write(new byte[] {0x1B, 0x1D, 0x29, 0x49, 0x01, 0x00, 0x31}, 0, 7);
                    StringBuilder text = new StringBuilder();
                    append(text, "LaNmA=", macAddress);
                    append(text, "BtAdS=", bluetoothAddress);
                    append(text, "UsSrN=", usbSerial);
                    byte[] bytes = text.toString().getBytes(StandardCharsets.US_ASCII);
                    out.write(bytes, 0, bytes.length);
                    out.write(new byte[] {0x0A, 0x00}, 0, 2);
                }
                return length;
            case 0x42: // ESC GS B 2: input device data
                if (left < 4) {
                    return -1;
                }
                if ((b[i + 3] & 0xff) != 0x32 || !isStar()) {
                    return 2;
                }
                byte[] data = inputData.toByteArray();
                inputData.reset();
                out.write(new byte[] {0x1B, 0x1D, 0x42, 0x32, (byte) data.length, (byte) (data.length >> 8)}, 0, 6);
                out.write(data, 0, data.length);
                return 4;
            case 0x53: // ESC GS S m xL xH yL yH n data: StarPRNT raster image
                if (left < 9) {
                    return -1;
                }
                return need(left, 9 + u16(b, i + 4) * u16(b, i + 6));
            default:
                if (isEscPos()) {
                    text(out);
                }
                return 2;
        }
    }

    private int escStar(byte[] b, int i, int left) {
        if (left < 3) {
            return -1;
        }
        int m = b[i + 2] & 0xff;
        if (m == 0x72) {
            // Star raster mode: ESC * r A enters, ESC * r B quits; others end at their NUL
            if (left < 4) {
                return -1;
            }
            int c3 = b[i + 3] & 0xff;
            if (c3 == 0x41 || c3 == 0x42) {
                rasterMode = c3 == 0x41;
                return 4;
            }
            if (c3 == 0x52 || c3 == 0x43) {
                return 4;
            }
            for (int k = i + 4; k < b.length; k++) {
                if (b[k] == 0) {
                    return k + 1 - i;
                }
            }
            return -1;
        }
        if (isEscPos() && (m == 0 || m == 1 || m == 32 || m == 33)) {
            // ESC * m nL nH data: bit image, 1 or 3 bytes a column
            return left < 5 ? -1 : need(left, 5 + u16(b, i + 3) * (m >= 32 ? 3 : 1));
        }
        return 1;
    }

    private void dleEot(int n, ByteArrayOutputStream out) {
        if (emulation == GalsaRioEmulation.EscPosMobile) {
            if (n == 4) {
                out.write(mobileStatus());
            }
            return;
        }
        if (emulation != GalsaRioEmulation.EscPos) {
            return;
        }
        int value = 0x12;
        if (n == 1) {
            value |= (drawerOpen ? 0x04 : 0) | (offline() ? 0x08 : 0);
        } else if (n == 2) {
            value |= (coverOpen ? 0x04 : 0) | (paperEmpty ? 0x20 : 0) | (error ? 0x40 : 0);
        } else if (n == 4) {
            value |= paperEmpty ? 0x60 : 0;
        }
        out.write(value);
    }

    private int mobileStatus() {
        return 0x30 | (paperEmpty ? 0x01 : 0) | (coverOpen ? 0x02 : 0);
    }

    private void text(ByteArrayOutputStream out) {
        byte[] bytes = (name + " Ver" + version).getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
        out.write(new byte[] {0x0A, 0x00}, 0, 2);
    }

    private static void append(StringBuilder text, String key, String value) {
        if (value != null) {
            text.append(text.length() == 0 ? "" : ",").append(key).append(value);
        }
    }

    private static int need(int left, int length) {
        return left < length ? -1 : length;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static boolean startsWith(byte[] b, int i, int... prefix) {
        for (int k = 0; k < prefix.length && i + k < b.length; k++) {
            if ((b[i + k] & 0xff) != prefix[k]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
