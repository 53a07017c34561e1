package com.ixleza.imaging.memory;

import java.util.EventListener;

/** Listen for memory use events.
 * 
 *
 */
public interface MemoryUseEventListener extends EventListener {
    /** Handle memory use event.
     * 
     * @param e the event the listener will be informed about
     */
    void memoryUseEventOccurred(MemoryUseEvent e);
}
