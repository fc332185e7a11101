/*
 * A bounded list buffer in which head marks where unread items start. Appends past capacity drop
 * items from the front through advance, which shifts head to match. lock serializes whole
 * modifying operations, including take's copy followed by its removal. dataLock guards each access
 * to the list, so peek waits only on dataLock. Modifiers take lock before dataLock, which keeps
 * the lock order the same everywhere.
 */
package app.util;

import android.util.Range;

import galsario.util.PrinterUtilsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class SlidingBuffer<T> {
    public final Object dataLock;
    // Offset of the first item returned by peek
    public int head;
    public int capacity;
    public final List<T> items;
    public final Object lock;

    public SlidingBuffer(int capacity) {
        this.capacity = capacity;
        this.lock = new Object();
        this.dataLock = new Object();
        this.items = new ArrayList<>();
    }

    public SlidingBuffer(int capacity, int defaults) {
        // Bit 0 of defaults selects the default capacity
        this((defaults & 1) != 0 ? 65535 : capacity);
    }

    public final void add(T t) {
        addAll(CollectionsKt.listOf(t));
    }

    public final int available() {
        return this.items.size() - this.head;
    }

    public final void clear() {
        synchronized (this.lock) {
            synchronized (this.dataLock) {
                this.items.clear();
                this.head = 0;
            }
        }
    }

    /**
     * Returns at most count items starting at head. With 10 items, head 4 and count 10, available
     * is 6, so items 4 to 9 come back as a new slice.
     */
    public final Collection<T> peek(int count) {
        List<T> list;
        synchronized (this.dataLock) {
            int available = available();
            if (available >= count) {
                available = count;
            }
            if (available == 0) {
                list = CollectionsKt.emptyList();
            } else {
                list = CollectionsKt.slice(this.items, RangesKt.until(this.head, this.head + available));
            }
        }
        return list;
    }

    public final Collection<T> peekAll() {
        return peek(this.items.size());
    }

    /**
     * Bounds are offsets from head: with head 4, the range 0..2 becomes 4..6 on the list. head
     * itself is left unchanged.
     */
    public final void removeRange(Range<Integer> range) {
        synchronized (this.lock) {
            synchronized (this.dataLock) {
                int head = this.head;
                PrinterUtilsKt.removeRange(this.items, head + range.getLower(), head + range.getUpper());
            }
        }
    }

    /**
     * Indexes a copy of the unread items, so bounds are relative to head. subList excludes the
     * upper bound, so the range [1, 3) yields the second and third unread items.
     */
    public final Collection<T> subRange(Range<Integer> range) {
        List<T> copy = CollectionsKt.toList(peekAll());
        return copy.subList(range.getLower(), range.getUpper());
    }

    public final Collection<T> take(Range<Integer> range) {
        // Copies first, then removes the same range; lock keeps an add from moving the items
        // between the two steps.
        synchronized (this.lock) {
            Collection<T> subRange = subRange(range);
            removeRange(range);
            return subRange;
        }
    }

    /**
     * Overflow is dropped from the front before the append. With capacity 5, 4 stored and 3 added,
     * advance is asked for the range 0 to 2.
     */
    public final void addAll(Collection<? extends T> values) {
        synchronized (this.lock) {
            if (this.capacity < this.items.size() + values.size()) {
                advance(new Range<>(0, (this.items.size() + values.size()) - this.capacity));
            }
            synchronized (this.dataLock) {
                this.items.addAll(values);
            }
        }
    }

    /**
     * If head falls inside [lower, upper), head moves to lower. If the range lies wholly before
     * head, head moves back by the range's length. A range after head leaves head unchanged. For
     * example, head 6 with range 0..2 becomes 4, and head 1 with the same range becomes 0.
     */
    public final void advance(Range<Integer> range) {
        synchronized (this.lock) {
            synchronized (this.dataLock) {
                int lower = range.getLower();
                int upper = range.getUpper();
                PrinterUtilsKt.removeRange(this.items, lower, upper);
                int head = this.head;
                int newHead = 0;
                if (lower > head || upper <= head) {
                    if (upper - 1 < head) {
                        newHead = head - (upper - lower);
                    } else {
                        return;
                    }
                } else {
                    newHead = lower;
                }
                this.head = newHead;
            }
        }
    }
}
