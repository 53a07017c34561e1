/*
 * Holds OCR pages in an ArrayList and exposes them through the Collection interface, with index
 * access and a bounded copy into an array. Single adds, appends, single removals and clear each
 * notify registered listeners once the list has changed, through an OcrPageElementEvent that names
 * the action and, where one applies, the page and its index. Listeners live in a Swing
 * EventListenerList and are called newest first. Queries and the other bulk operations go straight
 * to the backing list.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.events.OcrPageElementEvent;
import com.ixleza.ocr.events.OcrPageElementEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class OcrPageCollection
  implements Collection<OcrPage>, Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Pages in insertion order; event indices are positions here.
   */
  private ArrayList<OcrPage> pages = new ArrayList();
  private EventListenerList listeners = new EventListenerList();

  /**
   * Message for the IllegalArgumentException thrown by copyTo when the target array is null.
   */
  private static final String nullMessage = decode("");

  // Stored strings are XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 8;
          break;
        case 1:
          mask = 29;
          break;
        case 2:
          mask = 100;
          break;
        case 3:
          mask = 83;
          break;
        default:
          mask = 79;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  @Override
  public boolean add(OcrPage o) {
    // ArrayList.add always returns true, so each add fires an insert event for the last index.
    boolean retVal = this.pages.add(o);
    if (retVal) {
      fireInsertComplete(this.pages.size() - 1, o);
    }

    return retVal;
  }

  @Override
  public boolean addAll(Collection<? extends OcrPage> c) {
    // The size before appending marks where the new pages start; adding 2 pages to 4 gives events
    // at 4 and 5.
    int location = this.pages.size();
    boolean retVal = this.pages.addAll(c);
    for (int i = location; i < this.pages.size(); i++) {
      fireInsertComplete(i, this.pages.get(i));
    }
    return retVal;
  }

  public OcrPage get(int index)
  {
    return ((OcrPage)this.pages.get(index));
  }

  @Override
  public void clear() {
    this.pages.clear();
    fireClearComplete();
  }

  @Override
  public boolean contains(Object o) {
    return this.pages.contains(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return this.pages.containsAll(c);
  }

  @Override
  public boolean isEmpty() {
    return this.pages.isEmpty();
  }

  @Override
  public Iterator<OcrPage> iterator() {
    return this.pages.iterator();
  }

  @Override
  public boolean remove(Object o) {
    // Looked up first because the page has no index once removed; both calls pick the first equal
    // page. A missing page gives -1 and no event.
    int location = this.pages.indexOf(o);
    boolean retVal = this.pages.remove(o);
    if (retVal) {
      fireRemoveComplete(location, o);
    }
    return retVal;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return this.pages.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return this.pages.retainAll(c);
  }

  @Override
  public int size() {
    return this.pages.size();
  }

  @Override
  public Object[] toArray() {
    return this.pages.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return this.pages.toArray(a);
  }

  public void copyTo(OcrPage[] array, int index)
  {
    if (array == null) {
      throw new IllegalArgumentException(nullMessage);
    }

    // index selects the first source page; the array is filled from slot 0 until it is full or the
    // pages run out, so 6 pages, index 4 and an array of length 3 fill only slots 0 and 1.
    int arrayIndex = 0;
    for (int i = index; i < this.pages.size(); i++)
    {
      if (arrayIndex < array.length) {
        array[(arrayIndex++)] = ((OcrPage)this.pages.get(i));
      }
      else
        return;
    }
  }

  protected void fireClearComplete()
  {
    // The clear event has a null element and index 0.
    fireElementChanged(new OcrPageElementEvent(this, null, 0, OcrPageElementAction.CLEAR));
  }
  protected void fireInsertComplete(int location, Object element) {
    fireElementChanged(new OcrPageElementEvent(this, element, location, OcrPageElementAction.INSERT));
  }

  protected void fireRemoveComplete(int location, Object element) {
    fireElementChanged(new OcrPageElementEvent(this, element, null, location, OcrPageElementAction.REMOVE));
  }
  protected void fireSetComplete(int location, Object oldValue, Object newValue) {
    fireElementChanged(new OcrPageElementEvent(this, oldValue, newValue, location, OcrPageElementAction.SET));
  }

  protected void fireElementChanged(OcrPageElementEvent event) {
    Object[] list = this.listeners.getListenerList();

    // Pairs of class and listener are walked from the end, so the newest listener hears each event
    // first; listeners run synchronously on the caller's thread.
    for (int i = list.length - 2; i >= 0; i -= 2)
      if (list[i] == OcrPageElementEventListener.class)
        ((OcrPageElementEventListener)list[(i + 1)]).ocrPageElementEventOccurred(event);
  }

  public final void addOcrPageElementEventListener(OcrPageElementEventListener listener)
  {
    this.listeners.add(OcrPageElementEventListener.class, listener);
  }

  public final void removeOcrPageElementEventListener(OcrPageElementEventListener listener)
  {
    this.listeners.remove(OcrPageElementEventListener.class, listener);
  }
}
