package org.jpedal.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the areas of a document shown highlighted (search results, selected text), by page; an area is
 * {x, y, width, height} in page units with the origin at the bottom left
 */
public class TextHighlight {

    private final Map<Integer, List<int[]>> areasByPage = new HashMap<>();

    /** adds areas of the page; isTextSelection marks a selection rather than found text */
    public void addHighlights(final int[][] areas, final boolean isTextSelection, final int page) {
        if (areas == null) {
            return;
        }
        final List<int[]> pageAreas = areasByPage.computeIfAbsent(page, key -> new ArrayList<>());
        for (final int[] area : areas) {
            if (area != null && area.length >= 4) {
                pageAreas.add(area.clone());
            }
        }
    }

    public void clearHighlights() {
        areasByPage.clear();
    }

    /** the page's highlighted areas (none: an empty array) */
    public int[][] getHighlightedAreas(final int page) {
        final List<int[]> pageAreas = areasByPage.get(page);
        return pageAreas == null ? new int[0][] : pageAreas.toArray(new int[0][]);
    }
}
