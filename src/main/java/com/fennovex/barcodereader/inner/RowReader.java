package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Base of the one-dimensional symbology readers. A scan line is given as the widths of its runs,
 * white first (index 0 is the white run before the first bar, so bars stand at odd indices). The
 * line is walked two elements at a time with a sliding window of {@code moduleCount} elements;
 * where the reader accepts a start group or an end group it records a candidate, and every start
 * and end candidate pair whose element count the reader accepts is decoded as one symbol.
 */
public abstract class RowReader {
    /** Widths read past the end of a line (the readers look one element beyond a window). */
    private static final int PADDING = 16;

    /** Width pattern (one decimal digit per element, in modules) to key. */
    protected Hashtable<Long, Integer> decodeTable;
    /** Scan lines that must give the same text before it is reported. */
    protected int maxErrors;
    /** Factor the readers apply to quiet zone widths. */
    protected int scale;
    /** Elements in the sliding window, the start group. */
    protected int moduleCount;
    /** Quiet zone around a symbol, as a share of its widest element; 0 skips the check. */
    private float quietZoneRatio;

    /**
     * Entries are {offset, count, key, position}. They are cleared at the start of each line.
     */
    private final ArrayList<int[]> starts = new ArrayList<int[]>();
    private final ArrayList<int[]> ends = new ArrayList<int[]>();

    /** Returns -1 when a symbol of {@code elementCount} elements cannot be of this symbology. */
    public abstract int decodeStart(int elementCount);

    public abstract boolean usesChecksum();

    public abstract double getMaxRatio();

    public abstract double getMinRatio();

    protected abstract boolean isValidGuard(int count, int[] widths, int index, int windowWidth);

    protected abstract int decodeLeftGroup(int line, int direction, int count, int[] widths, int index,
            int position, int mode, int windowWidth, int smallestWidth);

    protected abstract boolean isGuardPosition(int count, int[] widths, int index, int windowWidth);

    protected abstract int decodeRightGroup(int line, int direction, int count, int[] widths, int index,
            int position, int mode, int windowWidth, int smallestWidth, int wideWindowWidth);

    protected abstract int[] updateCounters(int[] widths, int index, int windowWidth, int wideWindowWidth);

    protected abstract int sumWidths(int[] widths);

    public abstract void decodeRow(int count, int[] row, ScanResult result, ScanResult alternative);

    /** Turns the decoded values (one char each) into the symbol's text, or null when they are invalid. */
    public abstract String decode(String value);

    public int getLinesNeeded() {
        return maxErrors;
    }

    protected void setRatio(float quietZone) {
        quietZoneRatio = quietZone;
    }

    /**
     * Reads one scan line.
     *
     * @param line the line number
     * @param widths the run widths, white first
     * @param count the number of runs
     * @param result where the first text read goes
     * @param alternative where a text that differs from {@code result} goes
     */
    public void readLine(int line, int[] widths, int count, ScanResult result, ScanResult alternative) {
        starts.clear();
        ends.clear();
        // The copy keeps the caller's array untouched. Its PADDING extra zeros let a reader look
        // past the last run without leaving the array.
        int[] row = Arrays.copyOf(widths, count + PADDING);
        int windowWidth = 0;
        // The first window covers runs 1 to moduleCount, starting at the first bar, or fewer runs
        // on a short line.
        for (int k = 1; k <= moduleCount && k < count; k++) {
            windowWidth += row[k];
        }
        // state holds {window index, window width, third counter}.
        int[] state = { 1, windowWidth, sumWidths(row) };
        int smallest = Integer.MAX_VALUE;
        // The leading white run's width is the x position of the first bar.
        int position = row[0];
        while (state[0] + moduleCount <= count) {
            int index = state[0];
            if (isValidGuard(count, row, index, state[1])) {
                // smallest carries over from one call to the next and is never reset within a
                // line.
                smallest = decodeLeftGroup(line, 0, count, row, index, position, 0, state[1], smallest);
            }
            if (isGuardPosition(count, row, index, state[1])) {
                smallest = decodeRightGroup(line, 0, count, row, index, position, 0, state[1], smallest, state[2]);
            }
            // This matches the next index only when updateCounters moves the index by two, one bar
            // and one space.
            position += row[index] + row[index + 1];
            state = updateCounters(row, index, state[1], state[2]);
        }
        for (int[] start : starts) {
            for (int[] end : ends) {
                // The length runs from the start group's offset to the end of the end group.
                // Example: a start at 1 and a 3-element end at 57 give 59.
                int length = end[0] + end[1] - start[0];
                // An end at the same offset as the start is still tried; only ends before it are
                // skipped.
                if (end[0] < start[0] || decodeStart(length) == -1 || !hasQuietZones(row, count, start[0], length)) {
                    continue;
                }
                // The slice also gets PADDING trailing elements, filled with zeros where it runs
                // past the row.
                decodeRow(length, Arrays.copyOfRange(row, start[0], start[0] + length + PADDING), result, alternative);
            }
        }
    }

