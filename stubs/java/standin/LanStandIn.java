/*
 * Serves a StandInPrinter's bytes on four sockets bound to the namespace address: two TCP
 * listeners and two UDP responders. Each of these runs on its own daemon thread, with one more
 * daemon thread for each accepted connection. close sets the shared closed flag and closes all
 * four sockets, which makes the blocked accept and receive calls throw so their loops end.
 * Connection loops see the flag within their 10 ms read timeout. Every reply is built from
 * printer, deviceModel and mac at the time of the request, so tests can change these while it
 * runs.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the LAN side of a Star printer, for tests: it moves the bytes of a
 * {@link StandInPrinter} over the network the test JVM sees inside the namespace that
 * stubs/netns/bin/java makes (its site-local address comes in STANDIN_LAN_ADDRESS). It serves
 * <ul>
 * <li>TCP 9100, data: what the host writes goes to {@link StandInPrinter#reply}; for Star
 *   emulations the replies go back inside a status block extension (the form in which
 *   app.printer.raw.BufferedPrinter reads main-port replies), a bare status block as it is; for
 *   ESC/POS as they are.</li>
 * <li>TCP 9101, status: every read on a connection is answered with the status block
 *   ({@link StandInPrinter#statusBlock}); the host opens a connection per status read.</li>
 * <li>UDP 22222, NIC query: a packet starting with {@code STR_BCAST} is answered with the NIC
 *   struct that app.star.nic.parse.StarNicParser reads (marker, response version, section offsets,
 *   the general, config, device and network sections) with {@link #deviceModel}, {@link #mac} and
 *   the address.</li>
 * <li>UDP STANDIN_LAN_QUERY_PORT: the 13-byte query printer.lan.LanPrinterPort sends to UDP 9100
 *   (the namespace's nft rule turns it here) is answered with 23 bytes carrying the sender's
 *   address in bytes 8-11; the other bytes of that reply are not known and stay 0.</li>
 * </ul>
 */
public final class LanStandIn implements AutoCloseable {
    /** The namespace's site-local address: the printer's, and this host's. */
    public final String address = namespaceAddress();
    public final StandInPrinter printer;
    /** The NIC reply's deviceModel, e.g. one that a PrinterModelInfo nicModelPattern matches. */
    public volatile String deviceModel;
    public volatile byte[] mac = {0x00, 0x11, 0x62, 0x0A, 0x0B, 0x0C};
    /** How many NIC queries (UDP 22222) arrived. */
    public final AtomicInteger nicQueries = new AtomicInteger();

    private final ServerSocket data;
    private final ServerSocket status;
    private final DatagramSocket nic;
    private final DatagramSocket query;
    private volatile boolean closed;

    public LanStandIn(StandInPrinter printer, String deviceModel) throws IOException {
        this.printer = printer;
        this.deviceModel = deviceModel;
        InetAddress at = InetAddress.getByName(address);
        data = new ServerSocket();
        data.setReuseAddress(true);
        data.bind(new InetSocketAddress(at, 9100));
        status = new ServerSocket();
        status.setReuseAddress(true);
        status.bind(new InetSocketAddress(at, 9101));
        nic = new DatagramSocket(new InetSocketAddress(at, 22222));
        query = new DatagramSocket(new InetSocketAddress(at, Integer.parseInt(env("STANDIN_LAN_QUERY_PORT"))));
        start(() -> accept(data, true));
        start(() -> accept(status, false));
        start(() -> answer(nic, true));
        start(() -> answer(query, false));
    }

    /** The address the namespace put on lo; the tests run only inside it. */
    public static String namespaceAddress() {
        return env("STANDIN_LAN_ADDRESS");
    }

    private static String env(String name) {
        String value = System.getenv(name);
        if (value == null) {
            throw new IllegalStateException(name + " unset: run the tests through Maven (stubs/netns/bin/java)");
        }
        return value;
    }

