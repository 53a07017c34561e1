/*
 * Checks that ViewerItem.validate, with directory use switched on, passes or fails depending on
 * whether the input path names an existing file.
 */
package org.jpedal.examples.viewer.objects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewerItemTest {

    @Test
    void validatePassesAnExistingInputFileAndFailsAMissingOne(@TempDir Path dir) throws Exception {
        final ViewerItem item = new ViewerItem();
        item.setUseDirectory(true);
        // Files.createFile creates the file on disk, so the first validate sees a real input,
        // while the second path is never created.
        item.setInputPath(Files.createFile(dir.resolve("in.pdf")).toString());
        assertTrue(item.validate());
        item.setInputPath(dir.resolve("missing.pdf").toString());
        assertFalse(item.validate());
    }
}
