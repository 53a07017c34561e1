/*
 * Runs the same steps on DirtyTrackingList and TrackedList: add two items, clear the dirty flag,
 * keep one item, then lock the list and try to keep none.
 */
package com.ixleza.pdfdoc.generating.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * retainAll is a change like any other: it marks the list dirty and is refused on a read-only list,
 * in DirtyTrackingList and its copy TrackedList.
 */
class DirtyTrackingListTest {
    @Test
    void retainAllMarksDirtyAndIsRefusedWhenReadOnly() throws Exception {
        DirtyTrackingList<String> list = new DirtyTrackingList<String>();
        list.add("a");
        list.add("b");
        // Clearing the flag after the adds means only the retainAll call below can set it again.
        list.setIsDirty(false);
        list.retainAll(Arrays.asList("a"));
        assertTrue(list.getIsDirty());
        list.setIsReadOnly(true);
        assertThrows(Exception.class, () -> list.retainAll(Collections.emptyList()));
        // Retaining nothing would empty the list, so a size that stays at 1 shows the refused call
        // changed nothing.
        assertEquals(1, list.size());

        TrackedList<String> tracked = new TrackedList<String>();
        tracked.add("a");
        tracked.add("b");
        tracked.setIsDirty(false);
        tracked.retainAll(Arrays.asList("a"));
        assertTrue(tracked.getIsDirty());
        tracked.setIsReadOnly(true);
        assertThrows(Exception.class, () -> tracked.retainAll(Collections.emptyList()));
        assertEquals(1, tracked.size());
    }
}
