package com.ixleza.imaging.memory;

import javax.swing.event.EventListenerList;

/**
 * Singleton class that keeps track of pixel buffer memory usage.
 */
public final class PixelMemoryTracker {
  private static final String[] messages = {
    decode(""), decode(""), decode(""), decode("")
  };
  private Object lock = new Object();
  private MemoryEntryCollection entries = new MemoryEntryCollection();
  private long memoryInUse;
  private long highWatermark = 1000 * 1000 * 1000L;
  private long pendingDelta;
  private boolean exceededWatermark = false;
  private boolean droppedBelowWatermark = false;
  private static PixelMemoryTracker instance = new PixelMemoryTracker();
  private EventListenerList exceededListeners = new EventListenerList();
  private EventListenerList droppedBelowListeners = new EventListenerList();
  private EventListenerList memoryInUseListeners = new EventListenerList();
  
  private PixelMemoryTracker() {
  }
  
  // Restores a stored message by XOR-ing each character with a rotating mask.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 38;
          break;
        case 1:
          mask = 108;
          break;
        case 2:
          mask = 31;
          break;
        case 3:
          mask = 121;
          break;
        default:
          mask = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  /**
   * Gets the single memory tracker for buffer allocations.
   * 
   * @return The memory tracker.
   */
  public static PixelMemoryTracker getMemory() {
    return instance;
  }
  
  /**
   * Returns total memory currently being tracked.
   * @return Returns total memory in use.
   */
  public final long getMemoryInUse() {
    return this.memoryInUse;
  }
  
  /**
   * The amount of memory where the tracker will fire events on exceeding.
   * @return Returns the highWatermark.
   */
  public final long getHighWatermark() {
    return this.highWatermark;
  }
  
  /**
   * Set the memory level for the exceeded watermark and drop below watermark.
   * @param value Sets the highWatermark.
   */
  public final void setHighWatermark(long value) {
    if (value <= 0L) {
      throw new IllegalArgumentException(messages[0]);
    }
    this.highWatermark = value;
  }
  
  private void addEntry(Object key, long size) {
    if (this.entries.hasEntry(key)) {
      throw new IllegalArgumentException(messages[1]);
    }
    this.entries.add(key, size);
    increaseMemoryInUse(size);
  }
  
  /**
   * Adds the size and holding object to the calculated memory in use.
   * @param holder The object being tracked.
   * @param size The size of the new memory space.
   */
  public final void memoryAllocated(Object holder, long size) {
    synchronized (this.lock) {
      addEntry(holder, size);
      fireChangeEvents();
    }
  }
  
  /**
   * Frees the memory tracked by holder from the memory in use.  This call
   * will fail if the asked for holder is not being tracked.
   * @param holder The managed object that is no longer being tracked.
   */
  public final void memoryFreed(Object holder) {
    if (holder == null) {
      throw new IllegalArgumentException(messages[2]);
    }
    synchronized (this.lock) {
      if (this.entries.hasEntry(holder)) {
        long size = this.entries.removeEntry(holder);
        decreaseMemoryInUse(size);        
      } else {
        throw new IllegalArgumentException(messages[3]);
      }
      fireChangeEvents();
    }
  }

  private void increaseMemoryInUse(long size) {
    this.memoryInUse += size;
    if (this.memoryInUse >= this.highWatermark) {
      this.droppedBelowWatermark = false;
      this.exceededWatermark = true;
    }
    this.pendingDelta += size;
  }
  
  private void decreaseMemoryInUse(long size) {
    this.memoryInUse -= size;
    if (this.memoryInUse < this.highWatermark) {
      this.exceededWatermark = false;
      this.droppedBelowWatermark = true;
    }
    this.pendingDelta -= size;
  }
  
  private void fireChangeEvents() {
    if (this.exceededWatermark) {
      fireExceededHighWatermark(
        new MemoryUseEvent(this, memoryInUse, highWatermark, pendingDelta));
    }
    if (this.droppedBelowWatermark) {
      fireDroppedBelowHighWatermark(
        new MemoryUseEvent(this, memoryInUse, highWatermark, pendingDelta));
    }
    if (this.pendingDelta != 0L) {
      fireMemoryInUseChanged(
        new MemoryUseEvent(this, memoryInUse, highWatermark, pendingDelta));
      this.pendingDelta = 0L;
    }
  }
  
  protected void fireExceededHighWatermark(MemoryUseEvent evt) {
    fireEvent(this.exceededListeners, evt);
  }
  
  /**
   * Adds the event listener for the event of the memory in use meeting or 
   * exceeding the HighWaterMark setting.  This firing occurs within the thread
   * of the MemoryTracker call.
   * @param listener The event listener.
   */
  public final void addFireExceededHighWatermarkListener(
    MemoryUseEventListener listener) {
    this.exceededListeners.add(MemoryUseEventListener.class, listener);
  }
    
  /**
   * Remove the event listener for the event of the memory in use meeting or 
   * exceeding the HighWaterMark setting. 
   * @param listener The event listener to remove.
   */
  public final void removeFireExceededHighWatermarkListener(
    MemoryUseEventListener listener) {
    this.exceededListeners.remove(MemoryUseEventListener.class, listener);
  }

  protected void fireDroppedBelowHighWatermark(MemoryUseEvent evt) {
    fireEvent(this.droppedBelowListeners, evt);
  }
  
  /**
   * Adds an event listener for the event of the memory in use dropping below
   * the HighWaterMark setting. This firing occurs within the thread of the 
   * MemoryTracker call. 
   * @param listener The event listener to add.
   */
  public final void addDroppedBelowHighWatermarkListener(
    MemoryUseEventListener listener) {
    this.droppedBelowListeners.add(MemoryUseEventListener.class, listener);
  }
  
  /**
   * Remove the event listener for the event of the memory in use dropping below
   * the HighWaterMark setting.
   * @param listener The event listener to remove.
   */
  public final void removeDroppedBelowHighWatermarkListener(
    MemoryUseEventListener listener) {
    this.droppedBelowListeners.remove(MemoryUseEventListener.class, listener);
  }

  protected void fireMemoryInUseChanged(MemoryUseEvent evt) {
    fireEvent(this.memoryInUseListeners, evt);
  }
  
  /**
   * Adds an event listener for change events in the memory in use tracking.
   * This firing occurs within the thread of the MemoryTracker call.
   * @param listener The event listener to add.
   */
  public final void addMemoryInUseChanged(MemoryUseEventListener listener) {
    this.memoryInUseListeners.add(MemoryUseEventListener.class, listener);
  }
  
  /**
   * Remove the event listener for change events in the memory in use tracking.
   * @param listener The event listener to remove.
   */
  public final void removeMemoryInUseChanged(MemoryUseEventListener listener) {
    this.memoryInUseListeners.remove(MemoryUseEventListener.class, listener);
  }
  
  private void fireEvent(EventListenerList listeners, MemoryUseEvent evt) {
    Object[] ls = listeners.getListenerList();
    for (int i = ls.length - 2; i >= 0; i -= 2) {
      if (ls[i] == MemoryUseEventListener.class) {
        ((MemoryUseEventListener)ls[i + 1]).memoryUseEventOccurred(evt);
      }
    }
  }
}
