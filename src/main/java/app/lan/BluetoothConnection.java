/*
 * Provides the Bluetooth transport over an RFCOMM socket. connect resolves the device once from
 * the bonded list, then retries creating and connecting a socket until the timeout; writeData
 * sends in chunks of at most 1024 bytes. Incoming bytes pass through receiveBuffer: fillBuffer
 * moves whatever the input stream has ready into it without waiting, readBlocking consumes from
 * it, peekData looks without consuming and readBuffered takes a range. disconnect closes the
 * streams and socket and empties the buffer, so leftover bytes never reach the next open.
 */
package app.lan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Range;

import app.discovery.BluetoothStarDeviceDiscoveryManager;
import app.util.SlidingBuffer;
import app.util.TextUtils;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.StarIO10ErrorCode;
import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException;
import com.starmicronics.stario10.StarIO10NotFoundException;
import com.starmicronics.stario10.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

public final class BluetoothConnection extends BaseConnection {

    public final static UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Bytes read from the socket but not yet consumed; fillBuffer appends, readBlocking advances
     * head past what it returns, and disconnect clears it.
     */
    public final SlidingBuffer<Byte> receiveBuffer;

    /**
     * Resolved on the first connect and kept, so later opens skip the bonded-device search.
     */
    public BluetoothDevice device;
    public BluetoothSocket socket;

    public BluetoothConnection(String identifier) {
        super(identifier);

        this.receiveBuffer = new SlidingBuffer<>(0, 1);
    }

    @Override
    public InterfaceType getInterfaceType() {
        return InterfaceType.Bluetooth;
    }

    @Override
    public List<Byte> readBuffered(Range<Integer> range) {
        // One fill is tried only when fewer bytes than the range's upper bound are buffered; that
        // fill may still bring fewer.
        if (receiveBuffer.available() < range.getUpper()) {
            this.fillBuffer();
        }

        return CollectionsKt.toList(this.receiveBuffer.take(range));
    }