    @Override
    public void close() {
        closed = true;
        for (AutoCloseable c : new AutoCloseable[] {data, status, nic, query}) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void start(Runnable loop) {
        Thread thread = new Thread(loop, "LanStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept(ServerSocket server, boolean isData) {
        while (!closed) {
            try {
                Socket socket = server.accept();
                start(() -> serve(socket, isData));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket, boolean isData) {
        try (Socket s = socket) {
            s.setSoTimeout(10);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buffer = new byte[4096];
            while (!closed) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    n = 0;
                }
                if (n < 0) {
                    return;
                }
                byte[] written = Arrays.copyOf(buffer, n);
                byte[] reply = isData ? dataReply(written) : n > 0 ? printer.statusBlock(null) : new byte[0];
                if (reply.length > 0) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        }
    }

    private byte[] dataReply(byte[] written) {
        byte[] reply = printer.reply(written);
        if (reply.length == 0 || !printer.isStar() || Arrays.equals(reply, printer.statusBlock(null))) {
            return reply;
        }
        return printer.statusBlock(reply);
    }

    private void answer(DatagramSocket socket, boolean isNic) {
        byte[] buffer = new byte[1024];
        while (!closed) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply;
                if (isNic) {
                    String text = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                    if (!text.startsWith("STR_BCAST")) {
                        continue;
                    }
                    nicQueries.incrementAndGet();
                    reply = nicStruct();
                } else {
                    if (packet.getLength() != 13) {
                        continue;
                    }
                    reply = new byte[23];
                    System.arraycopy(packet.getAddress().getAddress(), 0, reply, 8, 4);
                }
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    /**
     * The NIC struct: "STR_BCAST", NULs, "RS1.0.0" at 16, at 24 the struct length and at 26, 28,
     * 30, 32 the offsets of the general, config, device and network sections (all big-endian,
     * counted from the marker); each section starts with its length, which counts those 2 bytes.
     */
    private byte[] nicStruct() throws IOException {
        byte[] ip = InetAddress.getByName(address).getAddress();
        byte[] mask = {(byte) 255, (byte) 255, (byte) 255, 0};
        ByteArrayOutputStream general = new ByteArrayOutputStream();
        text(general, "IFBD-HE07/08", 16);
        text(general, "1.0", 8);
        text(general, "1.0", 8);
        text(general, "1", 8);
        text(general, "4", 2);
        general.write(Arrays.copyOf(mac, 10));
        general.write(ip);
        text(general, "STATIC", 16);
        general.write(mask);
        general.write(new byte[4]);
        ByteArrayOutputStream config = new ByteArrayOutputStream();
        text(config, "1", 2);
        config.write(ip);
        config.write(mask);
        config.write(new byte[4]);
        text(config, "1", 2);
        text(config, "1", 2);
        text(config, "1", 2);
        ByteArrayOutputStream device = new ByteArrayOutputStream();
        text(device, "STAR", 32);
        text(device, "STAR", 32);
        text(device, deviceModel, 64);
        text(device, "PRINTER", 32);
        ByteArrayOutputStream network = new ByteArrayOutputStream();
        text(network, "standin", 64);
        network.write(new byte[] {0x23, (byte) 0x8C});
        network.write(ip);
        network.write(new byte[32]);
        text(network, "stand-in printer", 64);
        text(network, "0000000001", 32);

        byte[][] sections = {general.toByteArray(), config.toByteArray(), device.toByteArray(), network.toByteArray()};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        text(out, "STR_BCAST", 16);
        text(out, "RS1.0.0", 8);
        int offset = 34;
        int[] offsets = new int[4];
        for (int i = 0; i < 4; i++) {
            offsets[i] = offset;
            offset += sections[i].length + 2;
        }
        u16(out, offset);
        for (int o : offsets) {
            u16(out, o);
        }
        for (byte[] section : sections) {
            u16(out, section.length + 2);
            out.write(section);
        }
        return out.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, String text, int width) {
        out.write(Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), width), 0, width);
    }

    private static void u16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
