/*
 * Repair step that reloads an image through RepairedImage.load, using the input and output names,
 * the options and the first supplied stream. The result goes back through the first slot of a
 * results array shared with the creator. The arrays act as holders, so the caller sees the outcome
 * after task returns. An IOException from loading is reported through PdfErrors with a message
 * from the static string table and does not propagate.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

final class StreamRepair extends ReparationMechanism<RepairedImage, RepairSession>
    {
    /**
     * Only index 0 is written, and the caller reads the loaded image from there.
     */
    final RepairedImage[] results;
    final String inputName;
    final String outputName;
    final RepairOptions options;
    final ImageInputStream[] streams;

    StreamRepair(RepairedImage[] results, String inputName, String outputName, RepairOptions options, ImageInputStream[] streams)
        {
        this.results = results;
        this.inputName = inputName;
        this.outputName = outputName;
        this.options = options;
        this.streams = streams;
        }

    private static final String strings;

    static
        {
        char[] chars = "".toCharArray();
        int pos = 0;
        do
            {
            int key;
            switch (pos % 5)
                {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 123;
                    break;
                }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
            } while (pos < chars.length);
        strings = new String(chars).intern();
        }

    @Override
    public void task(
            Problem<RepairedImage, RepairSession> problem,
            RepairSession session)
        {
        // A fresh holder is passed to load on each call, and nothing here reads it afterward.
        AtomicReference target = new AtomicReference();
        
        try
            {
            results[0] = RepairedImage.load(inputName, outputName, this.options, streams[0], target);
            }
        catch (IOException e)
            {
            // When loading fails, results[0] keeps whatever value it held before.
            PdfErrors.exception(strings, e);
            }            
        }
    }
