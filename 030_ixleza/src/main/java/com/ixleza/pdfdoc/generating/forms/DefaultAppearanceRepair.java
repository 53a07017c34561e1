/*
 * Repair step that, when run, gives the form held by the repair context a default text appearance
 * using the decoded font name at size 12.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.validation.PdfFormRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class DefaultAppearanceRepair extends ReparationMechanism<PdfForm, PdfFormRepairContext>
{
	final PdfForm form;
	DefaultAppearanceRepair(PdfForm form){ this.form = form; }
	private static final String fontName;

	// Font name is XOR-encoded and decoded once at class load.
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 94; break;
				case 1: key = 63; break;
				case 2: key = 59; break;
				case 3: key = 11; break;
				default: key = 94; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		fontName = new String(chars).intern();
	}
	
	@Override
	public void task(Problem<PdfForm, PdfFormRepairContext> problem, PdfFormRepairContext repairContext)
	{
		// The problem argument is not read, so the same appearance is applied whatever the problem
		// is. The form changed is the one returned by the context, not the form stored in this
		// object.
		repairContext.getForm().setDefaultAppearance(new PdfTextAppearance(fontName, 12.0));
	}
}
