package org.jpedal.utils.repositories.generic;

/**
 * collects int arrays: an {@link IntArrayVector}
 */
public class IntArrayCollector extends IntArrayVector {

    /** the collecting is done: drops the unused room */
    public void finalizeArrays() {
        trim();
    }
}
