package printer.command;

import java.util.List;

class ByteListUtil2 {
    static int totalLength(List<byte[]> chunks) {
        int count = 0;
        for (byte[] chunk : chunks) {
            count += chunk.length;
        }
        return count;
    }

    static byte[] concatenate(List<byte[]> chunks) {
        byte[] result = new byte[totalLength(chunks)];
        int pos = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, pos, chunk.length);
            pos += chunk.length;
        }
        return result;
    }
}