    @Override
    public void writeData(List<Byte> data, int timeout) {
        long startTime = System.currentTimeMillis();
        BluetoothSocket socket = this.socket;
        // Writing before connect has set a socket fails here, outside the try, so it is not turned
        // into a write failure.
        if (socket == null) {
            throw new IllegalStateException();
        }

        // offset and chunkSize are IntRef cells shared with each WrittenDataLog built in the loop.
        Ref.IntRef offset = new Ref.IntRef();
        offset.element = 0;

        try {
            Ref.IntRef chunkSize = new Ref.IntRef();
            chunkSize.element = 1024;

            byte[] dataArray = CollectionsKt.toByteArray(data);

            // Write in chunks of at most 1024 bytes
            while (offset.element < data.size()) {

                int bytesRemaining = data.size() - offset.element;
                // Only the last chunk shrinks: 2500 bytes go out as 1024, 1024 and 452.
                if (bytesRemaining < chunkSize.element) {
                    chunkSize.element = bytesRemaining;
                }

                socket.getOutputStream().write(dataArray, offset.element, chunkSize.element);
                Logger.Companion.newLogEntry(this).log(new WrittenDataLog(dataArray, offset, chunkSize));

                offset.element += chunkSize.element;

                // Elapsed time is checked after each chunk, so a chunk already handed to the
                // stream is never cut short; the exception thrown here is caught below like any
                // stream error.
                if ((int) (startTime >= 0 ? System.currentTimeMillis() - startTime : 0) > timeout) {
                    throw new StarIO10Exception("");
                }
            }
        } catch (Exception e) {
            // Any failure, whether an IOException, the timeout or another exception, leaves as the
            // same Write failed communication error.
            StarIO10CommunicationException error = new StarIO10CommunicationException("Write failed.");
            Logger.Companion.newLogEntry(this).log(new WriteFailedLog(error));
            throw error;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void connect(int timeout) {
        BluetoothDevice localDevice = device;

        if (localDevice == null) {
            String normalizedIdentifier = TextUtils.Helpers.normalizeMacAddress(this.identifier);

            // Take the first known device, or the one whose address or name equals the identifier
            for (BluetoothDevice candidate : BluetoothStarDeviceDiscoveryManager.BondedPrinterLister.getBondedPrinters()) {
                String address = TextUtils.Helpers.normalizeMacAddress(candidate.getAddress());
                String name = candidate.getName();
                if (name == null) {
                    name = "";
                }

                // The reserved identifier string matches the first bonded device in list order;
                // otherwise the normalized identifier must equal a candidate's normalized address
                // or its name, with a missing name treated as empty.
                boolean firstFound = "FirstFoundDevice__DefinedByStar".compareTo(this.identifier) == 0;
                boolean addressMatches = normalizedIdentifier.compareTo(address) == 0;
                boolean nameMatches = normalizedIdentifier.compareTo(name) == 0;
                if (firstFound || addressMatches || nameMatches) {
                    localDevice = candidate;
                    break;
                }
            }

            // Reached when the bonded list is empty or nothing matched; device stays null, so the
            // next connect searches again.
            if (localDevice == null) {
                StarIO10NotFoundException error = new StarIO10NotFoundException("Device not found.");
                Logger.Companion.newLogEntry(this).log(new DeviceNotFoundLog(error));
                throw error;
            }
            this.device = localDevice;
        }

        long startTime = System.currentTimeMillis();
        // Retry until the socket connects or the timeout elapses
        do {
            BluetoothSocket newSocket = null;
            try {
                // A fresh socket is created for every attempt.
                newSocket = localDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                newSocket.connect();
                socket = newSocket;

                return;
            } catch (Exception e) {
                // The failed attempt's socket is closed before the next one is made.
                try {
                    if (newSocket != null) {
                        newSocket.close();
                    }
                } catch (IOException ignored) {
                }
                // At least one attempt is made, and the error is thrown only once elapsed time
                // exceeds timeout, with a 10 ms pause between attempts.
                if (timeout < (startTime >= 0 ? (System.currentTimeMillis() - startTime) : 0)) {
                    StarIO10CommunicationException error = new StarIO10CommunicationException("Open failed.");
                    Logger.Companion.newLogEntry(this).log(new OpenFailedLog(error));
                    throw error;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interrupted) {
                    throw sneakyThrow(interrupted);
                }
            }
        } while (true);
    }

    @Override
    public List<String> getIdentifiers() {
        List<String> output = new ArrayList<>();
        output.add(this.identifier);

        BluetoothDevice localDevice = device;
        if (localDevice != null) {

            // The name may be null and is added as returned, while the address is normalized so
            // matchesInterface can compare it with a normalized query.
            @SuppressLint("MissingPermission") String localName = localDevice.getName();
            output.add(localName);

            String localAddress = localDevice.getAddress();
            output.add(TextUtils.Helpers.normalizeMacAddress(localAddress));
        }
        return output;
    }

    @Override
    public List<Byte> readBlocking(int size) {
        // No waiting happens: one fill is tried when too few bytes are buffered, and the result
        // holds at most size bytes and may be shorter or empty.
        if (receiveBuffer.available() < size) {
            this.fillBuffer();
        }

        // Take the bytes and move the read position past them
        SlidingBuffer<Byte> buffer = this.receiveBuffer;
        Collection<Byte> result = buffer.peek(size);
        // Advancing by result.size() rather than size keeps the position right when fewer bytes
        // were available.
        buffer.head += result.size();
        return CollectionsKt.toList(result);
    }

    @Override
    public List<Byte> peekData(int size) {
        if (receiveBuffer.available() < size) {
            this.fillBuffer();
        }

        // Same single fill as readBlocking, but head is not moved, so the same bytes come back on
        // the next read.
        return CollectionsKt.toList(this.receiveBuffer.peek(size));
    }

    @Override
    public void ensureReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        // Throws when there is no adapter or its state is anything other than on, including
        // turning on.
        if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
            // Do nothing
        }
        else {
            StarIO10IllegalHostDeviceStateException error = new StarIO10IllegalHostDeviceStateException("Bluetooth unavailable.",
                StarIO10ErrorCode.BluetoothUnavailable);
            Logger.Companion.newLogEntry(this).log(new HostStateErrorLog(error));
            throw error;
        }
    }

    @Override
    public void disconnect() {
        // The streams are closed before the socket; an IOException from any close skips the rest,
        // but the finally block still drops the socket reference and clears the buffer.
        BluetoothSocket localSocket = socket;
        try {
            if (localSocket != null) {
                OutputStream os = localSocket.getOutputStream();
                if (os != null) {
                    os.close();
                }
            }

            if (localSocket != null) {
                InputStream is = localSocket.getInputStream();
                if (is != null) {
                    is.close();
                }
            }

            if (localSocket != null) {
                localSocket.close();
            }
        } catch (IOException e) {
            // Do nothing
        } finally {
            socket = null;
            receiveBuffer.clear();
        }
    }

    public final void fillBuffer() {
        BluetoothSocket socket = this.socket;
        if (socket == null) {
            throw new IllegalStateException();
        }

        // IOExceptions are swallowed, so a broken socket looks to readers like an empty receive,
        // not an error.
        try {
            int bufSize = 10240;
            byte[] buffer = new byte[bufSize];

            // Checking available first means the read below only runs when data is ready, so a
            // fill returns at once when nothing has arrived.
            @SuppressLint("MissingPermission") int bytesAvailable = socket.getInputStream().available();

            if (bytesAvailable >= 1) {

                // At most 10240 bytes are taken per fill and the rest stays in the stream; a
                // result of -1 at end of stream adds nothing.
                @SuppressLint("MissingPermission") int numBytes = socket.getInputStream().read(buffer, 0, bufSize);

                if (numBytes >= 0) {

                    List<Byte> received = ArraysKt.toList(buffer).subList(0, numBytes);
                    this.receiveBuffer.addAll(received);
                    Logger.Companion.newLogEntry(this).log(new ReceivedDataLog(received));
                }
            }
        } catch (IOException e) {
            // Do nothing
        }
    }
}
