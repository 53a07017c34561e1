/*
 * Checks pixel memory against the tracker from PixelMemoryTracker.getMemory(), which every test
 * here uses. Allocation, cloning and disposal change its in-use count and fire change events, a
 * high watermark fires its own event, and an allocation made from inside another allocation's
 * event is reported after it. Because the tracker is shared, listeners are removed and the
 * watermark is restored in finally blocks.
 */
package com.ixleza.imaging.memory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PixelMemoryTest {

    @Test
    void allocatedMemoryKeepsWrittenRowsAndIsTracked() {
        List<MemoryUseEvent> changes = new ArrayList<MemoryUseEvent>();
        MemoryUseEventListener listener = changes::add;
        PixelMemoryTracker tracker = PixelMemoryTracker.getMemory();
        tracker.addMemoryInUseChanged(listener);
        long before = tracker.getMemoryInUse();
        PixelMemory memory;
        // The listener is removed right after allocating, so exactly the one 24-byte event (3 rows
        // of 8 bytes) is caught.
        try {
            memory = PixelMemoryFactory.getFactory().allocate(new PixelMemoryFactoryParameters(3, 8));
        } finally {
            tracker.removeMemoryInUseChanged(listener);
        }
        assertTrue(memory instanceof ArrayPixelMemory);
        assertEquals(before + 24, tracker.getMemoryInUse());
        assertEquals(1, changes.size());
        assertEquals(24, changes.get(0).getChange());

        // Holding an accessor locks the memory; scanlines are handed out in order from row 0, and
        // row y gets 10 * y + x.
        PixelAccessor writer = memory.acquirePixelAccessor();
        assertTrue(memory.getIsLocked());
        for (int y = 0; y < 3; y++) {
            byte[] row = writer.acquireNextScanline();
            for (int x = 0; x < 8; x++)
                row[x] = (byte) (10 * y + x);
        }
        writer.release();
        assertFalse(memory.getIsLocked());

        PixelAccessor reader = memory.acquirePixelAccessor();
        assertArrayEquals(new byte[] { 20, 21, 22, 23, 24, 25, 26, 27 }, reader.getReadOnlyScanline(2));
        // The clone holds its own 24 bytes: after the original is disposed the count is still
        // before + 24, and disposing the clone brings it back to before with a change of -24.
        PixelMemory copy = (PixelMemory) memory.clone();
        memory.dispose();
        assertTrue(memory.getIsDisposed());
        assertEquals(before + 24, tracker.getMemoryInUse());
        assertThrows(PixelMemoryException.class, memory::acquirePixelAccessor);

        PixelAccessor copyReader = copy.acquirePixelAccessor();
        // Row 1, byte 2 is 10 * 1 + 2 = 12, written before the clone was made.
        assertEquals(12, copyReader.getReadOnlyScanline(1)[2]);
        tracker.addMemoryInUseChanged(listener);
        try {
            copy.dispose();
        } finally {
            tracker.removeMemoryInUseChanged(listener);
        }
        assertEquals(before, tracker.getMemoryInUse());
        assertEquals(-24, changes.get(changes.size() - 1).getChange());
    }

    @Test
    void exceedingTheHighWatermarkIsReported() {
        PixelMemoryTracker tracker = PixelMemoryTracker.getMemory();
        long oldMark = tracker.getHighWatermark();
        List<MemoryUseEvent> exceeded = new ArrayList<MemoryUseEvent>();
        MemoryUseEventListener listener = exceeded::add;
        // Each ArrayPixelMemory(2, 40) takes 80 bytes: the first stays under the mark of in-use +
        // 100, and the second brings in-use to + 160 and fires one event.
        tracker.setHighWatermark(tracker.getMemoryInUse() + 100);
        tracker.addFireExceededHighWatermarkListener(listener);
        try {
            PixelMemory small = new ArrayPixelMemory(2, 40);
            assertTrue(exceeded.isEmpty());
            PixelMemory large = new ArrayPixelMemory(2, 40);
            assertEquals(1, exceeded.size());
            assertTrue(exceeded.get(0).getMemoryInUse() >= exceeded.get(0).getHighWatermark());
            small.dispose();
            large.dispose();
        } finally {
            tracker.removeFireExceededHighWatermarkListener(listener);
            tracker.setHighWatermark(oldMark);
        }
        // A watermark of 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> tracker.setHighWatermark(0));
    }

    @Test
    void anAllocationDuringAnotherOnesEventsIsReportedOnce() throws InterruptedException {
        PixelMemoryTracker tracker = PixelMemoryTracker.getMemory();
        // Synchronized, because both threads add to the list.
        List<Long> changes = Collections.synchronizedList(new ArrayList<Long>());
        Object first = new Object();
        Object second = new Object();
        Thread other = new Thread(() -> tracker.memoryAllocated(second, 20));
        MemoryUseEventListener listener = event -> {
            changes.add(event.getChange());
            // Only the first event starts the other thread, since a thread can be started only
            // once.
            if (changes.size() == 1) {
                other.start();
                try {
                    // The wait is bounded, so the listener returns even if the other thread's
                    // event is held back until this one ends; the test's own join waits for that
                    // thread afterwards.
                    other.join(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        tracker.addMemoryInUseChanged(listener);
        try {
            tracker.memoryAllocated(first, 10);
            other.join();
        } finally {
            tracker.removeMemoryInUseChanged(listener);
            tracker.memoryFreed(first);
            tracker.memoryFreed(second);
        }
        // Each allocation is expected to be reported exactly once, 10 then 20.
        assertEquals(Arrays.asList(10L, 20L), changes);
    }
}
