package com.ixleza.pdfdoc.midlevel;

/**
 * Resolves the page reference of a destination once the catalog is complete.
 * 
 */
class CatalogPageResolver implements CloneEventHandler<CloneMemo>
{
    // string is stored XOR-encoded and decoded once when the class loads
    private static final String NOT_CATALOG_MESSAGE = decode("");

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    final CloneMemo memo;
    
    private CatalogPageResolver(CloneMemo memo)
    {
        this.memo = memo;
    }
    
    /**
     * Replaces the destination's page with the matching page of the catalog,
     * or drops the destination when no page matches.
     */
    @Override
    public boolean task(CloneServices services, CloneEventArgs<CloneMemo> e)
    {
        if (e.eventType != CloneEvent.CATALOG_COMPLETE)
            return false;
        CloneMemo memo = e.memo;
        final GoToAction xd = (GoToAction) memo.getA();
        if (!(e.sender instanceof Catalog))
            throw new IllegalArgumentException(NOT_CATALOG_MESSAGE);
        final Catalog cat = (Catalog)e.sender;
        boolean found = false;
        for (PageProxy pp : cat.getPages().getKids())
        {
            if (pp.getSourceProxy().equals(xd.getD().getPage()))
            {
                xd.getD().setPage(pp);
                found = true;
                break;
            }
        }
        if (!found)
            memo.setA(null);
        e.memo.setDelayWriting(false);
        return true;
    }

}