    private boolean hasQuietZones(int[] row, int count, int first, int length) {
        int widest = 0;
        for (int k = first; k < first + length; k++) {
            widest = Math.max(widest, row[k]);
        }
        // first must be at least 1, since the run before the symbol is read as its leading quiet
        // zone.
        int before = row[first - 1];
        // With no run after the symbol, the trailing zone counts as 0, so it passes only when
        // quietZoneRatio is 0.
        int after = first + length < count ? row[first + length] : 0;
        return Math.min(before, after) >= quietZoneRatio * widest;
    }

    /**
     * Matches {@code count} widths from {@code offset} against the decode table. Each width is rounded
     * to whole modules of {@code modules} over the group.
     *
     * @return the key, or -1 when there is none in {@code minKey..maxKey}
     */
    protected int decodePattern(int[] widths, int offset, int count, int modules, int minKey, int maxKey,
            boolean exactModules) {
        int total = 0;
        for (int k = 0; k < count; k++) {
            total += widths[offset + k];
        }
        if (total < modules) {
            return -1;
        }
        long pattern = 0;
        int sum = 0;
        for (int k = 0; k < count; k++) {
            // Example: widths 3, 6, 3 with modules 4 total 12 and round to 1, 2, 1, giving pattern
            // 121. A width never rounds below 1.
            int width = Math.max(1, Math.round(widths[offset + k] * modules / (float) total));
            // Each element takes one decimal digit of the key, so a width above 9 cannot be
            // encoded.
            if (width > 9) {
                return -1;
            }
            // A long holds at most 18 digits, so count must stay at or below 18.
            pattern = pattern * 10 + width;
            sum += width;
        }
        if (exactModules && sum != modules) {
            return -1;
        }
        Integer key = decodeTable.get(pattern);
        if (key == null || key < minKey || key > maxKey) {
            return -1;
        }
        return key;
    }

    /** Records a start ({@code isStart}) or end group of {@code count} elements at {@code offset}. */
    protected void addCandidate(int line, int direction, int[] widths, int offset, int count, int position,
            int key, boolean isStart, int mode) {
        (isStart ? starts : ends).add(new int[] { offset, count, key, position });
    }

    /** Decodes the values of one symbol; values of 65535 are unresolved and drop the symbol. */
    protected void buildResult(ArrayList<Integer> values, ScanResult result, ScanResult alternative) {
        StringBuilder raw = new StringBuilder();
        for (int value : values) {
            // One unresolved value drops the whole symbol, and nothing is added to either result.
            if (value == 65535) {
                return;
            }
            raw.append((char) value);
        }
        String text = decode(raw.toString());
        if (text == null) {
            return;
        }
        // The first text fills result, and later matching lines add to it. Any text that differs
        // goes to alternative, even when alternative already holds another text.
        if (result.getText() == null || result.getText().equals(text)) {
            result.add(text);
        } else {
            alternative.add(text);
        }
    }
}
