/*
 * Checks WatchFolder in two ways. The first runs its public main on a background thread against
 * two temporary folders, drops a file into the input folder and checks that main is still running.
 * The second builds WatchFolder and its inner Converter through reflection and calls
 * hasFileFinishedCopying directly. It fakes the passing of time by moving the timeOfLastSizeChange
 * field back, so no test has to wait 30 s.
 */
package org.jpedal.examples.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatchFolderTest {

    @Test
    void mainStartsWatchingTheInputFolder(@TempDir Path in, @TempDir Path out) throws Exception {
        Method main = WatchFolder.class.getDeclaredMethod("main", String[].class);
        assertTrue(Modifier.isPublic(main.getModifiers()));
        Thread watcher = new Thread(() -> WatchFolder.main(new String[]{in.toString(), out.toString()}));
        // A daemon thread, so a watch loop that never returns does not keep the JVM alive after
        // the tests end.
        watcher.setDaemon(true);
        watcher.start();
        // The first pause lets the watcher register the folder before the file appears, and the
        // second lets it see the file before the liveness check.
        Thread.sleep(500);
        Files.write(in.resolve("a.pdf"), new byte[]{1, 2, 3});
        Thread.sleep(500);
        // still blocked in its watch loop, not exited
        assertTrue(watcher.isAlive());
    }

    @Test
    void aFileCountsAsArrivedOnlyOnceItsSizeHasHeldForThirtySeconds(@TempDir Path in, @TempDir Path out) throws Exception {
        Constructor<WatchFolder> ctor = WatchFolder.class.getDeclaredConstructor(File.class, File.class);
        ctor.setAccessible(true);
        WatchFolder folder = ctor.newInstance(in.toFile(), out.toFile());
        Class<?> converterClass = Class.forName(WatchFolder.class.getName() + "$Converter");
        // The Converter constructor takes the WatchFolder it works for, so the instance built
        // above is passed in.
        Constructor<?> cc = converterClass.getDeclaredConstructor(WatchFolder.class);
        cc.setAccessible(true);
        Object converter = cc.newInstance(folder);
        Method finished = converterClass.getDeclaredMethod("hasFileFinishedCopying", File.class);
        finished.setAccessible(true);
        Field changed = converterClass.getDeclaredField("timeOfLastSizeChange");
        changed.setAccessible(true);

        File file = Files.write(in.resolve("b.pdf"), new byte[]{1, 2, 3}).toFile();
        assertFalse((Boolean) finished.invoke(converter, file)); // size just seen for the first time
        assertFalse((Boolean) finished.invoke(converter, file)); // unchanged, but not for 30 s yet
        // Setting the last size change to 31000 ms before now makes the unchanged 3-byte size look
        // settled for longer than the 30 s the check needs.
        changed.setLong(converter, System.currentTimeMillis() - 31000L);
        assertTrue((Boolean) finished.invoke(converter, file));
        // Growing the file from 3 to 4 bytes is a size change, so the check reports the copy as
        // unfinished again.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        assertFalse((Boolean) finished.invoke(converter, file)); // grew again
    }
}
