package standin;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * STAND-IN for a USB accessory printer, for Robolectric tests. {@link #attach} attaches a
 * UsbAccessory (manufacturer "STAR", serial "UsSrN=<serial>") to Robolectric's UsbManager with
 * permission. ShadowUsbManager.openAccessory opens {@code <temp dir>/usb-accessory/usb-accessory-file}
 * read-write, and the SDK reads and writes that one descriptor: here the file is a link to the
 * slave end of a pseudo-terminal (stubs/StandInPty.c, built into target/native), and a thread
 * serves the master end: what the host writes goes to the printer's {@code reply}, the reply back.
 */
public final class StandInUsbAccessory {
    private static Thread server;

    private StandInUsbAccessory() {
    }

    private static native Object[] openPty() throws IOException;

    /** Attaches the accessory for the printer; the previous stand-in accessory stops being served. */
    public static UsbAccessory attach(StandInPrinter printer, String model, String serial) throws IOException {
        System.loadLibrary("StandInPty");
        Object[] pty = openPty();
        Path link = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file");
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get((String) pty[2]));

        UsbAccessory accessory = new UsbAccessory("STAR", model, "Star printer", "1.0", "", "UsSrN=" + serial);
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        ShadowUsbManager shadow = Shadow.extract(manager);
        shadow.setAttachedUsbAccessory(accessory);
        shadow.grantPermission(accessory);
        if (printer.usbSerial == null) {
            printer.usbSerial = serial;
        }

        if (server != null) {
            server.interrupt();
        }
        server = new Thread(() -> serve(printer, (FileDescriptor) pty[0], (FileDescriptor) pty[1]), "stand-in usb accessory");
        server.setDaemon(true);
        server.start();
        return accessory;
    }

    // slave stays open here for the life of the pair, so the master never sees a hang-up
    private static void serve(StandInPrinter printer, FileDescriptor master, FileDescriptor slave) {
        try (FileInputStream fromHost = new FileInputStream(master);
             FileOutputStream toHost = new FileOutputStream(master);
             FileInputStream keep = new FileInputStream(slave)) {
            byte[] buffer = new byte[4096];
            while (!Thread.currentThread().isInterrupted()) {
                int count = fromHost.available() > 0 ? fromHost.read(buffer) : 0;
                byte[] reply = printer.reply(Arrays.copyOf(buffer, Math.max(count, 0)));
                if (reply.length > 0) {
                    toHost.write(reply);
                }
                if (count <= 0) {
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException stopped) {
            // replaced by another accessory
        }
    }
}
