/*
 * Renders a template's drawing list into one composite image input stream, then merges the
 * template's imported resources into the drawing context. The traversal is depth-first. Graphics
 * operators that nodes write into the renderer's graphics buffer are flushed into memory streams
 * at container ends and before each prebuilt content stream is spliced in, so the parts keep
 * drawing order. Each renderer links to the renderer of the enclosing template, and construction
 * walks that chain to reject a template nested inside itself. Argument and nesting errors take
 * their text from a static message table.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.ObjectCast;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.exporting.ResourceAggregator;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.midlevel.CompositeImageInputStream;
import com.ixleza.pdfdoc.midlevel.ContentGraphics;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ResourceOwner;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfTemplateRenderer
{
    /**
     * Shared with every node during traversal; its graphics buffer is the one flushed and cleared
     * between parts.
     */
    private ResourcePageRenderer drawContext;
    private ResourceOwner resources;
    private PdfTemplateResource templateResource;
    /**
     * Null for a top-level template; otherwise the chain that isInTemplateChain walks.
     */
    private PdfTemplateRenderer parentRenderer;
    private PdfDocumentWriter document;

    /**
     * Null checks run in this order, so when several arguments are null only the first failing one
     * is reported.
     */
    public PdfTemplateRenderer(PdfDocumentWriter document,
                               ResourcePageRenderer drawContext,
                               ResourceOwner resources,
                               String templateName,
                               PdfTemplateResource templateResource,
                               PdfTemplateRenderer parentRenderer)
    {
        if (drawContext == null)
            throw new IllegalArgumentException(messages[3]);
        if (resources == null)
            throw new IllegalArgumentException(messages[0]);
        if (templateName == null)
            throw new IllegalArgumentException(messages[2]);
        if (templateResource == null)
            throw new IllegalArgumentException(messages[5]);
        if (document == null)
            throw new IllegalArgumentException(messages[4]);
        // A template that is already being rendered further up the chain would recurse forever.
        if (parentRenderer != null && parentRenderer.isInTemplateChain(templateResource))
            throw new PdfException(messages[1] + templateName + "");
        this.parentRenderer = parentRenderer;
        this.drawContext = drawContext;
        this.resources = resources;
        this.templateResource = templateResource;
        this.document = document;
    }

    /**
     * Compares by reference identity up the parent links, so a distinct but equal resource object
     * is not reported. Example: in a chain A to B, asking B about A returns true through B's
     * parent.
     */
    private boolean isInTemplateChain(PdfTemplateResource resource)
    {
        if (resource == this.templateResource)
            return true;
        else if (this.parentRenderer == null)
            return false;
        else
            return this.parentRenderer.isInTemplateChain(resource);
    }

    /**
     * Traversal runs before aggregation, so every part is in the composite when the imported
     * resources are merged into the draw context.
     */
    public ImageInputStream render()
    {
        CompositeImageInputStream streams = new CompositeImageInputStream();
        PdfTemplateRenderer.renderNode(this.drawContext, this.templateResource.getTemplate().getDrawingList(), streams);
        ResourceAggregator aggregator = new ResourceAggregator(this.document, this.resources.getResources(), this.templateResource.getTemplate().getImportResourceInfo());
        aggregator.aggregate(this.drawContext);
        return streams;
    }

    /**
     * Containers (iterable nodes) recurse into their children. Leaves either contribute a prebuilt
     * content stream or draw into the renderer's graphics, which stay buffered until the next
     * flush.
     */
    private static void renderNode(ResourcePageRenderer renderer, PdfRenderable node, CompositeImageInputStream streams)
    {
        Iterable children = (node instanceof Iterable) ? (Iterable) node : null;
        if (children != null)
        {
            PdfRenderableContainer container = (PdfRenderableContainer)ObjectCast.as(node, PdfRenderableContainer.class);
            // An iterable node that is not a PdfRenderableContainer still has its children
            // rendered, just with no preRender or postRender calls; the state object returned by
            // preRender is passed back unchanged to postRender.
            Object state = (container != null) ? container.preRender(renderer) : (Object)null;
            for (PdfRenderable child : (Iterable<PdfRenderable>) children)
                renderNode(renderer, child, streams);
            if (container != null)
                container.postRender(renderer, state);
            // The flush comes after postRender so that operators the container writes when it
            // closes land before anything a later sibling adds.
            PdfTemplateRenderer.captureGraphics(renderer.getGraphics(), streams);
        }
        else
        {
            ContentRenderable contentNode = (ContentRenderable)ObjectCast.as(node, ContentRenderable.class);
            if (contentNode != null)
            {
                try
                {
                    // Pending operators are flushed first; otherwise they would appear after the
                    // acquired content and drawing order would change.
                    PdfTemplateRenderer.captureGraphics(renderer.getGraphics(), streams);
                    streams.getStreams().add(contentNode.getContent().acquire());
                }
                catch (IOException e)
                {
                    PdfErrors.exception(e);
                }
            }
            else
                node.render(renderer);
        }
    }

    /**
     * Writes the buffered operators into a fresh memory stream, appends it as the next part,
     * rewinds it and empties the buffer. A part is appended even when nothing was drawn since the
     * last flush.
     */
    private static void captureGraphics(ContentGraphics graphics, CompositeImageInputStream streams)
    {
        try
        {
            MemoryImageOutputStream stream = new MemoryImageOutputStream();
            graphics.internalToStream(stream);
            streams.getStreams().add(stream);
            // Writing leaves the position at the end; rewinding lets a reader of the composite
            // read this part from its first byte.
            stream.seek(0L);
            // Clearing prevents the same operators from being emitted again by the next flush.
            graphics.clear();
        }
        catch (IOException e)
        {
            PdfErrors.exception(e);
        }
    }

    /**
     * Six entries, indexed directly by the constructor's checks.
     */
    private static final String[] messages;

    // Decodes the message table.
    static
    {
        // The decoded values fill the table in a fixed order. The default state, which is the
        // starting state -1, stores into slot 0 and moves to state 0. States 0 to 3 each store one
        // value and pick the next slot, 2 through 5. State 4 stores the last value and leaves the
        // loop.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        decode:
        while (true)
        {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            boolean next;
            if (length <= 1)
                next = false;
            else
                next = true;
            while (true)
            {
                if(next)
                {
                    if (end <= position)
                    {
                        // Reached once every character has been transformed; the buffer is turned
                        // into a string and interned.
                        String value = new String(buffer).intern();
                        int remaining = end;
                        switch (currentState)
                        {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            break;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            break;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            break;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            state = 4;
                            break;
                        case 4:
                            target[index] = value;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                        }
                        break;
                    }
                }
                else
                    next = true;
                int key;
                // Each character is XORed in place with one of five keys chosen by position modulo
                // 5. For example, positions 0 and 5 use the same key.
                switch (position % 5)
                {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 117;
                }
                char ch = buffer[position];
                buffer[position++] = (char)(ch ^ key);
            }
        }
        // Assigned only after the loop exits through state 4, so the final field is set once with
        // the filled array.
        messages = decoded;
    }
}
