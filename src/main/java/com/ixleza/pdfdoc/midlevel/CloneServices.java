package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the tasks held back while a document is written (or copied), runs them at the phases
 * they wait for, and maps objects of a source document to their copies.
 */
@AtalaInternal
public class CloneServices {
    private final List<DeferredTask<?>> tasks = new ArrayList<DeferredTask<?>>();
    /**
     * Keyed by identity, so equal but distinct objects keep separate copies.
     */
    private final Map<Object, Object> copies = new IdentityHashMap<Object, Object>();

    public CloneServices() {
    }

    public void registerDeferredTask(DeferredTask<?> task) {
        tasks.add(task);
    }

    /** Runs every task for a phase and drops those that are done. */
    public void processTasks(ClonePhase phase, Object sender) {
        // Iterates over a snapshot, so tasks can be removed during the loop. Tasks registered
        // while tasks run wait for the next call.
        for (Iterator<DeferredTask<?>> it = new ArrayList<DeferredTask<?>>(tasks).iterator(); it.hasNext();) {
            DeferredTask<?> task = it.next();
            if (task.run(this, phase, sender))
                tasks.remove(task);
        }
    }

    /** Records the copy of an object. */
    public void putObject(Object original, Object copy) {
        copies.put(original, copy);
    }

    /** @return the copy of an object, or the object itself when it was not copied */
    public Object getObject(Object original) {
        Object copy = copies.get(original);
        // A copy recorded as null reads back as the original itself.
        return copy != null ? copy : original;
    }
}
