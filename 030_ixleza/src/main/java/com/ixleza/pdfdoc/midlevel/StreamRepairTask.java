/*
 * A repair step that reopens a document. Task passes the first element of streams, together with
 * the path, password and options, to PdfDocument2.openForRepair and stores the result in
 * results[0]. The arrays act as holders shared with the caller, who reads results[0] once the task
 * has run. An IOException is reported through PdfErrors.exception under a fixed category instead
 * of being thrown, and in that case results[0] keeps its earlier value.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

final class StreamRepairTask extends ReparationMechanism<PdfDocument2, RepairContext>
{
	final PdfDocument2[] results;
	final String path;
	final String password;
	final RepairOptions options;
	final ImageInputStream[] streams;
	
	StreamRepairTask(PdfDocument2[] results, String path, String password, RepairOptions options,
			ImageInputStream[] streams)
	{
		super();
		this.results = results;
		this.path = path;
		this.password = password;
		this.options = options;
		this.streams = streams;
	}
	
	@Override
	public void task(Problem<PdfDocument2, RepairContext> problem, RepairContext context)
	{
		// The holder is local, so whatever openForRepair puts into it is not kept after this call.
		AtomicReference settingsHolder = new AtomicReference<>();
		try
        {
			ImageInputStream stream = this.streams[0];
			this.results[0] = PdfDocument2.openForRepair(path,password,this.options,stream,settingsHolder);
        }
        catch (IOException e)
        {
            PdfErrors.exception(logCategory,e);
        }
	}

    private static final String logCategory;

    static {
        char[] ca = "".toCharArray();
        int i = 0;
        do
        {
            ca[i] = (char)(ca[i] ^ ((i % 5 == 0) ? 125 : (i % 5 == 1) ? 3 : (i % 5 == 2) ? 52 :(i % 5 == 3) ? 45 : 34));
            i++;
        }
        while (i < ca.length);
        logCategory = new String(ca).intern();
    }
}
