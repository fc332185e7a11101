/*
 * Implements a LAN printer connection over a TCP socket. connect resolves the identifier to NIC
 * information once and caches it, opens a Socket to that IP address and port, and starts a
 * receiving coroutine; bytes it delivers reach onReceive and collect in rxBuffer for readBlocking,
 * peekData and readBuffered. writeData depends on a prior successful connect for its socket.
 * disconnect drains and closes everything and clears the socket and buffer, but keeps nicInfo for
 * the next connect.
 */
package app.lan;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Range;

import app.discovery.TcpDeviceDiscoveryManager;
import app.util.RestartableTimer;
import app.util.SlidingBuffer;

import com.starmicronics.stario10.InterfaceType;
import com.starmicronics.stario10.StarIO10ArgumentException;
import com.starmicronics.stario10.StarIO10CommunicationException;
import com.starmicronics.stario10.StarIO10ErrorCode;
import com.starmicronics.stario10.StarIO10Exception;
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException;
import com.starmicronics.stario10.StarIO10InUseException;
import com.starmicronics.stario10.log.Logger;
import com.starmicronics.stario10.printerinformation.StarNicInformation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

public final class LanPort extends BaseConnection {
    /**
     * Set by the first discovery in connect and never cleared here, so later connects skip
     * discovery and reuse the same IP address.
     */
    public StarNicInformation nicInfo;
    public final SlidingBuffer<Byte> rxBuffer;
    /**
     * Reset on each connect and handed to the receiving coroutine; disconnect sets its expired
     * flag.
     */
    public final RestartableTimer readControl;
    /**
     * Null before connect succeeds and after disconnect; writeData throws IllegalStateException
     * while it is null.
     */
    public Socket socket;

    public final int port;

    public LanPort(String identifier, int port) {
        super(identifier);
        this.port = port;

        rxBuffer = new SlidingBuffer<>(0, 1);

        readControl = new RestartableTimer();
    }

    @Override
    public InterfaceType getInterfaceType() {
        return InterfaceType.Lan;
    }

    @Override
    public List<Byte> readBuffered(Range<Integer> range) {
        return CollectionsKt.toList(this.rxBuffer.take(range));
    }

    /**
     * Sends data in chunks of at most 1024 bytes, logging each one, so 2500 bytes go out as 1024,
     * 1024 and 452. A missing socket throws IllegalStateException before the try, while any
     * failure inside it surfaces as a StarIO10CommunicationException.
     */
    @Override
    public void writeData(List<Byte> data, int timeout) {
        long startTime = System.currentTimeMillis();
        Socket currentSocket = this.socket;
        if (currentSocket == null) {
            throw new IllegalStateException();
        } else {
            Ref.IntRef offset = new Ref.IntRef();
            offset.element = 0;

            try {
                Ref.IntRef chunkSize = new Ref.IntRef();
                chunkSize.element = 1024;
                byte[] array = CollectionsKt.toByteArray(data);

                while(offset.element < data.size()) {
                    int remaining = data.size() - offset.element;
                    if (remaining < chunkSize.element) {
                        chunkSize.element = remaining;
                    }

                    currentSocket.getOutputStream().write(array, offset.element, chunkSize.element);
                    // Logged before offset advances, so the entry points at the chunk just written
                    // if its text is built right away.
                    Logger.Companion.newLogEntry(this).log(new WriteChunkLog(array, offset, chunkSize));
                    offset.element += chunkSize.element;
                    // Elapsed time runs from the call's start, so the timeout limits the whole
                    // write, and it is checked only after a chunk's write returns.
                    long elapsed;
                    if (startTime < 0L) {
                        elapsed = 0L;
                    } else {
                        elapsed = System.currentTimeMillis() - startTime;
                    }

                    // A timeout aborts the write and is reported as a write failure below.
                    if ((int)elapsed > timeout) {
                        throw new StarIO10Exception("");
                    }
                }

            } catch (Exception e) {
                StarIO10CommunicationException exception = new StarIO10CommunicationException("Write failed.");
                Logger.Companion.newLogEntry(this).log(new WriteFailureLog(exception));
                throw exception;
            }
        }
    }

