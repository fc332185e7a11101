/*
 * Chooses the PrinterChannel class for a connection from its interface type and emulation,
 * comparing both by ordinal. Interface ordinals 0, 2 and 3 lead to Bluetooth, LAN and USB
 * channels, going by the cast each branch makes; any other ordinal, or an emulation with no case,
 * throws IllegalStateException. Under ordinal 3, a UsbPort always gets RawPortStatusPrinter, while
 * other ports are split by emulation and the model's legacyUsb flag. The chosen channel receives
 * the emulation before it is returned.
 */
package app.printer.raw;

import app.lan.BluetoothConnection;
import app.lan.Connection;
import app.lan.LanPort;
import app.lan.UsbHostPort;
import app.lan.UsbPort;
import app.printer.emulation.PrinterModelInfo;

import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class PrinterFactory {
    /**
     * Single shared Creator; create keeps no state between calls.
     */
    public static final PrinterFactory.Creator factory = new PrinterFactory.Creator();

    public static final class Creator {
        public final PrinterChannel create(Connection port, GalsaRioEmulation emulation, GalsaRioModel model) {
            Intrinsics.checkNotNullParameter(port, "port");
            Intrinsics.checkNotNullParameter(emulation, "emulation");
            // All three arguments are required, even on paths where model is never read.
            Intrinsics.checkNotNullParameter(model, "model");

            PrinterBase printer;
            boolean legacyUsb;
            // Branches on enum ordinals, so reordering the InterfaceType or GalsaRioEmulation
            // constants changes which class gets built.
            switch (port.getInterfaceType().ordinal()) {
                case 0:
                    switch (emulation.ordinal()) {
                        // Emulation ordinals 0 to 3 share one class per interface; ordinal 4 gets
                        // its own class, and ordinal 5 does so only on Bluetooth.
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // The cast throws ClassCastException if a port of this interface type
                            // is not a BluetoothConnection.
                            printer = new HybridPrinter((BluetoothConnection) port);
                            break;
                        case 4:
                            printer = new SimplePrinter((BluetoothConnection) port);
                            break;
                        case 5:
                            printer = new StatusOnlyPrinter((BluetoothConnection) port);
                            break;
                        default:
                            throw new IllegalStateException("Not supported emulation.");
                    }
                    break;
                case 2:
                    switch (emulation.ordinal()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            printer = new BufferedPrinter((LanPort) port);
                            break;
                        case 4:
                            printer = new TcpPrinter((LanPort) port);
                            break;
                        default:
                            throw new IllegalStateException("Not supported emulation.");
                    }
                    break;
                case 3:
                    // Checked before the emulation, so a UsbPort with any emulation still gets a
                    // channel instead of an exception.
                    if (port instanceof UsbPort) {
                        printer = new RawPortStatusPrinter((UsbPort) port);
                    } else {
                        switch (emulation.ordinal()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                Intrinsics.checkNotNullParameter(model, "$this$isLegacyUsb");
                                // Models missing from PrinterModelInfo.models count as not legacy
                                // and get UsbHostStatusPrinter. Legacy USB models get
                                // PollingPrinter.
                                PrinterModelInfo info = PrinterModelInfo.models.get(model);
                                legacyUsb = info != null ? info.legacyUsb : false;
                                if (!legacyUsb) {
                                    if (legacyUsb) {
                                        throw new NoWhenBranchMatchedException();
                                    }

                                    printer = new UsbHostStatusPrinter((UsbHostPort) port);
                                } else {
                                    printer = new PollingPrinter((UsbHostPort) port);
                                }
                                break;
                            case 4:
                                // Ordinal 4 on a USB host port takes DirectPrinter whatever the
                                // model.
                                printer = new DirectPrinter((UsbHostPort) port);
                                break;
                            default:
                                throw new IllegalStateException("Not supported emulation.");
                        }
                    }
                    break;
                default:
                    // Interface ordinal 1 also ends here, so that interface type never gets a
                    // channel.
                    throw new IllegalStateException("Undefined InterfaceType.");
            }

            Intrinsics.checkNotNullParameter(emulation, "<set-?>");
            // Assigned after construction, so constructors still see emulation as Unknown.
            printer.emulation = emulation;
            return printer;
        }
    }
}
