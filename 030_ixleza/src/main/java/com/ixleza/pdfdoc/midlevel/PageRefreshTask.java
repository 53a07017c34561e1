package com.ixleza.pdfdoc.midlevel;

// make sure that any explicit destinations get their page refs updated
// to the new pages
class PageRefreshTask implements TaskListener<CatalogMemo> {

    private static final String WRONG_SENDER_MESSAGE = decode("");

    // Encoded string constants are XOR-decoded when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private PageRefreshTask(CatalogMemo memo) {
        this.memo = memo;
    }
    
	@Override
    public boolean task(CloneContext sender, TaskEvent<CatalogMemo> ev) {
        if (ev.eventType != CloneTask2.CATALOG_COMPLETE)
            return false;

        CatalogMemo citem = ev.memo;

        PdfDestinationDictionary dest = (PdfDestinationDictionary)citem.getA();
        if (!(ev.sender instanceof OutlineContext))
            throw new IllegalArgumentException(WRONG_SENDER_MESSAGE);

        OutlineContext ctx = (OutlineContext) ev.sender;
        boolean pageFound = false;
        for (PdfPageReference ref : ctx.getPages().getKids()) {
            if (ref.getSourceProxy().equals(dest.getD().getPage())) {
                // set the new page here.
                dest.getD().setPage(ref);
                pageFound = true;
                break;
            }
        }
        if (!pageFound)
            citem.setA(null);

        // the page has been resolved, so the memo no longer needs
        // delayed writing.
        ev.memo.setDelayWriting(false);
        return true;
    }

	final CatalogMemo memo;

}
