package unnamed;

/**
 * A single line run in the line-breaking algorithm.
 */
final class RunSegment {
    short size;
    byte cap;
    ObjectList items;

    public RunSegment() {
        // A new line starts at normal font height until a smiley raises it.
        cap = (byte) ImageResources.normalFont.getHeight();
        items = new ObjectList();
    }

    /**
     * If adding [adv] pixels would exceed [maxWidth],
     * close this line and start a new one.
     */
    public final RunSegment flushIfFull(int adv, int maxWidth, ObjectList runs) {
        // The test is strict, so a run that exactly fills maxWidth still fits. Callers must keep
        // the returned segment, because this one goes into runs.
        if (size + adv > maxWidth) {
            runs.add(this);
            return new RunSegment();
        }
        return this;
    }

    /**
     * Add an item to this line; a smiley may raise the line height.
     */
    public final RunSegment addItem(Object item, int width) {
        items.add(item);
        if (item instanceof SmileyNode) {
            // Recomputed rather than accumulated, so the height is never larger than the bigger of
            // the font and smiley heights.
            cap = (byte) Math.max(ImageResources.normalFont.getHeight(), SmileyText.smileyHeight);
        }
        size += width;
        return this;
    }
}
