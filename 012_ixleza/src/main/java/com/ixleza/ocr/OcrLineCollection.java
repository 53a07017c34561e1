/*
 * Holds OCR lines in an ArrayList and exposes them through the Collection interface, with index
 * access and a bounded copy into an array. Single adds, appends, single removals and clear each
 * notify the registered listeners after the list has changed. Each notification is an
 * OcrPageElementEvent that names the action and, where one applies, the element and its index.
 * Listeners are kept in a Swing EventListenerList and called newest first. Queries and the other
 * bulk operations go straight to the backing list.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.events.OcrPageElementEvent;
import com.ixleza.ocr.events.OcrPageElementEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class OcrLineCollection implements Collection<OcrLine>, Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Backing list in insertion order; the indices carried by events are positions in this list.
   */
  private ArrayList<OcrLine> lines = new ArrayList();
  /**
   * Listener registry; entries are stored as pairs of class key and listener.
   */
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
          mask = 47;
          break;
        case 1:
          mask = 42;
          break;
        case 2:
          mask = 6;
          break;
        case 3:
          mask = 107;
          break;
        default:
          mask = 14;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  @Override
  public boolean add(OcrLine o) {
    // ArrayList.add always returns true, so every add raises an event, and the new element sits at
    // the end, index size minus one.
    boolean retVal = this.lines.add(o);
    if (retVal) {
      fireInsertComplete(this.lines.size() - 1, o);
    }

    return retVal;
  }

  @Override
  public boolean addAll(Collection<? extends OcrLine> c) {
    // The old size is taken before appending so that each appended element gets its own insert
    // event at its new index; with 3 lines and 2 added, events carry 3 and then 4. An empty
    // argument raises no event.
    int location = this.lines.size();
    boolean retVal = this.lines.addAll(c);
    for (int i = location; i < this.lines.size(); i++) {
      fireInsertComplete(i, this.lines.get(i));
    }
    return retVal;
  }

  public OcrLine get(int index)
  {
    // An index outside 0 to size minus one makes ArrayList.get throw IndexOutOfBoundsException.
    return ((OcrLine)this.lines.get(index));
  }

  @Override
  public void clear() {
    this.lines.clear();
    fireClearComplete();
  }

  @Override
  public boolean contains(Object o) {
    return this.lines.contains(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return this.lines.containsAll(c);
  }

  @Override
  public boolean isEmpty() {
    return this.lines.isEmpty();
  }

  @Override
  public Iterator<OcrLine> iterator() {
    return this.lines.iterator();
  }

  @Override
  public boolean remove(Object o) {
    // The index is looked up before removal because the element has no position afterwards;
    // indexOf and remove both match with equals on the first hit, so the reported index is the
    // removed element's. An absent element gives -1 and no event.
    int location = this.lines.indexOf(o);
    boolean retVal = this.lines.remove(o);
    if (retVal) {
      fireRemoveComplete(location, o);
    }
    return retVal;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return this.lines.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return this.lines.retainAll(c);
  }

  @Override
  public int size() {
    return this.lines.size();
  }

  @Override
  public Object[] toArray() {
    return this.lines.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return this.lines.toArray(a);
  }

  public void copyTo(OcrLine[] array, int index)
  {
    if (array == null) {
      throw new IllegalArgumentException(nullMessage);
    }

    int arrayIndex = 0;
    for (int i = index; i < this.lines.size(); i++)
    {
      if (arrayIndex < array.length) {
        array[(arrayIndex++)] = ((OcrLine)this.lines.get(i));
      }
      else
        return;
    }
  }

  protected void fireClearComplete()
  {
    // A clear event carries no element and index 0.
    fireElementChanged(new OcrPageElementEvent(this, null, 0, OcrPageElementAction.CLEAR));
  }
  protected void fireInsertComplete(int location, Object element) {
    fireElementChanged(new OcrPageElementEvent(this, element, location, OcrPageElementAction.INSERT));
  }

  protected void fireRemoveComplete(int location, Object element) {
    // A remove event has the removed element as old value and null as new value.
    fireElementChanged(new OcrPageElementEvent(this, element, null, location, OcrPageElementAction.REMOVE));
  }
  protected void fireSetComplete(int location, Object oldValue, Object newValue) {
    // A set event carries both the replaced and the replacing element.
    fireElementChanged(new OcrPageElementEvent(this, oldValue, newValue, location, OcrPageElementAction.SET));
  }

  protected void fireElementChanged(OcrPageElementEvent event) {
    Object[] list = this.listeners.getListenerList();

    // The registry array alternates class and listener, so stepping back two at a time from the
    // last pair calls the most recently added listener first. Listeners run on the calling thread,
    // and an exception from one stops the ones after it.
    for (int i = list.length - 2; i >= 0; i -= 2)
      if (list[i] == OcrPageElementEventListener.class)
        ((OcrPageElementEventListener)list[(i + 1)]).ocrPageElementEventOccurred(event);
  }

  public final void addOcrPageElementEventListener(OcrPageElementEventListener listener)
  {
    // The class key is what fireElementChanged matches against when picking listeners.
    this.listeners.add(OcrPageElementEventListener.class, listener);
  }

  public final void removeOcrPageElementEventListener(OcrPageElementEventListener listener)
  {
    this.listeners.remove(OcrPageElementEventListener.class, listener);
  }
}
