/*
 * A repair step that puts the name held in source into the problem's dictionary under one fixed
 * key. It then copies the same value into target, so the caller can see what was applied. At run
 * time, source must hold a String, or the cast fails.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.util.concurrent.atomic.AtomicReference;

final class PropertyCopyRepair extends ReparationMechanism<PdfDictionary, RepairContext>
{
	final AtomicReference source;
	final AtomicReference target;
	
	PropertyCopyRepair(AtomicReference source, AtomicReference target)
	{
		super();
		this.source = source;
		this.target = target;
	}

	@Override
	public void task(Problem<PdfDictionary, RepairContext> problem, RepairContext context)
	{
		problem.getSource().put(new PdfName(keyName), new PdfName( (String)this.source.get()));
		// Target is updated only after the put succeeds.
		target.set(source.get());
	}
	
    private static final String keyName;

    static {
        char[] ca = "".toCharArray();
        int i = 0;
        do
        {
            ca[i] = (char)(ca[i] ^ ((i % 5 == 0) ? 44 : (i % 5 == 1) ? 57 : (i % 5 == 2) ? 101 :(i % 5 == 3) ? 39 : 36));
            i++;
        }
        while (i < ca.length);
        keyName = new String(ca).intern();
    }
}
