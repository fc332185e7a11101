/*
 * Form-feed writers: writeReset and writeNoOp append nothing, while writeEmptyFeed appends a
 * single empty chunk.
 */
package printer.command;

import java.util.List;

class FeedCommands {
    static void writeReset(List<byte[]> dest) {
    }

    static void writeNoOp(List<byte[]> dest) {
    }

    static void writeEmptyFeed(List<byte[]> dest) {
        dest.add(new byte[]{});
    }
}
