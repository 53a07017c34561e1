/*
 * Repair step that stores a number into a PDF dictionary. Both the dictionary and the number are
 * fixed at construction. The key is the single string built in the static initializer.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class NumberValueRepair extends ReparationMechanism<RepairedImage, RepairSession>
    {
    final ObjectContext context;
    final PdfDictionary dictionary;
    final long value;
    
    NumberValueRepair(ObjectContext context, PdfDictionary dictionary, long value)
        {
        this.context = context;
        this.dictionary = dictionary;
        this.value = value;
        }
    
    @Override
    public void task(Problem<RepairedImage, RepairSession> problem, RepairSession session)
        {
        // The long is narrowed by an int cast, which keeps only the low 32 bits. For example,
        // 4294967301 (2^32 + 5) is stored as 5.
        dictionary.put(strings, new PdfNumber((int)value));
        }
    
    private static final String strings;

    static
        {
        // The key is built once, at class initialization, by XORing each char with a key chosen by
        // its position modulo five.
        char[] chars = "".toCharArray();
        int pos = 0;
        do
            {
            int key;
            switch (pos % 5)
                {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 104;
                    break;
                }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
            } while (pos < chars.length);
        strings = new String(chars).intern();
        }
}
