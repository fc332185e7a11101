/*
 * Talks to a networked printer on port 9100. Before opening a TCP connection it sends UDP queries
 * until a reply carries an address of one of this machine's interfaces; it then connects and wraps
 * the socket streams. getStatus polls status over UDP on the same port, while waitForPrintEnd and
 * waitForPrintEndCounter exchange requests and replies over the TCP streams to track a print-end
 * counter. Shared state includes socket, streams, host, lastStatus and printEndTimeout.
 * waitForPrintEnd may set printEndTimeout, which lengthens the later counter wait.
 */
package printer.lan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.TimeoutException;

class LanPrinterPort extends BasePrinterPort
{
    /**
     * Set by connect from portName and reused by getStatus to resolve the UDP target.
     */
    private String host;

    LanPrinterPort(String portName, String portSettings, int timeoutMillis)
    {
        super(portName, portSettings, timeoutMillis);
    }

    /**
     * Reads only what the input stream already holds, up to length bytes, and returns the count
     * read, which may be 0.
     */
    private synchronized int readResponse(byte[] buffer, int offset, int length)
    {
        // A buffer too small for offset plus length yields 0 instead of an exception.
        if (buffer.length < offset + length)
            return 0;

        if (!socket.isConnected())
        {
            try
            {
                // Reconnects on demand; a connect failure shows up as 0 bytes read rather than as
                // an error.
                connect();
            }
            catch (Exception ex)
            {
                // connect() throws PrinterException without declaring it
                if (ex instanceof PrinterException)
                    return 0;

                // connect declares no checked exceptions, so any other exception here is unchecked
                // and can be rethrown as is.
                throw ex;
            }
        }

        int totalRead = 0;
        while (true)
        {
            int remaining = length - totalRead;
            if (remaining <= 0)
                return totalRead;

            try
            {
                // Stopping when nothing is buffered keeps the call from blocking until the socket
                // timeout.
                if (inputStream.available() == 0)
                    return totalRead;

                totalRead += inputStream.read(buffer, totalRead, remaining);
            }
            catch (IOException ex)
            {
                // Bytes read before the failure are still reported.
                return totalRead;
            }
        }
    }

