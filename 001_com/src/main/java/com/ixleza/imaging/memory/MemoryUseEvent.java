package com.ixleza.imaging.memory;

import java.util.EventObject;

/** Tracks how much image data is in use.
 *
 */
public class MemoryUseEvent extends EventObject {
    /** For serialization */
    static final long serialVersionUID = 1L;
    
    private long memoryInUse;
    private long highWatermark;
    private long change;
    
    /**
     * Create a new MemoryUseEvent instance.
     * @param tracker an instance of the {@link com.ixleza.imaging.memory.PixelMemoryTracker}
     * @param memoryInUse a long value representing memory in use
     * @param highWatermark a long value representing high watermark mark
     * @param change a long value representing change in memory use
     */
    public MemoryUseEvent(Object tracker, long memoryInUse, long highWatermark, long change) {
        super(tracker);
        this.memoryInUse = memoryInUse;
        this.highWatermark = highWatermark;
        this.change = change;
    }
    
    /** Returns the current memory in use.
     * 
     * @return the current memory in use expressed in bytes.
     */
    public final long getMemoryInUse() {
        return memoryInUse;
    }

    /** Returns the historical peak memory in use.
     * 
     * @return the peak memory in use expressed in bytes.
     */
    public final long getHighWatermark() {
        return highWatermark;
    }

    /** Returns the amount of change that triggered this event.
     * 
     * @return the amount of change expressed in bytes.
     */
    public final long getChange() {
        return change;
    }

}
