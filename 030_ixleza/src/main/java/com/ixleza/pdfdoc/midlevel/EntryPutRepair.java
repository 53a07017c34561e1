/*
 * A repair step for the validation framework that writes one number into a given dictionary. The
 * constructor captures the dictionary and the value, and task stores the value there as a
 * PdfNumber under a single class-wide key.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class EntryPutRepair extends ReparationMechanism<PdfDocument, RepairState>
{
	final ParserSettings owner;
	final PdfDictionary dict;
	final long value;

	EntryPutRepair(ParserSettings owner, PdfDictionary dict, long value)
	{
		super();
		this.owner = owner;
		this.dict = dict;
		this.value = value;
	}
	
	@Override
	public void task(Problem<PdfDocument, RepairState> problem, RepairState context) {
		// The long is narrowed to int, so only its low 32 bits reach the PdfNumber.
		dict.put(key, new PdfNumber((int) this.value));
	}

	private static final String key;

    static {
        char[] ca = "".toCharArray();
        int i = 0;
        do
        {
            ca[i] = (char)(ca[i] ^ ((i % 5 == 0) ? 92 : (i % 5 == 1) ? 7 : (i % 5 == 2) ? 73 :(i % 5 == 3) ? 79 : 37));
            i++;
        }
        while (i < ca.length);
        key = new String(ca).intern();
    }
}
