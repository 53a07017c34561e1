/*
 * Checks that a sample array from JpegCommon.CreateSamplesArray reports an out-of-range access
 * through its decompressor's error handler. It also checks that jpeg_abort clears the saved marker
 * list and returns the decompressor to its start state.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.lib.imaging.codec.libjpeg.JpegErrorHandler;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class JpegCommonTest {
    @Test
    void readingPastTheSampleRowsExitsThroughTheErrorHandlerAndAbortDropsTheMarkers() {
        final List<Integer> errors = new ArrayList<Integer>();
        // The handler records each error code and returns, so the test can inspect the code.
        jpeg_decompress_struct decompressor = new jpeg_decompress_struct(new JpegErrorHandler() {
            public void errorExit(int messageCode, Object[] parameters) {
                errors.add(messageCode);
            }

            public void emitMessage(int level, int messageCode, Object[] parameters) {
            }
        });
        // Four samples per row and two rows, so valid rows are 0 and 1.
        SampleArray samples = JpegCommon.CreateSamplesArray(4, 2);
        samples.setErrorProcessor(decompressor);
        // Access(0, 2) starts at row 0, so index [1] is row 1, which Access(1, 1) returns at index
        // [0].
        samples.Access(0, 2)[1][3] = 7;
        assertEquals(7, samples.Access(1, 1)[0][3]);
        // Rows 1 and 2 are requested, but row 2 does not exist. The error handler records
        // JERR_BAD_VIRTUAL_ACCESS and then IllegalStateException is thrown.
        assertThrows(IllegalStateException.class, () -> samples.Access(1, 2));
        assertEquals(JpegMessageCode.JERR_BAD_VIRTUAL_ACCESS.value(), (int) errors.get(0));

        // A non-null list is set first, so the reset to null by jpeg_abort can be seen.
        decompressor.m_marker_list = new ArrayList<Object>();
        decompressor.jpeg_abort();
        assertNull(decompressor.m_marker_list);
        // After the abort the decompressor is back in DSTATE_START.
        assertEquals(jpeg_common_struct.JpegState.DSTATE_START, decompressor.m_global_state);
    }
}
