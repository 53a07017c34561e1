/*
 * Checks the events an OcrLineCollection sends to its listeners when lines are added one at a
 * time, added together and removed. Each test collects the events in a list and then checks the
 * action, the index and the old or new line of particular events.
 */
package com.ixleza.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixleza.ocr.events.OcrPageElementEvent;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class OcrLineCollectionTest {
    @Test
    void tellsListenersWhereLinesWereInsertedAndRemoved() {
        OcrLineCollection lines = new OcrLineCollection();
        List<OcrPageElementEvent> events = new ArrayList<OcrPageElementEvent>();
        // The events::add listener keeps every event in the order it arrives, so index 1 is the
        // second change.
        lines.addOcrPageElementEventListener(events::add);
        OcrLine first = new OcrLine(new Rectangle(0, 0, 10, 5));
        OcrLine second = new OcrLine(new Rectangle(0, 6, 10, 5));

        lines.add(first);
        lines.add(second);
        lines.remove(first);

        // Two inserts and one remove give three events, and the second insert lands at index 1,
        // after first.
        assertEquals(3, events.size());
        assertEquals(OcrPageElementAction.INSERT, events.get(1).getAction());
        assertEquals(1, events.get(1).getLocation());
        assertSame(second, events.get(1).getNewValue());
        assertEquals(OcrPageElementAction.REMOVE, events.get(2).getAction());
        // Removing first from index 0 reports location 0 and moves second down to index 0.
        assertEquals(0, events.get(2).getLocation());
        assertSame(first, events.get(2).getOldValue());
        assertSame(second, lines.get(0));
    }

    @Test
    void tellsListenersOfEachLineAddedTogether() {
        OcrLineCollection lines = new OcrLineCollection();
        List<OcrPageElementEvent> events = new ArrayList<OcrPageElementEvent>();
        lines.addOcrPageElementEventListener(events::add);
        OcrLine first = new OcrLine(new Rectangle(0, 0, 10, 5));
        OcrLine second = new OcrLine(new Rectangle(0, 6, 10, 5));

        // addAll must raise one insert event per line, with locations counting up from 0, so the
        // second line reports 1.
        lines.addAll(Arrays.asList(first, second));

        assertEquals(2, events.size());
        assertEquals(1, events.get(1).getLocation());
        assertSame(second, events.get(1).getNewValue());
    }
}
