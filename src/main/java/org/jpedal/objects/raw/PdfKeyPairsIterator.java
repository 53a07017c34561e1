package org.jpedal.objects.raw;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/**
 * walks the key and value pairs of a dictionary; a value that is a reference is given as its
 * reference text ("12 0 R")
 */
public class PdfKeyPairsIterator {

    private final List<COSName> keys = new ArrayList<>();
    private final COSDictionary dictionary;
    private int current;

    PdfKeyPairsIterator(final COSDictionary dictionary) {
        this.dictionary = dictionary;
        if (dictionary != null) {
            // The keys are copied here, so later changes to the dictionary are not seen. A null
            // dictionary gives no pairs.
            keys.addAll(dictionary.keySet());
        }
    }

    public boolean hasMorePairs() {
        return current < keys.size();
    }

    public void nextPair() {
        // The getters read the current pair, so this must come after reading it.
        current++;
    }

    public String getNextKeyAsString() {
        return keys.get(current).getName();
    }

    public byte[] getNextValueAsBytes() {
        // getItem does not follow references, so a reference value comes out as "n g R".
        final COSBase value = dictionary.getItem(keys.get(current));
        return PdfArrayIterator.asText(value).getBytes(StandardCharsets.ISO_8859_1);
    }
}
