/*
 * Repair step that reloads a document: task calls PdfDocument.load with the stored names, the
 * options and the first stream, and puts the loaded document in results[0]. The arrays act as
 * slots shared with whoever built the task, so the caller reads the outcome from results after the
 * task runs. An IOException from loading is passed to PdfExceptions.exception with the logTag
 * text, and results[0] then keeps its earlier value.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

final class StreamRepairTask extends ReparationMechanism<PdfDocument, PdfRepairContext> {
    final PdfDocument[] results;
    final String inputName, secondaryName;
    final RepairOptions options;
    final ImageInputStream[] streams;

    StreamRepairTask(final PdfDocument[] results, final String inputName,
            final String secondaryName, final RepairOptions options, final ImageInputStream[] stream) {
        this.results = results;
        this.inputName = inputName;
        this.secondaryName = secondaryName;
        this.options = options;
        this.streams = stream;
    }

    @Override
    public void task(final Problem<PdfDocument, PdfRepairContext> problem, final PdfRepairContext context) {
        AtomicReference ref = new AtomicReference();
        try {
            // Only index 0 of streams and results is used, so each array needs at least one
            // element.
            results[0] = PdfDocument.load(inputName, secondaryName, options,
                    streams[0], ref);
        }
        catch(IOException ioex) {
            PdfExceptions.exception(logTag, ioex);
        }
    }

    private static final String logTag;
    static {
        String tempString = "";
        // unpacking: each char is XOR-ed with a repeating five-value key
        char[] chars = tempString.toCharArray();
        int localI = 0;
        do {
            chars[localI] = (char) (chars[localI] ^ switch (localI % 5) {
                case 0 -> 43;
                case 1 -> 19;
                case 2 -> 122;
                case 3 -> 119;
                default -> 30;
            });
            localI++;
        } while (localI < chars.length);
        logTag = new String(chars).intern();
        // end unpacking.
    }
}
