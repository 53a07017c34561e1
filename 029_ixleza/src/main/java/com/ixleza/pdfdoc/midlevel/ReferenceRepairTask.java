/*
 * Repair step that writes a name into the problem's source dictionary and records it in a shared
 * holder. task stores, under the fixed key, a PdfName built from the String held in source, then
 * copies that same value into target so the caller can see what was applied. Source must hold a
 * String, or the cast fails.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.util.concurrent.atomic.AtomicReference;

final class ReferenceRepairTask extends
        ReparationMechanism<PdfDictionary, RepairContext> {
    final AtomicReference source, target;

    ReferenceRepairTask(final AtomicReference source, final AtomicReference target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void task(final Problem<PdfDictionary, RepairContext> problem, RepairContext context) {
        problem.getSource().put(new PdfName(key), new PdfName((String)source.get()));
        target.set(source.get());
    }

    private static final String key;

    static {
        String tempString = "";
        // unpacking: each char is XOR-ed with a repeating five-value key
        char[] chars = tempString.toCharArray();
        int localI = 0;
        do {
            chars[localI] = (char) (chars[localI] ^ switch (localI % 5) {
                case 0 -> 36;
                case 1 -> 78;
                case 2 -> 10;
                case 3 -> 28;
                default -> 69;
            });
            localI++;
        } while (localI < chars.length);
        key = new String(chars).intern();
        // end unpacking.
    }
}
