package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for a Bluetooth printer, for Robolectric tests (use with
 * {@code @Config(shadows = StandInBluetoothDevice.class)}). {@link #attach} bonds a device on
 * Robolectric's Bluetooth adapter and puts a {@link StandInPrinter} behind it.
 * {@code createInsecureRfcommSocketToServiceRecord}, which Robolectric's ShadowBluetoothDevice
 * does not serve, gives a fresh ShadowBluetoothSocket whose streams a thread pumps to and from the
 * printer (getOutputStreamSink to {@code reply}, the reply to getInputStreamFeeder) until the
 * socket is closed.
 */
@Implements(BluetoothDevice.class)
public class StandInBluetoothDevice extends ShadowBluetoothDevice {
    private static final Map<String, StandInPrinter> printers = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    /**
     * Turns the adapter on, bonds a device with this address (its first 8 characters must be one
     * of the prefixes BluetoothStarDeviceDiscoveryManager accepts, e.g. "00:11:62") named after the
     * printer, and attaches the printer to it.
     */
    public static BluetoothDevice attach(StandInPrinter printer, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(printer.name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        if (printer.bluetoothAddress == null) {
            printer.bluetoothAddress = address;
        }
        printers.put(address, printer);
        return device;
    }

    /**
     * The uuid argument is never used: every socket reaches the attached printer whatever service
     * is asked for, whereas Android uses the UUID in an SDP lookup for the RFCOMM channel when the
     * socket connects.
     */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        StandInPrinter printer = printers.get(device.getAddress());
        if (printer == null) {
            throw new IOException("No stand-in printer at " + device.getAddress());
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Thread pump = new Thread(() -> pump(printer, socket), "stand-in bluetooth " + device.getAddress());
        pump.setDaemon(true);
        pump.start();
        return socket;
    }

    private static void pump(StandInPrinter printer, BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        InputStream fromHost = shadow.getOutputStreamSink();
        OutputStream toHost = shadow.getInputStreamFeeder();
        long start = System.currentTimeMillis();
        boolean wasConnected = false;
        try {
            while (true) {
                if (socket.isConnected()) {
                    wasConnected = true;
                } else if (wasConnected || System.currentTimeMillis() - start > 60000) {
                    return;
                }
                byte[] written = new byte[fromHost.available()];
                int count = written.length == 0 ? 0 : fromHost.read(written);
                if (count < 0) {
                    return;
                }
                synchronized (fromHost) {
                    fromHost.notifyAll(); // a writer waiting on the full pipe goes on now, not in a second
                }
                byte[] reply = printer.reply(Arrays.copyOf(written, count));
                if (reply.length > 0) {
                    toHost.write(reply);
                    toHost.flush();
                }
                if (count == 0) {
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException closed) {
            // the host closed the socket
        }
    }
}
