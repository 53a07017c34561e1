package org.jpedal.utils.repositories.generic;

/**
 * areas {x, y, width, height}: an {@link IntArrayVector}
 */
public class AreaList extends IntArrayVector {

    public void addArea(final int[] area) {
        addElement(area);
    }

    public int[][] getAreas() {
        return get();
    }
}
