/*
 * Process-wide singleton that tallies the bytes held by each owner object and tells listeners when
 * the total changes or crosses a high watermark. memoryAllocated and memoryFreed update the entry
 * collection and the running total under one lock. increaseMemoryInUse and decreaseMemoryInUse set
 * the watermark flags and add up pendingChange, then fireMemoryUseEvents reports to three separate
 * listener lists. Each event carries the current total, the watermark and the pending change.
 */
package com.ixleza.imaging.memory;

import javax.swing.event.EventListenerList;

public final class PixelMemoryTracker
{
    private Object lock;
    private MemoryEntryCollection entries;
    private long memoryInUse;
    private long highWatermark;
    private long pendingChange;
    private boolean exceededWatermark;
    private boolean droppedBelowWatermark;

    private static PixelMemoryTracker instance;
    private EventListenerList exceededHighWatermarkListeners;
    private EventListenerList droppedBelowHighWatermarkListeners;
    private EventListenerList memoryInUseChangedListeners;
    private static final String[] messages = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

   static
   {
       // The instance exists before any call to getMemory can run.
       instance = new PixelMemoryTracker();
   }

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private PixelMemoryTracker()
    {
        this.lock = new Object();
        this.entries = new MemoryEntryCollection();
        // The default watermark is one billion bytes, multiplied in long.
        this.highWatermark = (long)1000 * (long)1000 * (long)1000;
        this.exceededWatermark = false;
        this.droppedBelowWatermark = false;

        this.exceededHighWatermarkListeners = new EventListenerList();
        this.droppedBelowHighWatermarkListeners = new EventListenerList();
        this.memoryInUseChangedListeners = new EventListenerList();
    }

    public static PixelMemoryTracker getMemory()
    {
        return instance;
    }

    public final long getMemoryInUse()
    {
        return this.memoryInUse;
    }

    public final long getHighWatermark()
    {
        return this.highWatermark;
    }

    public final void setHighWatermark(long value)
    {
        // Only positive values are accepted. A new watermark sets no flags and fires no events
        // until the next allocation or free.
        if (value <= 0)
        {
           throw new IllegalArgumentException(messages[0]);
        }

        this.highWatermark = value;
    }

    private void addEntry(Object owner, long amount)
    {
        // Callers hold the lock. Each owner may have only one entry, so a duplicate owner throws
        // before the total changes.
        if (this.entries.hasEntry(owner))
        {
           throw new IllegalArgumentException(messages[3]);
        }
        this.entries.add(owner, amount);
        increaseMemoryInUse(amount);
    }

    public final void memoryAllocated(Object owner, long amount)
    {
        synchronized (this.lock)
        {
            // Listeners are notified while the lock is still held.
            addEntry(owner, amount);
            fireMemoryUseEvents();
        }
    }

    public final void memoryFreed(Object owner)
    {
        if (owner == null)
        {
           throw new IllegalArgumentException(messages[1]);
        }

        synchronized (this.lock)
        {
            // An unknown owner throws, and the total stays unchanged.
            if(! this.entries.hasEntry(owner))
            {
               throw new IllegalArgumentException(messages[2]);
            }
            // The removed entry reports the amount recorded for that owner, so a free subtracts
            // exactly what the matching allocation added.
            long removedAmount = this.entries.removeEntry(owner);
            decreaseMemoryInUse(removedAmount);
            fireMemoryUseEvents();
        }
    }

    private void increaseMemoryInUse(long amount)
    {
        this.memoryInUse += amount;

        // Reaching the watermark counts as exceeding it: with a watermark of 1000, going from 900
        // to 1000 sets the exceeded flag. The flags are never cleared after firing, so each later
        // call repeats the exceeded event until a free drops below.
        if (this.memoryInUse >= this.highWatermark)
        {
            this.droppedBelowWatermark = false;
            this.exceededWatermark = true;
        }

        // pendingChange holds the signed net change since the last change event.
        this.pendingChange += amount;
    }

    private void decreaseMemoryInUse(long amount)
    {
        this.memoryInUse -= amount;

        // With a watermark of 1000, a free taking the total from 1200 to 400 switches the flags to
        // dropped below.
        if (this.memoryInUse < this.highWatermark)
        {
            this.exceededWatermark = false;
            this.droppedBelowWatermark = true;
        }

        this.pendingChange -= amount;
    }

    private void fireMemoryUseEvents()
    {
        // The two flags are never both true, because each is cleared wherever the other is set. At
        // most one watermark event fires per call, and always before the change event.
        if (this.exceededWatermark)
        {
            fireExceededHighWatermark(new MemoryUseEvent(this, this.memoryInUse, this.highWatermark, this.pendingChange));
        }

        if (this.droppedBelowWatermark)
        {
            fireDroppedBelowHighWatermark(new MemoryUseEvent(this, this.memoryInUse, this.highWatermark, this.pendingChange));
        }

        // A change of zero bytes fires no change event; otherwise the counter is reset after
        // listeners run.
        if (this.pendingChange != 0)
        {
            fireMemoryInUseChanged(new MemoryUseEvent(this, this.memoryInUse, this.highWatermark, this.pendingChange));

            this.pendingChange = 0;
        }
    }

    protected void fireExceededHighWatermark(MemoryUseEvent event)
    {
        notifyListeners(this.exceededHighWatermarkListeners, event);
    }

    public final void addFireExceededHighWatermarkListener(MemoryUseEventListener listener)
    {
        this.exceededHighWatermarkListeners.add(MemoryUseEventListener.class, listener);
    }

    public final void removeFireExceededHighWatermarkListener(MemoryUseEventListener listener)
    {
        this.exceededHighWatermarkListeners.remove(MemoryUseEventListener.class, listener);
    }

    protected void fireDroppedBelowHighWatermark(MemoryUseEvent event)
    {
      notifyListeners(this.droppedBelowHighWatermarkListeners, event);
    }

    public final void addDroppedBelowHighWatermarkListener(MemoryUseEventListener listener)
    {
        this.droppedBelowHighWatermarkListeners.add(MemoryUseEventListener.class, listener);
    }

    public final void removeDroppedBelowHighWatermarkListener(MemoryUseEventListener listener)
    {
        this.droppedBelowHighWatermarkListeners.remove(MemoryUseEventListener.class, listener);
    }

    protected void fireMemoryInUseChanged(MemoryUseEvent event)
    {
        notifyListeners(this.memoryInUseChangedListeners, event);
    }

    public final void addMemoryInUseChanged(MemoryUseEventListener listener)
    {
        this.memoryInUseChangedListeners.add(MemoryUseEventListener.class, listener);
    }

    public final void removeMemoryInUseChanged(MemoryUseEventListener listener)
    {
        this.memoryInUseChangedListeners.remove(MemoryUseEventListener.class, listener);
    }

    private void notifyListeners(EventListenerList listenerList, MemoryUseEvent event)
    {
        Object[] listeners = listenerList.getListenerList();

        // EventListenerList stores class and listener pairs in a flat array, so stepping back by
        // two from the last pair notifies the most recently added listener first.
        for (int ptr = listeners.length - 2; ptr >= 0; ptr -= 2)
        {
            if (listeners[ptr] == MemoryUseEventListener.class)
            {
                MemoryUseEventListener listener = (MemoryUseEventListener)listeners[ptr + 1];
                listener.memoryUseEventOccurred(event);
            }
        }
    }
}
