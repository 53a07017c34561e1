/*
 * A repair step that, when run, stores the size given at construction as a number in the given
 * dictionary under a fixed key. task does not consult the problem or context passed to it, so each
 * run writes the same value.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class PageEntryRepair
    extends ReparationMechanism<PdfDocument, RepairContext2>
{
    private static final String entryKey = decode("");

    final PdfDocument2 owner;
    final PdfDictionary entries;
    /**
     * Captured at construction; task writes it without change other than the narrowing cast.
     */
    final long size;

    PageEntryRepair(PdfDocument2 owner, PdfDictionary entries, long size)
    {
        this.owner = owner;
        this.entries = entries;
        this.size = size;
    }

    @Override
    public void task(Problem<PdfDocument,RepairContext2> problem, RepairContext2 innerProblem)
    {
        // The cast keeps only the low 32 bits of size, so a value above Integer.MAX_VALUE, such as
        // 4294967297, is written as 1.
        entries.put(entryKey, new PdfNumber((int)this.size));
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