    /**
     * Builds a fresh socket, finds the device over UDP, and only after that step succeeds opens
     * the TCP connection. Every failure is rethrown as PrinterException.
     */
    @Override
    protected synchronized void connect()
    {
        try
        {
            // The first four characters of portName are dropped. A name shorter than four
            // characters makes substring throw, which is reported as PrinterException.
            host = portName.substring(4);
        }
        catch (IndexOutOfBoundsException ex)
        {
            throw sneakyThrow(new PrinterException(ex.getMessage()));
        }

        InetSocketAddress endpoint;
        try
        {
            endpoint = new InetSocketAddress(host, 9100);
            // Any earlier socket is closed, so a reconnect does not leave it open.
            if (socket != null)
                socket.close();
            socket = new Socket();
            socket.setSoTimeout(timeoutMillis);
            socket.setKeepAlive(keepAlive);
            socket.setTcpNoDelay(tcpNoDelay);
            socket.setReuseAddress(true);
            // Binding to an ephemeral local port before connecting makes getLocalPort valid, and
            // that port number is embedded in the UDP query below.
            socket.bind(null);
        }
        catch (IOException ex)
        {
            throw sneakyThrow(new PrinterException(ex.getMessage()));
        }

        // Query the device over UDP until it reports one of this host's addresses.
        byte[] statusReceived = new byte[512];
        // The port is placed in the query high byte first: port 50000 gives 0xC3, then 0x50.
        int localPort = socket.getLocalPort();
        byte[] statusSent = new byte[] {
                (byte)0x00, (byte)0x00, (byte)0x30, (byte)0x00, (byte)0x23, (byte)0x8C, (byte)0x00,
                (byte)0x05, (byte)0x31, (byte)(localPort / 0x100), (byte)(localPort % 0x100), (byte)0x00,
                (byte)0x0A
        }; //13
        // This deadline covers the whole discovery loop. At least one query is always sent, even
        // with a zero timeout.
        long limit = System.currentTimeMillis() + timeoutMillis;
        InetAddress toAddress;
        try
        {
            toAddress = InetAddress.getByName(host);
        }
        catch (UnknownHostException ex)
        {
            throw sneakyThrow(new PrinterException(ex.getMessage()));
        }

        DatagramPacket sendPacket = new DatagramPacket(statusSent, statusSent.length, toAddress, 9100);
        boolean canUseInterface = false;
        while (true)
        {
            DatagramSocket dSocket = null;
            try
            {
                // Each attempt binds a new socket to local port 9100, and the 100 ms receive
                // timeout keeps each attempt short. If that port is already in use, the whole
                // connect fails.
                dSocket = new DatagramSocket(9100);
                dSocket.setSoTimeout(100);
                dSocket.send(sendPacket);
            }
            catch (IOException ex)
            {
                if (dSocket != null)
                    dSocket.close();

                throw sneakyThrow(new PrinterException(ex.getMessage()));
            }

            DatagramPacket recPacket = new DatagramPacket(statusReceived, statusReceived.length);
            try
            {
                dSocket.receive(recPacket);
                byte[] targetLan = recPacket.getData();
                // Replies shorter than 23 bytes are ignored. For longer ones, bytes 8 to 11 are
                // compared with every local interface address.
                if (recPacket.getLength() >= 23)
                {
                    byte[] addr = new byte[4];
                    addr[0] = targetLan[8];
                    addr[1] = targetLan[9];
                    addr[2] = targetLan[10];
                    addr[3] = targetLan[11];

                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    while (interfaces.hasMoreElements())
                    {
                        NetworkInterface iFace = interfaces.nextElement();
                        Enumeration<InetAddress> localAddresses = iFace.getInetAddresses();
                        while (localAddresses.hasMoreElements())
                        {
                            InetAddress localAddress = localAddresses.nextElement();
                            // Only a 4-byte IPv4 address can equal addr; 16-byte IPv6 addresses
                            // never match.
                            if (Arrays.equals(addr, localAddress.getAddress()))
                            {
                                canUseInterface = true;
                                break;
                            }
                        }

                        if (canUseInterface == true)
                            break;
                    }
                }
            }
            catch (SocketTimeoutException ex)
            {
            }
            catch (IOException ex)
            {
                throw sneakyThrow(new PrinterException(ex.getMessage()));
            }
            finally
            {
                // Closed on every path, including a match, so the next attempt can bind port 9100
                // again.
                dSocket.close();
            }

            if (canUseInterface == true)
                break;

            Random random = new Random();
            try
            {
                // Waits a random 300 to 599 ms between attempts.
                Thread.sleep(random.nextInt(300) + 300);
            }
            catch (InterruptedException ex) { }

            // The deadline is checked only after the sleep, so the loop can run past the timeout
            // by up to one receive wait plus one sleep.
            if (limit <= System.currentTimeMillis())
                break;
        }

        // If no reply matched before the deadline, the device is reported as busy.
        if (canUseInterface == false)
            throw sneakyThrow(new PrinterException("Device is busy."));

        try
        {
            // Connects with the same timeout used for reads; the streams are wrapped only after
            // the connection succeeds.
            socket.connect(endpoint, timeoutMillis);
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
        }
        catch (UnknownHostException ex)
        {
            throw sneakyThrow(new PrinterException("Cannot connect to printer."));
        }
        catch (IOException ex)
        {
            throw sneakyThrow(new PrinterException("Printer might be power off."));
        }

        // Cleared after a successful connect.
        lastMessage = "";
    }

    /**
     * Confirms the printer is online, requests a print-end counter and waits for the reply frame,
     * then polls until the counter reads zero. Between polls it checks that the printer stays
     * online. A byte in the reply may set printEndTimeout for waitForPrintEndCounter.
     */
    @Override
    public synchronized PrinterStatus waitForPrintEnd() throws PrinterException
    {
        PrinterStatus status = getStatus();
        if (status.offline == true)
            throw new PrinterException("Failed because printer is offline.");

        // Send print end counter request
        byte[] data = {};
        try
        {
            writePort(data, 0, 0x16);
        }
        catch (PrinterException ex)
        {
            throw new PrinterException(ex.getMessage());
        }

        // Wait for print end response
        int timeout = (this.timeoutMillis > 10000) ? this.timeoutMillis : 10000;
        long timeLimit = System.currentTimeMillis();

        byte[] rawData = new byte[512];
        int receivedSize = 0;
        int searchSize;
        int position;
        boolean counterCollected = false;
        try
        {
            receivedSize = searchSize = position = 0;
            while (true)
            {
                // Only bytes already buffered are read, and they are appended after those
                // collected earlier.
                if (inputStream.available() > 0)
                {
                    int readSize = inputStream.read(rawData, receivedSize, rawData.length - receivedSize);
                    receivedSize += readSize;
                    searchSize += readSize;
                }

                // searchSize counts unscanned bytes from position; seven are needed so that
                // position+6 lies within received data. The byte at position+4 is not matched
                // because it is the value read below.
                while (searchSize >= 7)
                {
                    if (rawData[position] == 0x1B && rawData[position + 1] == 0x23 && rawData[position + 2] == 0x2C &&
                            rawData[position + 3] == 0x31 && rawData[position + 5] == 0x0A && rawData[position + 6] == 0x00)
                    {
                        counterCollected = true;
                        break;
                    }
                    else
                    {
                        position++;
                        searchSize--;
                    }
                }

                if (counterCollected == true)
                    break;

                // Elapsed time since the request is compared with the timeout. The internal
                // TimeoutException is converted to PrinterException below.
                if ((System.currentTimeMillis() - timeLimit) > timeout)
                    throw new TimeoutException("There was no response of the device within the timeout period.");

                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ex) { }
            }
        }
        catch (IOException ex)
        {
            throw new PrinterException(ex.getMessage());
        }
        catch (TimeoutException ex)
        {
            throw new PrinterException(ex.getMessage());
        }

