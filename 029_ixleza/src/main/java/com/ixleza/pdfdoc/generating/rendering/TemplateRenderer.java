/*
 * Renders a PDF template's drawing tree into one concatenated content stream, then passes the
 * template's import information and the form's resources to a ResourceAggregator for the
 * destination writer. The constructor checks its arguments and rejects a template already present
 * in the parent chain. render walks the tree recursively. Groups get preRender and postRender
 * around their children. Prebuilt content streams are appended after any pending graphics. Other
 * nodes draw into the shared graphics writer. captureGraphics moves whatever that writer has
 * buffered into the output as its own stream.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.generating.exporting.ResourceAggregator;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.midlevel.MLPdfForm;
import com.ixleza.pdfdoc.midlevel.ConcatenatedImageInputStream;
import com.ixleza.pdfdoc.midlevel.PdfGraphicsWriter;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TemplateRenderer {


	private PageContentRenderer renderContext;
	private MLPdfForm resources;
	private PdfTemplateResource template;
	private TemplateRenderer parent;
	private PdfDocumentWriter exporter;

	public TemplateRenderer(PdfDocumentWriter destination, PageContentRenderer renderContext, MLPdfForm resources, String name, PdfTemplateResource template, TemplateRenderer parent)
	{
		if(renderContext == null)
			throw new IllegalArgumentException(strings[3]);
		if(resources == null)
			throw new IllegalArgumentException(strings[0]);
		if(name == null)
			throw new IllegalArgumentException(strings[5]);
		if(template == null)
			throw new IllegalArgumentException(strings[2]);
		if(destination == null)
			throw new IllegalArgumentException(strings[4]);
		if(parent != null){
			// The check compares templates by reference while walking parent links, so nesting A
			// inside B inside A throws when the third renderer is built.
			if(parent.isInChain(template))
			throw new PdfException(strings[1] + name + "");
			this.parent = parent;
		}
		
		this.renderContext = renderContext;
		this.resources = resources;
		this.template = template;
		this.exporter = destination;
	}

	private boolean isInChain(PdfTemplateResource r) {
		if (r == template)
			return true;
		if (parent == null)
			return false;
		return parent.isInChain(r);
	}

	public ImageInputStream render(){
		ConcatenatedImageInputStream res = new ConcatenatedImageInputStream();

		// The drawing list is rendered before resources are aggregated, and both steps use the
		// same render context.
		renderNode(this.renderContext,template.getTemplate().getDrawingList(),res);
		ResourceAggregator resourcesExporter = new ResourceAggregator(exporter,this.resources.getResources(),template.getTemplate().getImportResourceInfo());
		resourcesExporter.aggregate(this.renderContext);
		
		return res;
	}

	private static void renderNode(PageContentRenderer context,PdfRenderable node,ConcatenatedImageInputStream res){
		// Any Iterable node is treated as a group, but the pre- and post-render hooks run only if
		// it is also a PdfRenderableContainer.
		Iterable<PdfRenderable> objects = node instanceof Iterable ? (Iterable<PdfRenderable>) node : null;
		if(objects != null){
			PdfRenderableContainer renderableContainer = (PdfRenderableContainer) ReflectionUtil.as(node, PdfRenderableContainer.class);
			Object state;
			// The object returned by preRender is handed back to postRender for the same
			// container.
			if(renderableContainer!=null)state=renderableContainer.preRender(context);
			else state=null;
			
			for(PdfRenderable child:objects){
				renderNode(context,child,res);
			}
			if(renderableContainer!=null)renderableContainer.postRender(context, state);
			// This flushes whatever the group and its children left in the graphics buffer.
			captureGraphics(context.getGraphics(),res);
			return;
		}
		ContentStreamRenderable stream = (ContentStreamRenderable) ReflectionUtil.as(node, ContentStreamRenderable.class);
		if(stream!= null){
			try {
				// Pending graphics are flushed first so that earlier drawing stays ahead of this
				// stream in the output.
				captureGraphics(context.getGraphics(),res);
				res.getStreams().add(stream.getContent().acquire());
			} catch (IOException e) {
				PdfErrors.exception(e);
			}
			return;
		}
		// Plain nodes only fill the graphics buffer, which the next group or stream node flushes.
		node.render(context);
	}
	private static void captureGraphics(PdfGraphicsWriter graphics,ConcatenatedImageInputStream res)
	{
		
		try {
			MemoryImageOutputStream os = new MemoryImageOutputStream();
			graphics.internalToStream(os);
			res.getStreams().add(os);
			// The stream is rewound so the concatenation reads it from the start. The writer is
			// then cleared so the next capture does not repeat these bytes.
			os.seek(0);
			graphics.clear();
		} catch (IOException e) {
			PdfErrors.exception(e);
		}
	}

	// Decodes an XOR-obfuscated string.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 33;
					break;
				default:
					mask = 53;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * These are the message texts for the argument and nesting exceptions, built once by the
	 * static initializer.
	 */
	private static final String[] strings;
	static{
		String[] constantPool = new String[6];
		constantPool[0] = decode("");
		constantPool[1] = decode("");
		constantPool[2] = decode("");
		constantPool[3] = decode("");
		constantPool[4] = decode("");
		constantPool[5] = decode("");
		strings = constantPool;
	}
}
