/*
 * Stress test for SlidingBuffer: one thread appends while the test thread peeks. It passes only if
 * no peek throws while the writes are running.
 */
package app.util;

import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The receive buffer every port fills on its receive thread and reads on the caller's thread.
@RunWith(RobolectricTestRunner.class)
public class SlidingBufferTest {
    @Test public void bytesAddedByTheReceiveThreadCanBePeekedMeanwhile() throws Exception {
        // 200000 writes of 4 bytes add 800000 bytes, below the 1000000 capacity, so only
        // concurrent access is being tested. Each byte is (byte) i, so the values wrap around.
        SlidingBuffer<Byte> buffer = new SlidingBuffer<>(1000000);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread receiver = new Thread(() -> {
            for (int i = 0; i < 200000; i++) {
                buffer.addAll(Collections.nCopies(4, (byte) i));
            }
        });
        receiver.start();
        // The loop keeps peeking as long as the receiver runs. The first throwable ends the loop
        // and is recorded.
        try {
            while (receiver.isAlive()) {
                buffer.peek(4096);
            }
        } catch (Throwable thrown) {
            failure.set(thrown);
        }
        // Joining first ensures the receiver has finished before the result is checked, so the
        // test never leaves the thread running.
        receiver.join();
        assertNull(failure.get());
    }
}