        byte[] seconds = new byte[1];
        // The byte between the matched fixed bytes is handed to StatusParser.counterTimeout.
        seconds[0] = rawData[position + 4];
        int replyTimeout = StatusParser.counterTimeout(seconds, timeoutMillis);
        // A zero result leaves printEndTimeout unchanged.
        if (replyTimeout != 0)
            printEndTimeout = replyTimeout;

        byte[] sendBuf = {};
        writePort(sendBuf, 0, 0x16);

        // Wait for zero counter response
        timeLimit = System.currentTimeMillis();
        rawData = new byte[512];
        data = new byte[]{};
        // Each round reads any reply. A reply of at least 8 bytes with a nonzero counter triggers
        // another write; a zero counter triggers one final write and ends the loop.
        do
        {
            int readSize = readResponse(rawData, 0, rawData.length);
            if (readSize >= 8)
            {
                if (StatusParser.readCounter(rawData) == 0)
                {
                    byte[] dummy = {};
                    writePort(dummy, 0, 6);
                    break;
                }
                else
                {
                    writePort(data, 0, 6);
                }
            }

            // Status is refreshed every round, so going offline ends the wait with an error. The
            // last status read is what the method returns.
            status = getStatus();
            if (status.offline == true)
                throw new PrinterException("Failed because printer is offline before Print End counter is zero.");

            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }

