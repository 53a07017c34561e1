package com.ixleza.ocr;

import com.ixleza.ocr.utils.AtalaLicense;
import com.ixleza.products.ocr.JoltOcrProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Collection of translators.
 */
public class TranslatorCollection implements Collection<Translator>, Serializable
{
	/** This describes the version of the class used in serialization. */
	private static final long serialVersionUID = 1L;
    private ArrayList<Translator> items = new ArrayList<Translator>();
    private AtalaLicense license;

    public TranslatorCollection()
    {
        initLicense();
    }

    private void initLicense()
    {
        JoltOcrProduct.checkLicense();
        license = new AtalaLicense();
    }

    public AtalaLicense getLicenseInfo()
    {
        return license;
    }

    @Override
    public boolean add(Translator translator) {
        return items.add(translator);
    }

    @Override
    public boolean addAll(Collection<? extends Translator> translators) {
        return items.addAll(translators);
    }
    public Translator get(int i) {
        return items.get(i);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return items.contains(obj);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<Translator> iterator() {
        return items.iterator();
    }

    @Override
    public boolean remove(Object obj) {
        return items.remove(obj);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    public void copyTo(Translator[] token, int index) {
    	if (token == null) {
			throw new IllegalArgumentException(TranslatorCollection.messages[0]);
		}

		int counter = 0;
		for (int i = index; i < items.size(); i++) {
			if(counter < token.length) {
				Translator word = (Translator) items.get(i);
				token[counter] = word;
				counter += 1;
			} else {
				// break from operation as there are no more
				// elements to place in an array, the list may
				// contain more items but it should not be an
				// expected result on calling code to increase
				// an array size.
				break;
			}
		}
    }

    /**
     * Restores a message text that is stored XOR-masked with a five-value key.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
	 * This is a collection of messages used for exceptions.
	 */
	private static final String[] messages = {
		decode("")
	};
}
