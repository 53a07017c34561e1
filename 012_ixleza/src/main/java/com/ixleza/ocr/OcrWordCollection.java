package com.ixleza.ocr;

import com.ixleza.ocr.events.OcrPageElementEvent;
import com.ixleza.ocr.events.OcrPageElementEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

/**
 * OcrWordCollection is a collection of OcrWords.
 *
 */
public class OcrWordCollection implements Collection<OcrWord>, Serializable
{
	/** This describes the version of the class used in serialization. */
	private static final long serialVersionUID = 1L;

	/** Message used when a null array is passed to copyTo. */
	private static final String message = decode("");

	/** This a private list of the words.  */
	private ArrayList<OcrWord> words;

	/** This holds the event listeners. */
    private EventListenerList listeners;

	/**
	 * Constructor, initializes the collection of words used by this object
	 * and the event listeners.
	 */
	public OcrWordCollection() {
		// instantiate a new list of words to prevent a NullPointerException
		words = new ArrayList<OcrWord>();

		// instantiate the event listener list
		listeners = new EventListenerList();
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
					key = 21;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 54;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

    /**
     *
     * Add a word to the OcrWord collection and return the boolean result
     * of the add operation. An insert event is fired if the word was added.
     *
	 * @param word	OcrWord to be added to the list
	 * @return boolean	true if the word was added, false if not
     */
    @Override
    public boolean add(OcrWord word) {
    	boolean result = words.add(word);
    	if (result) {
    		fireInsertComplete(words.size() - 1, word);
    	}
    	return result;
    }

    /**
     * Used to add a collection of words to the logical collection of words.
     * No event is fired.
     *
	 * @param wordColl	Collection of OcrWords to be added to the list
	 * @return boolean	true if the list changed, false if not
     */
    @Override
    public boolean addAll(Collection<? extends OcrWord> wordColl) {
        return words.addAll(wordColl);
    }

    /**
     * Used to clear the logical collection of words. This method
     * calls a fireClearComplete event.
     *
     * @see	java.util.Collection clear
     *
     */
    @Override
    public void clear() {
    	words.clear();
    	fireClearComplete();
    }

	/**
	 * Used to get a word at a specific index and return the OcrWord
	 * object to the caller.
	 *
	 * @param	index			index of the object to get
	 *
	 * @return	OcrWord			A word from the word collection
	 */
    public OcrWord get(int index)
    {
    	return words.get(index);
    }

    /**
     *
     * Used to determine if the list contains the specified word.
     * Returns the result of the contains statement that was run against the
     * internal list of words.
     *
	 * @param obj   word to search for
	 * @return boolean true if the word is found in the list, false if
	 * 					word is not found or the object was not a word
     */
    @Override
    public boolean contains(Object obj) {
    	return words.contains(obj);
    }

    /**
     *
     * Used to determine if each word in a collection of
     * words is contained in the original word list (by the overridden equals operator).
     *
	 * @param wordColl   Collection of OcrWords to search for
	 * @return boolean	true if all of the words are found in the list, false if
	 * 					one or more words is not found
     */
    @Override
    public boolean containsAll(Collection<?> wordColl) {
    	return words.containsAll(wordColl);
    }

    /**
     *
     * Used to see if the contained list of words is empty.
     *
	 * @return boolean	true if the list is empty, false if one or more items are found
     */
    @Override
    public boolean isEmpty() {
    	return words.isEmpty();
    }

    /**
     *
     * Gets the iterator from the internal array list of words and
     * returns that value.
     *
	 * @return Iterator  Iterator object for the collection the operation.
     */
    @Override
    public Iterator<OcrWord> iterator() {
        return words.iterator();
    }

    /**
     *
     * Used to remove a single word from the list. If the word was removed,
     * a remove event is fired with the object removed and its index.
     *
	 * @param obj  object to be removed
	 * @return boolean true if the object was removed, false if not
     */
    @Override
    public boolean remove(Object obj) {
    	int index = words.indexOf(obj);
    	boolean result = words.remove(obj);
    	if (result)
        {
    		fireRemoveComplete(index, obj);
        }
    	return result;
    }

    /**
     *
     * Used to remove a collection of objects from the contained list,
     * then fireElementChanged is called.
     *
	 * @param wordColl  Collection to be removed
	 * @return boolean	returns the boolean result of the list
	 * 					removeAll operation
     */
	@Override
	public boolean removeAll(Collection<?> wordColl) {
		boolean result = words.removeAll(wordColl);
		// a single remove event is fired for the whole operation
		fireElementChanged(new OcrPageElementEvent(this, null, 0,
				OcrPageElementAction.REMOVE));
		return result;
	}

	@Override
	public boolean retainAll(Collection<?> wordColl) {
    	return words.retainAll(wordColl);
    }

	@Override
	public int size() {
    	return words.size();
    }

	@Override
	public Object[] toArray() {
    	return words.toArray();
    }

	@Override
	public <T> T[] toArray(T[] array) {
    	return words.toArray(array);
    }

	/**
	 * Used to copy the words into an array reference.
	 *
	 * @param token	the array of words to populate
	 * @param index the index to start the copy
	 * @throws IllegalArgumentException if token is null
	 */
	public void copyTo(OcrWord[] token, int index) {

		if (token == null) {
			throw new IllegalArgumentException(message);
		}

		int counter = 0;
		for (int i = index; i < words.size(); i++) {
			if(counter < token.length) {
				OcrWord word = (OcrWord) words.get(i);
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
     *
     * Used to call the event complete method for the clear functionality.
     *
     */
    protected void fireClearComplete() {
        fireElementChanged(new OcrPageElementEvent(this, null, 0,
            OcrPageElementAction.CLEAR));
    }

    /**
     *
     * Used to call the event complete method for the insert functionality.
     *
     * @param	index	index of item to be inserted
     * @param	obj		object to be inserted
     *
     */
    protected void fireInsertComplete(int index, Object obj) {
        fireElementChanged(new OcrPageElementEvent(this, obj, index,
            OcrPageElementAction.INSERT));
    }

    /**
     *
     * Used to call the event complete method for the remove functionality.
     *
     * @param	index	index of item to be removed
     * @param obj	object to be remove
     *
     */
    protected void fireRemoveComplete(int index, Object obj) {
        fireElementChanged(new OcrPageElementEvent(this, obj, null, index,
            OcrPageElementAction.REMOVE));
    }

    /**
     *
     * Used to call the fire element changed method and set the
     * current and old words.
     *
     * @param	index		index of the item to be set
     * @param	oldObject	element that is currently in the list
     * @param	newObject	new object to be added to the list
     */
    protected void fireSetComplete(int index, Object oldObject, Object newObject) {
        fireElementChanged(new OcrPageElementEvent(this, oldObject, newObject,
            index, OcrPageElementAction.SET));
    }

    /**
     * Notifies the registered listeners of the event.
     *
     * @param	event	the event element arguments
     */
    protected void fireElementChanged(OcrPageElementEvent event) {
        Object[] listeners = this.listeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == OcrPageElementEventListener.class) {
                ((OcrPageElementEventListener)listeners[i + 1])
                    .ocrPageElementEventOccurred(event);
            }
        }
    }

	public final void addOcrPageElementEventListener(OcrPageElementEventListener l)
	{
		listeners.add(OcrPageElementEventListener.class, l);
	}

	public final void removeOcrPageElementEventListener(OcrPageElementEventListener l)
	{
		listeners.remove(OcrPageElementEventListener.class, l);
	}

}
