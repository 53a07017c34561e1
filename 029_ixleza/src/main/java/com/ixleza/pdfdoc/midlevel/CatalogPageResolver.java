/*
 * Handles the catalog-complete event by swapping a destination's page placeholder for the matching
 * page of the catalog that sent the event. It then releases the event's memo for writing. A sender
 * that is not a PdfCatalog raises IllegalArgumentException.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Task that resolves destination pages once the catalog is complete.
 */
class CatalogPageResolver implements Task<CatalogMemo>
{
    final CatalogMemo memo;

    private CatalogPageResolver(CatalogMemo memo)
    {
        this.memo = memo;
    }

    @Override
    public boolean task(Scheduler scheduler, TaskEvent<CatalogMemo> e) {
        // Any other event type returns false and leaves the memo's writing delayed.
        if (e.eventType != CloneEvent.CATALOG_COMPLETE) {
            return false;
        }
        CatalogMemo memo = e.memo;
        DestinationDict dest = (DestinationDict) memo.getA();
        boolean found = false;
        if (e.sender instanceof PdfCatalog) {
            PdfCatalog cat = (PdfCatalog) e.sender;
            for (PdfPage page : cat.getPages().getKids()) {
                // Each page's source proxy is compared with the destination's current page, and
                // the first match ends the loop.
                if (page.getSourceProxy().equals(dest.getD().getPage())) {
                    dest.getD().setPage(page);
                    found = true;
                    break;
                }
            }
        }
        else {
            throw new IllegalArgumentException(strings);
        }
        // With no matching page, the memo's destination is cleared.
        if (!found) {
            memo.setA(null);
        }
        // allow the memo to be written now
        e.memo.setDelayWriting(false);
        return true;
    }
    private static final String strings;
    static {
        strings = decode("");
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        int[] key = { 12, 116, 51, 20, 53 };
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key repeats every five characters, so index 7 uses key[2], which is 51.
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
