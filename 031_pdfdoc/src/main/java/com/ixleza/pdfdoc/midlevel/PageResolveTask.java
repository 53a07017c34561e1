/*
 * Once the catalog is complete, points a cloned link annotation's destination at the matching page
 * in the new catalog's page tree, and drops the destination when no page matches.
 */
package com.ixleza.pdfdoc.midlevel;

class PageResolveTask implements CloneTask<MLLinkAnnotation>
{
    final MLLinkAnnotation destination;
    private static final String message = l(""); //$NON-NLS-1$

    private PageResolveTask(MLLinkAnnotation doc)
    {
        destination = doc;
    }
    @Override
    public boolean task(CloneServices svc, CloneEvent<MLLinkAnnotation> ev) {
        if (ev.eventType != ClonePhase.CATALOG_COMPLETE)
            return false;
        MLLinkAnnotation doc = ev.memo;
        DestinationDict dict = (DestinationDict)doc.getDict();
        // The catalog-complete event must come from a Catalog; any other sender throws
        // IllegalArgumentException.
        if(!(ev.sender instanceof Catalog))
        {
            throw new IllegalArgumentException(message);
        }
        Catalog cat = (Catalog)ev.sender;
        boolean resolved = false;
        for(AnnotationProxy p : cat.getPages().getKids())
        {
            // A kid matches when its source proxy equals the destination's current page, and the
            // first match wins.
            if(p.getSourceProxy().equals(dict.getTarget().getPage()))
            {
                dict.getTarget().setPage(p);
                resolved = true;
                break;
            }
        }
        if(!resolved)
        {
            // With no matching page the link keeps no destination dictionary, but it is still
            // released for writing below.
            doc.setDict(null);
        }
        ev.memo.setDelayWriting(false);
        return true;
    }

    PageResolveTask(MLLinkAnnotation doc, SyntheticAccessMarker marker)
    {
        this(doc);
    }

    /**
     * Each character is XORed with a mask picked by its index modulo 5, and the result is
     * interned.
     */
    private static String l(String in)
    {
        char[] chars = in.toCharArray();
        for(int i=0; i < chars.length; i++)
        {
            int mask;
            switch(i % 5)
            {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char) ((int)chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