            // The clock restarted at the second request, so each of the two waits can take the
            // full timeout.
            if ((System.currentTimeMillis() - timeLimit) > timeout)
                throw new PrinterException("There was no response of the printer within the timeout period.");
        }
        while (true);

        return status;
    }

    /**
     * Writes a request, then polls the TCP replies until a counter frame's flag byte equals 1,
     * skipping other frames found in the data.
     */
    @Override
    public PrinterStatus waitForPrintEndCounter() throws PrinterException
    {
        byte[] dummy = {};
        writePort(dummy, 0, 0x12);

        byte[] rawData = new byte[512];
        int readSize = 0;

        byte[] temp = {};

        // Uses the printEndTimeout set by waitForPrintEnd when it exceeds 10 seconds, and 10
        // seconds otherwise.
        int timeout = (printEndTimeout > 10000) ? printEndTimeout : 10000;
        long timeLimit = System.currentTimeMillis();
        do
        {
            PrinterStatus status = getStatus();
            if (status.offline == true)
                throw new PrinterException("Failed because printer is offline before Print End counter is updated.");

            readSize = readResponse(rawData, 0, rawData.length);
            int index = 0;
            // At least 8 unscanned bytes are required because each pattern reads up to index+7.
            while (readSize >= 8)
            {
                // A byte matching these bit masks starts a block that is skipped, with the length
                // taken from its bits. For 0x23, (0x20>>2)+(0x02>>1) = 8+1, so 9 bytes are
                // skipped.
                if ((rawData[index] & 0x91) == 0x01 && (rawData[index] & 0x2E) != 0 && (rawData[index + 1] & 0x91) == 0x80 &&
                        (rawData[index + 2] & 0x91) == 0x00 && (rawData[index + 3] & 0x91) == 0x00 &&
                        (rawData[index + 4] & 0x91) == 0x00 && (rawData[index + 5] & 0x91) == 0x00 &&
                        (rawData[index + 6] & 0x91) == 0x00)
                {
                    int shift = ((rawData[index] & 0x20) >> 2) + ((rawData[index] & 0x0E) >> 1);
                    index += shift;
                    readSize -= shift;
                }
                else if (rawData[index] == 0x1B && rawData[index + 1] == 0x1D && rawData[index + 2] == 0x03 &&
                        rawData[index + 3] == 0x00 && rawData[index + 4] == 0x00 && rawData[index + 5] == 0x00 &&
                        rawData[index + 7] == 0x00)
                {
                    // index now points at the byte between the fixed bytes; a value of 1 ends the
                    // wait with the status read this round.
                    index += 6;
                    if (rawData[index] == 0x01)
                    {
                        return status;
                    }
                    // Any other value sends another request and stops scanning this batch until
                    // the next round.
                    writePort(temp, 0, 6);
                    break;
                }
                else
                {
                    index++;
                    readSize--;
                }
            }
            try
            {
                // Polls every 200 ms, twice the interval used in waitForPrintEnd.
                Thread.sleep(200);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }

            if ((System.currentTimeMillis() - timeLimit) > timeout)
                throw new PrinterException("There was no response of the printer within the timeout period.");
        }
        while (true);
    }

    /**
     * Connects if needed, then sends a UDP status request and retries with random pauses until a
     * reply holds the expected header. Nine status bytes from that reply are parsed and returned;
     * with no such reply by the deadline, it throws.
     */
    @Override
    public synchronized PrinterStatus getStatus() throws PrinterException
    {
        PrinterStatus status = new PrinterStatus();

        // Reconnecting here also sets host, which the lookup below needs.
        if (socket.isConnected() == false)
            connect();

        byte[] statusReceived = new byte[512];
        byte[] statusSent = {};

        byte[] headCode = {};
        byte[] recvCode = new byte[7];

        // Deadline for the retry loop; at least one request is always sent.
        long timeLimit = System.currentTimeMillis() + timeoutMillis;
        InetAddress address;
        try
        {
            address = InetAddress.getByName(host);
        }
        catch (UnknownHostException ex)
        {
            throw new PrinterException(ex.getMessage());
        }

        DatagramPacket sendPacket = new DatagramPacket(statusSent, 13, address, 9100);
        while (true)
        {
            DatagramSocket dSocket = null;
            try
            {
                dSocket = new DatagramSocket(9100);
                dSocket.setSoTimeout(100);
                dSocket.send(sendPacket);
            }
            catch (IOException ex)
            {
                if (dSocket != null)
                    dSocket.close();

                throw new PrinterException(ex.getMessage());
            }

            DatagramPacket recPacket = new DatagramPacket(statusReceived, statusReceived.length);
            try
            {
                dSocket.receive(recPacket);

                byte[] targetPrinter = recPacket.getData();
                // p moves up from 0 while i counts down from the buffer length to 23, so p ends at
                // length minus 23. With 512 bytes the last p is 489, and p+14+9 reaches exactly
                // 512, which keeps both copies in bounds.
                for (int i = targetPrinter.length, p = 0; i >= 23; i--, p++)
                {
                    System.arraycopy(targetPrinter, p, recvCode, 0, recvCode.length);
                    if (Arrays.equals(recvCode, headCode))
                    {
                        // The status bytes start 14 bytes after the header match.
                        System.arraycopy(targetPrinter, (p + 14), status.raw, 0, 9);
                        status.rawLength = 9;
                        StatusParser.parse(status);
                        // The clone is cached in lastStatus, and that same clone is returned.
                        this.lastStatus = (PrinterStatus)status.clone();
                        return this.lastStatus;
                    }
                }
            }
            catch (SocketTimeoutException ex)
            {
            }
            catch (IOException ex)
            {
                throw new PrinterException(ex.getMessage());
            }
            finally
            {
                // Closed on every path, so the next attempt can bind port 9100 again.
                dSocket.close();
            }

            Random random = new Random();
            try
            {
                Thread.sleep(random.nextInt(300) + 300);
            }
            catch (InterruptedException ex)
            {
                // Nothing to do here.
            }

            // Checked after the sleep, as in connect, so the last attempt may end past the
            // deadline.
            if (timeLimit <= System.currentTimeMillis())
                break;
        }

        // Reached only after the deadline passes without a matching reply.
        throw new PrinterException("Couldn't get printer status because device is busy.");
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Generics are erased, so the cast checks nothing and the original checked exception is
        // thrown. The RuntimeException return type only lets callers write throw sneakyThrow(...),
        // so the compiler sees that path end.
        throw (T) thrown;
    }
}
