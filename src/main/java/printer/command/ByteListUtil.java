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
}
