/*
 * Declares what a transport connection offers: opening with a timeout, closing, writing, several
 * styles of reading, draining, and matching against an interface type and identifier.
 */
package app.lan;

import android.util.Range;

import com.starmicronics.stario10.InterfaceType;

import java.util.List;

public interface Connection {

    void close();
    List<Byte> read(int size);
    List<Byte> readAvailable(int limit);
    boolean isOpen();
    void drain();
    void open(int timeout);
    void write(List<Byte> data, int timeout);
    List<Byte> readWithTimeout(int size, int timeout);
    List<Byte> readRange(Range<Integer> range);
    InterfaceType getInterfaceType();
    boolean matchesInterface(InterfaceType interfaceType, String identifier);
}
