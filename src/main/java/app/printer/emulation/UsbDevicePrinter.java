/*
 * Determines the model and emulation of a printer attached as a USB host device. detectModel takes
 * the device from the port or looks it up by the port's identifier through the Android context. It
 * logs and throws a not-found exception when there is no device or the device reports no product
 * name. Otherwise the product name is matched against the USB product patterns, and any throwable
 * is rethrown unchanged through sneakyThrow.
 */
package app.printer.emulation;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import app.discovery.UsbDeviceDiscoveryManager;
import app.lan.Connection;
import app.lan.UsbHostPort;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.StarIO10NotFoundException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UsbDevicePrinter extends PrinterBase {
    public final Context context;
    public final UsbHostPort port;

    public UsbDevicePrinter(UsbHostPort port, Context context) {
        super(port);
        Intrinsics.checkNotNullParameter(port, "port");
        Intrinsics.checkNotNullParameter(context, "context");
        this.port = port;
        this.context = context;
    }

    @Override
    public Connection getPort() {
        return this.port;
    }

    @Override
    public void detectModel(int timeout) {
        try {
            UsbHostPort usbHostPort = this.port;
            UsbDevice usbDevice = usbHostPort.getDevice();
            if (usbDevice == null) {
                usbDevice = UsbDeviceDiscoveryManager.Companion.findDevice(usbHostPort.identifier, this.context);
            }
            // A null product name counts as not found, since it is the only value matched below.
            if (usbDevice == null || usbDevice.getProductName() == null) {
                StarIO10NotFoundException starIO10NotFoundException = new StarIO10NotFoundException("Device not found.");
                Logger.Companion.newLogEntry(this).log(new NotFoundLogAction(starIO10NotFoundException));
                throw starIO10NotFoundException;
            }
            // Patterns must match the whole name: "Star TSP143IIIU" skips TSP100U and matches
            // TSP100IIIU.
            setModel(PrinterModelInfo.companion.findByProductNamePattern(usbDevice.getProductName()));
            setEmulation(PrinterUtilsKt.getEmulation(model));
        } catch (Throwable throwable) {
            // Rethrows the not-found exception above unchanged as well.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Unchecked cast, erased at run time, so the throwable keeps its type.
        throw (T) thrown;
    }

    public static final class NotFoundLogAction extends Lambda<String> implements Function0<String> {
        public final StarIO10NotFoundException exception;

        public NotFoundLogAction(StarIO10NotFoundException exception) {
            super(0);
            this.exception = exception;
        }

        @Override
        public String invoke() {
            return Logger.Companion.formatError(this.exception);
        }
    }
}
