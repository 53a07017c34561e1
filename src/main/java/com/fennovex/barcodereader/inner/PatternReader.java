/*
 * Adapts RowReader to the pattern readers. Each final override under a RowReader name forwards its
 * arguments unchanged, in the same order, to the abstract method declared here. A subclass
 * therefore implements only the pattern-reader names. Its constructor sets maxLength, ratio and
 * elementCount, then calls setTolerance, which copies them into the RowReader fields that readLine
 * uses.
 */
package com.fennovex.barcodereader.inner;

/**
 * The {@link RowReader} under the names the pattern readers use: each of their methods stands for
 * the row reader method of the same place.
 */
public abstract class PatternReader extends RowReader {
    /**
     * Becomes RowReader's maxErrors, the value getLinesNeeded returns.
     */
    protected int maxLength;
    protected int ratio;
    /**
     * Becomes moduleCount: the number of elements summed into readLine's first window, and the
     * margin its loop condition keeps below the run count.
     */
    protected int elementCount;

    public abstract int indexForLength(int length);

    public abstract boolean hasChecksum();

    public int checkDigitIndex(String value) {
        return -1;
    }

    public abstract double getMinScore();

    public abstract double getMaxScore();

    protected abstract boolean isValidEdge(int count, int[] measures, int index, int width);

    protected abstract int decodeStart(int row, int column, int distance, int[] measures, int offset, int position,
            int mode, int width, int minWidth);

    protected abstract boolean isValidEnd(int count, int[] measures, int index, int width);

    protected abstract int decodeEnd(int row, int column, int distance, int[] measures, int offset, int position,
            int mode, int width, int minWidth, int extra);

    protected abstract int[] computeNextRange(int[] measures, int index, int width, int value);

    public abstract String encodeString(String s);

    /** Called last by each reader's constructor, once its own fields are set. */
    protected void setTolerance(float tolerance) {
        // The values are copied, not linked, so a field changed after this call no longer reaches
        // RowReader.
        maxErrors = maxLength;
        scale = ratio;
        moduleCount = elementCount;
        setRatio(tolerance);
    }

    /**
     * Forwards to addCandidate, which keeps only offset, count, value and position. It files the
     * group under starts when isStart is true and under ends otherwise.
     */
    protected void decodeGroup(int row, int column, int[] measures, int offset, int count, int position, int value,
            boolean isStart, int mode) {
        addCandidate(row, column, measures, offset, count, position, value, isStart, mode);
    }

    @Override
    public final int decodeStart(int elementCount) {
        return indexForLength(elementCount);
    }

    @Override
    public final boolean usesChecksum() {
        return hasChecksum();
    }

    @Override
    public final double getMaxRatio() {
        return getMaxScore();
    }

    @Override
    public final double getMinRatio() {
        return getMinScore();
    }

    @Override
    protected final boolean isValidGuard(int count, int[] widths, int index, int windowWidth) {
        return isValidEdge(count, widths, index, windowWidth);
    }

    @Override
    protected final int decodeLeftGroup(int line, int direction, int count, int[] widths, int index, int position,
            int mode, int windowWidth, int smallestWidth) {
        return decodeStart(line, direction, count, widths, index, position, mode, windowWidth, smallestWidth);
    }

    @Override
    protected final boolean isGuardPosition(int count, int[] widths, int index, int windowWidth) {
        return isValidEnd(count, widths, index, windowWidth);
    }

    @Override
    protected final int decodeRightGroup(int line, int direction, int count, int[] widths, int index, int position,
            int mode, int windowWidth, int smallestWidth, int wideWindowWidth) {
        return decodeEnd(line, direction, count, widths, index, position, mode, windowWidth, smallestWidth,
                wideWindowWidth);
    }

    @Override
    protected final int[] updateCounters(int[] widths, int index, int windowWidth, int wideWindowWidth) {
        return computeNextRange(widths, index, windowWidth, wideWindowWidth);
    }

    @Override
    protected final int sumWidths(int[] widths) {
        return 0;
    }

    @Override
    public final String decode(String value) {
        return encodeString(value);
    }
}
