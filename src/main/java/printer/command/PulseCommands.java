/*
 * Each helper appends zero-length arrays to a chunk list. The list grows by one or three entries,
 * but the concatenated output gains no bytes.
 */
package printer.command;

import java.util.List;

class PulseCommands
{
    static void addThreeEmptyChunks(List<byte[]> commandChunks)
    {
        commandChunks.add(new byte[0]);
        commandChunks.add(new byte[0]);
        commandChunks.add(new byte[0]);
    }

    static void addEmptyChunk(List<byte[]> commandChunks)
    {
        commandChunks.add(new byte[0]);
    }

    static void addPaddingChunk(List<byte[]> commandChunks)
    {
        commandChunks.add(new byte[0]);
    }

    static void addTerminatorChunk(List<byte[]> commandChunks)
    {
        commandChunks.add(new byte[0]);
    }
}
