/*
 * Helpers for a list of byte arrays: an append that skips null, the summed length, and a join of
 * every entry into one array in list order.
 */
package printer.command;

import java.util.List;

class ByteListUtil
{
    static void addIfNotNull(List<byte[]> list, byte[] value)
    {
        if (value == null)
        {
            return;
        }
        list.add(value);
    }

    static int totalLength(List<byte[]> chunks) {
        int count = 0;
        for (byte[] chunk : chunks) {
            count += chunk.length;
        }
        return count;
    }

    static byte[] concatenate(List<byte[]> chunks) {
        // The result is sized up front from the summed lengths. For chunks {1,2} and {3} the
        // result is {1,2,3}, and zero-length chunks add nothing.
        byte[] result = new byte[totalLength(chunks)];
        int pos = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, pos, chunk.length);
            pos += chunk.length;
        }
        return result;
    }
}
