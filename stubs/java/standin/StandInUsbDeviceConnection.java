package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for a USB printer in host mode, for Robolectric tests (use with
 * {@code @Config(shadows = StandInUsbDeviceConnection.class)}). {@link #attach} adds a real
 * UsbDevice (vendor 0x0519, one printer-class interface with a bulk IN and a bulk OUT endpoint,
 * built from the framework's hidden constructors) to Robolectric's UsbManager, with permission.
 * Robolectric's ShadowUsbDeviceConnection sends every bulk transfer to its outgoing pipe, whatever
 * the direction; this shadow routes them by direction instead: OUT transfers go to the printer's
 * {@code reply}, IN transfers return what the printer has sent, waiting up to their timeout. With
 * its automatic status on (Star emulations), the printer answers an IN transfer that finds
 * nothing else with its current status block.
 */
@Implements(UsbDeviceConnection.class)
public class StandInUsbDeviceConnection extends ShadowUsbDeviceConnection {
    private static final Map<String, StandInPrinter> printers = new ConcurrentHashMap<>();

    @RealObject
    private UsbDeviceConnection connection;

    /**
     * Bytes the host has not read yet are kept per connection, so a connection opened later to the
     * same device starts without them, where a real printer would still hold them.
     */
    private final ByteArrayOutputStream toHost = new ByteArrayOutputStream();

    /** Adds the device for the printer; its name is /dev/bus/usb/001/NNN, NNN counting from 001. */
    public static UsbDevice attach(StandInPrinter printer, String productName, String serialNumber) {
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface printerInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0xC0, 50);
        configuration.setInterfaces(new Parcelable[] {printerInterface});
        String name = String.format("/dev/bus/usb/001/%03d", printers.size() + 1);
        UsbDevice device = new UsbDevice.Builder(name, 0x0519, 0x0001, 0, 0, 0, "STAR", productName, "1.00",
                new UsbConfiguration[] {configuration}, serialNumber, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serialNumber;
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        ((ShadowUsbManager) Shadow.extract(manager)).addOrUpdateUsbDevice(device, true);
        if (printer.usbSerial == null) {
            printer.usbSerial = serialNumber;
        }
        printers.put(name, printer);
        return device;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        StandInPrinter printer = printers.get(device.getDeviceName());
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] reply = printer.reply(Arrays.copyOfRange(buffer, offset, offset + length));
            synchronized (toHost) {
                toHost.write(reply, 0, reply.length);
            }
            // An OUT transfer always reports its whole length as sent, whatever the timeout, where
            // a real one can send fewer bytes or fail.
            return length;
        }
        // A timeout of 0 makes this loop try once and return -1 if nothing is there, unlike
        // UsbDeviceConnection, where 0 waits without limit.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            byte[] sent = printer.reply(new byte[0]);
            synchronized (toHost) {
                toHost.write(sent, 0, sent.length);
                if (toHost.size() == 0 && printer.automaticStatus) {
                    byte[] status = printer.statusBlock(null);
                    toHost.write(status, 0, status.length);
                }
                byte[] all = toHost.toByteArray();
                if (all.length > 0) {
                    int count = Math.min(length, all.length);
                    System.arraycopy(all, 0, buffer, offset, count);
                    toHost.reset();
                    toHost.write(all, count, all.length - count);
                    return count;
                }
            }
            if (System.currentTimeMillis() >= end) {
                return -1;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }
}
