/*
 * Determines the model and emulation of a printer connected as a USB accessory. detectModel uses
 * the accessory held by the port, or looks one up by the port's identifier through the Android
 * context. When neither exists it logs and throws a not-found exception; otherwise it maps the
 * accessory's model string to a model. Any throwable from these steps leaves through sneakyThrow
 * unchanged.
 */
package app.printer.emulation;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import app.discovery.UsbAccessoryDiscoveryManager;
import app.lan.Connection;
import app.lan.UsbPort;
import galsario.util.PrinterUtilsKt;

import com.starmicronics.stario10.StarIO10NotFoundException;
import com.starmicronics.stario10.log.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UsbAccessoryPrinter extends PrinterBase {
    public final Context context;
    public final UsbPort port;

    public UsbAccessoryPrinter(UsbPort port, Context context) {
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
            UsbPort usbPort = this.port;
            UsbAccessory usbAccessory = usbPort.getAccessory();
            if (usbAccessory == null) {
                usbAccessory = UsbAccessoryDiscoveryManager.Companion.findAccessory(usbPort.identifier, this.context);
            }
            if (usbAccessory == null) {
                StarIO10NotFoundException starIO10NotFoundException = new StarIO10NotFoundException("Device not found.");
                Logger.Companion.newLogEntry(this).log(new NotFoundLogAction(starIO10NotFoundException));
                throw starIO10NotFoundException;
            }
            // Only the TSP100IV row has an accessory pattern, so this gives TSP100IV or Unknown.
            setModel(PrinterModelInfo.companion.findByDeviceNamePattern(usbAccessory.getModel()));
            setEmulation(PrinterUtilsKt.getEmulation(model));
        } catch (Throwable throwable) {
            // This also catches the not-found exception thrown above and passes it on as is.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and has no effect at run time, so the original throwable keeps its
        // type.
        throw (T) thrown;
    }

    /**
     * Message supplier handed to the logger; invoke formats the exception held here.
     */
    public static final class NotFoundLogAction extends Lambda<String> implements Function0<String> {
        public final StarIO10NotFoundException exception;

        public NotFoundLogAction(StarIO10NotFoundException exception) {
            // Arity 0, matching Function0.
            super(0);
            this.exception = exception;
        }

        @Override
        public String invoke() {
            return Logger.Companion.formatError(this.exception);
        }
    }
}
