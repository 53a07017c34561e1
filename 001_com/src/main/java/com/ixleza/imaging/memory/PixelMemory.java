/*
 * Abstract base for a block of pixel memory that hands out accessors, counts nested locks and
 * shuts itself down on disposal. acquirePixelAccessor takes a lock, asks the subclass for an
 * accessor through llGetPixelAccessor and records it in a list guarded by accessorLock. lock and
 * unlock share stateLock and call the llLock and llUnlock hooks only on the outermost lock and
 * unlock. dispose releases the listed accessors, drops every lock and closes the memory so later
 * lock calls throw, then runs the subclass cleanup hooks.
 */
package com.ixleza.imaging.memory;

import com.ixleza.shared.Disposable;

import java.util.ArrayList;

public abstract class PixelMemory implements Cloneable, Disposable
{
    private Object accessorLock = new Object();
    private boolean disposed = false;
    private ArrayList<PixelAccessor> accessors = new ArrayList<PixelAccessor>();
    private Object stateLock = new Object();
    private int lockCount = 0;
    private boolean isOpen = true;
    private static final String[] messages = {
        decode(""),
        decode(""),
        decode("")
    };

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
                    key = 15;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public final PixelAccessor acquirePixelAccessor() throws PixelMemoryException
    {
        // The lock taken here stays held while the accessor is in use; it is undone here only when
        // the subclass returns no accessor.
        lock();
        PixelAccessor accessor = llGetPixelAccessor(createReleasedReceiver());

        if (accessor == null)
        {
            unlock();
            throw new PixelMemoryException(messages[2]);
        }

        // The same lock object is handed to package code through getAccessorLock, so list changes
        // made there should hold it too.
        synchronized (accessorLock)
        {
            accessors.add(accessor);
        }

        return accessor;
    }

    private PixelAccessorReleasedReceiver createReleasedReceiver()
    {
        return new AccessorReleasedReceiver(this);
    }

    private void releaseAccessors() throws PixelMemoryException
    {
        // Release every accessor still in the list
        while (this.accessors.size() > 0)
        {
            // The loop always takes index 0, so it ends only once each release call removes that
            // accessor from the list.
            this.accessors.get(0).release();
        }
    }

    public void dispose()
    {
        dispose(true);
    }

    protected void dispose(boolean disposing)
    {
        // A second dispose call finds disposed already set and does nothing.
        if (! this.disposed)
        {
            if (disposing)
            {
                try
                {
                    releaseAccessors();
                    // Releasing all locks also marks the memory closed, so any lock call after
                    // disposal throws.
                    releaseAllLocks();
                }
                catch (PixelMemoryException ex)
                {
                    // Disposal goes on even if releasing fails
                }

                // Managed cleanup runs only when disposing is true, while unmanaged cleanup below
                // runs in both cases.
                disposeManagedResources();
            }

            disposeUnmanagedResources();
            this.disposed = true;
        }
    }

    protected abstract void disposeManagedResources();
    protected abstract void disposeUnmanagedResources();

    public final void lock() throws PixelMemoryException
    {
        synchronized (stateLock)
        {
            if (! this.isOpen)
            {
                throw new PixelMemoryException(messages[0]);
            }
            // Only the step from zero to one lock calls llLock; three lock calls invoke it once
            // and leave lockCount at 3.
            if (this.lockCount == 0)
            {
                llLock();
            }

            this.lockCount++;
        }
    }

    /**
     * Callers must hold stateLock. llUnlock runs only when the last lock is dropped, and unlocking
     * with no lock held takes the count to -1 and throws.
     */
    private final void releaseOneLock() throws PixelMemoryException
    {
        if (this.lockCount == 1)
        {
            llUnlock();
        }

        --this.lockCount;
        if (this.lockCount < 0)
        {
            throw new PixelMemoryException(messages[1]);
        }
    }

    public final void unlock() throws PixelMemoryException
    {
        synchronized (stateLock)
        {
            releaseOneLock();
        }
    }

    private final boolean hasLocks()
    {
        return this.lockCount > 0;
    }

    public final boolean getIsLocked()
    {
        synchronized (stateLock)
        {
            return hasLocks();
        }
    }

    private final void releaseAllLocks() throws PixelMemoryException
    {
        synchronized (stateLock)
        {
            // Each pass drops one nesting level, so llUnlock runs once if any lock was held and
            // not at all otherwise.
            while(hasLocks())
            {
                releaseOneLock();
            }

            // The memory is closed even when no locks were held.
            this.isOpen = false;
        }
    }

    public final int getHeight()
    {
        return llGetHeight();
    }

    public final int getRowStride()
    {
        return llGetRowStride();
    }

    protected abstract int llGetHeight();
    protected abstract int llGetRowStride();
    protected abstract PixelAccessor llGetPixelAccessor(PixelAccessorReleasedReceiver receiver);
    protected abstract PixelMemory llClone();
    /**
     * Both hooks do nothing by default; subclasses override them to pin or unpin their storage.
     */
    protected void llLock() { }
    protected void llUnlock() { }


    @Override
    public final Object clone()
    {
        // No call reaches Object.clone, so the copy is whatever the subclass's llClone builds.
        return llClone();
    }

    public final boolean getIsDisposed()
    {
        return disposed;
    }

    // Package access to the accessor lock and list
    static Object getAccessorLock(PixelMemory memory)
    {
        return memory.accessorLock;
    }

    static ArrayList getAccessors(PixelMemory memory)
    {
        // Returns the live list field itself, so changes made through it affect this memory's
        // accessor list.
        return memory.accessors;
    }

    /**
     * The release method of this base receiver is empty; acquirePixelAccessor passes an
     * AccessorReleasedReceiver instead.
     */
    public static class PixelAccessorReleasedReceiver {
       final PixelMemory memory;

       public PixelAccessorReleasedReceiver(PixelMemory memory) {
          this.memory = memory;
       }

       public void release(PixelAccessor accessor) throws PixelMemoryException {
       }
    }
}
