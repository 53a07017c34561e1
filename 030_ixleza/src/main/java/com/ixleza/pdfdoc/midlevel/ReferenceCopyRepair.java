/*
 * Repair step that writes a name value into the problem's source dictionary and then records that
 * same value in a second holder. The creator supplies both AtomicReferences. A caller that keeps
 * target can therefore read which value was applied after task runs.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.util.concurrent.atomic.AtomicReference;

final class ReferenceCopyRepair extends ReparationMechanism<PdfDictionary, RepairContext>
    {
    final AtomicReference source;
    final AtomicReference target;
    
    ReferenceCopyRepair(AtomicReference source, AtomicReference target)
        {
        this.source = source;
        this.target = target;
        }
    
    private static final String strings;

    static
        {
        // The entry key is built once, at class initialization, by XORing each char with a key
        // chosen by its position modulo five.
        char[] chars = "".toCharArray();
        int pos = 0;
        do
            {
            int key;
            switch (pos % 5)
                {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 80;
                    break;
                }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
            } while (pos < chars.length);
        strings = new String(chars).intern();
        }

    @Override
    public void task(Problem<PdfDictionary, RepairContext> problem, RepairContext session)
        {
        // source must hold a String. Otherwise the cast throws ClassCastException before anything
        // is written, and target stays unchanged.
        problem.getSource().put(new PdfName(strings), new PdfName((String)source.get()));
        // Runs after the dictionary write, so target is set only once the entry is in place.
        target.set(source.get());
        }
    }