    /**
     * Resolves the device when nicInfo is unknown, then connects within what is left of timeout:
     * with 5000 ms and discovery taking 1200 ms, Socket.connect gets 3800 ms.
     */
    @Override
    public void connect(int timeout) {
        long startTime = System.currentTimeMillis();
        if (this.nicInfo == null) {
            String id = this.identifier;
            long elapsed;
            if (startTime < 0L) {
                elapsed = 0L;
            } else {
                elapsed = System.currentTimeMillis() - startTime;
            }
            // Taken before the identifier checks, so discovery gets nearly the whole timeout.
            int remaining = timeout - (int) elapsed;

            boolean firstFound = "FirstFoundDevice__DefinedByStar".compareTo(id != null ? id : "") == 0;

            String regex = "^(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])[.]){3}([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
            // notIpAddress and notMacAddress are true when the identifier does not match, and a
            // null identifier counts as no match.
            boolean notIpAddress = id == null ? true : !new Regex(regex).matches(id);

            // Accepts six hex pairs with an optional colon or hyphen after each of the first five,
            // so "00:11:62:AA:BB:CC" and "001162AABBCC" both match.
            regex = "^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$";
            boolean notMacAddress = id == null ? true : !(new Regex(regex).matches(id));

            // Rejects the identifier before any network work unless it is the first-found marker,
            // an IPv4 address or a MAC address.
            if (!firstFound && notIpAddress && notMacAddress) {
                StarIO10ArgumentException exception = new StarIO10ArgumentException("Invalid identifier.");
                Logger.Companion.newLogEntry(this).log(new ArgumentErrorLog(exception));
                throw exception;
            }

            this.nicInfo = TcpDeviceDiscoveryManager.DiscoveryHelper.discoverDevice(id, remaining);
        }

        try {
            InetSocketAddress socketAddress = new InetSocketAddress(this.nicInfo.getIpAddress(), this.port);
            Socket newSocket = new Socket();
            long elapsed;
            if (startTime < 0L) {
                elapsed = 0L;
            } else {
                elapsed = System.currentTimeMillis() - startTime;
            }
            // If discovery used up the timeout this value is negative, which Socket.connect
            // rejects with IllegalArgumentException, reported below as an open failure.
            newSocket.connect(socketAddress, timeout - (int) elapsed);
            this.socket = newSocket;

            this.readControl.reset();
            // Limits each blocking read on this socket to 10 ms, after which it throws
            // SocketTimeoutException.
            newSocket.setSoTimeout(10);
            new StartReceivingCoroutine(this, this.readControl, newSocket).launch();
        } catch (Exception e) {
            StarIO10Exception error;
            Throwable cause = e.getCause();
            // Only the direct cause is checked: a refused connection maps to
            // StarIO10InUseException, every other failure to a generic open failure.
            if (cause instanceof ErrnoException && ((ErrnoException) cause).errno == OsConstants.ECONNREFUSED) {
                error = new StarIO10InUseException("The device is in use by another host.") ;
            } else {
                error = new StarIO10CommunicationException("Open failed.");
            }

            Logger.Companion.newLogEntry(this).log(new OpenFailureLog(error));
            throw error;
        }
    }

    /**
     * Always starts with the constructor's identifier and adds the IP and MAC addresses only when
     * nicInfo supplies both, so before the first connect the list holds just the identifier.
     */
    @Override
    public List<String> getIdentifiers() {
        List<String> result = new ArrayList<>();
        result.add(this.identifier);

        String ipAddress = this.nicInfo != null ? this.nicInfo.getIpAddress() : null;
        String macAddress = this.nicInfo != null ? this.nicInfo.getMacAddress() : null;
        if (ipAddress != null && macAddress != null) {
            result.add(ipAddress);
            result.add(macAddress);
        }
        return result;
    }

    /**
     * Returns at once with whatever peek yields for maxLength, possibly nothing, and advances head
     * by that count so the same bytes are not returned again.
     */
    @Override
    public List<Byte> readBlocking(int maxLength) {
        SlidingBuffer<Byte> buffer = this.rxBuffer;
        Collection<Byte> peek = buffer.peek(maxLength);
        buffer.head += peek.size();
        return CollectionsKt.toList(peek);
    }

    /**
     * Leaves head alone, so repeated calls return the same bytes until readBlocking consumes them.
     */
    @Override
    public List<Byte> peekData(int maxLength) {
        return CollectionsKt.toList(this.rxBuffer.peek(maxLength));
    }

    /**
     * Throws NetworkUnavailable unless some interface has a site-local address (10/8, 172.16/12,
     * 192.168/16 or IPv6 fec0::/10); a host with only loopback or public addresses fails.
     */
    @Override
    public void ensureReady() {
        List<InetAddress> localAddresses = new ArrayList<>();

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while(networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();

                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getAddress();

                    if (inetAddress.isSiteLocalAddress()) {
                        localAddresses.add(inetAddress);
                    }
                }
            }
        } catch (SocketException ignored) {
        }

        // A failed interface enumeration is swallowed and leaves the list empty or partial, which
        // can end in the same network-unavailable error.
        if (localAddresses.isEmpty()) {
            StarIO10IllegalHostDeviceStateException exception = new StarIO10IllegalHostDeviceStateException("Network unavailable.",
                    StarIO10ErrorCode.NetworkUnavailable);
            Logger.Companion.newLogEntry(this).log(new NetworkUnavailableLog(exception));
            throw exception;
        }
    }

    /**
     * Tears down in order: flush, half-close output, drain, shut input, expire readControl, then
     * close streams and socket; a failure in the first block, such as in flush, skips the drain
     * and input shutdown.
     */
    @Override
    public void disconnect() {
        try {
            Socket socket;
            socket = this.socket;
            if (socket != null) {
                OutputStream outputStream = socket.getOutputStream();
                if (outputStream != null) {
                    outputStream.flush();
                }
            }

            try {
                socket = this.socket;
                if (socket != null) {
                    socket.shutdownOutput();
                }

            } catch (Exception ignored) {
            }

            // Discards bytes still arriving, 1024 at a time with 10 ms pauses, until a read
            // returns nothing.
            while(!this.readBlocking(1024).isEmpty()) {
                Thread.sleep(10L);
            }
            socket = this.socket;
            if (socket != null) {
                socket.shutdownInput();
            }
        } catch (Exception ignored) {
        }

        this.readControl.expired = true;
        try {
            Socket socket = this.socket;
            if (socket != null) {
                InputStream inputStream = socket.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception ignored) {
        }

        try {
            Socket socket = this.socket;
            if (socket != null) {
                OutputStream outputStream = socket.getOutputStream();
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception ignored) {
        }

        try {
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        // After this writeData fails with IllegalStateException and the next connection starts
        // with an empty rxBuffer, while nicInfo is kept.
        this.socket = null;
        this.rxBuffer.clear();
    }

    /**
     * Appends received bytes to the end of rxBuffer, where readBlocking and peekData find them,
     * then logs them.
     */
    public final void onReceive(byte[] bytes) {
        this.rxBuffer.addAll(ArraysKt.toList(bytes));
        Logger.Companion.newLogEntry(this).log(new ReceivedDataLog(bytes));
    }
}
