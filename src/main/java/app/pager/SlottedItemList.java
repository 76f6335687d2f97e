/*
 * Interleaves slot positions among source items: the first slot sits at firstSlot, then one after
 * every interval items; a firstSlot of zero disables slots.
 */
package app.pager;

public class SlottedItemList implements SlottedSource {

    private int firstSlot;
    private int interval;
    private ItemSource source;

    public SlottedItemList(int firstSlot, int interval, ItemSource source) {
        this.firstSlot = firstSlot;
        this.interval = interval;
        this.source = source;
    }

    @Override
    public Object getItem(int position) {
        if (firstSlot == 0)
            return source.getItem(position);

        // Subtracts the slots at or before position; with firstSlot 3 and interval 2, positions 4,
        // 5 and 7 map to items 3, 4 and 5.
        return position < firstSlot
                ? source.getItem(position)
                : source.getItem(position - 1 - (position - firstSlot) / (interval + 1));
    }

    @Override
    public boolean isSlot(int position) {
        if (firstSlot == 0)
            return false;

        // source item count may be less than firstSlot, so have to check
        // special case when source.getCount() <= firstSlot is added to produce last slot
        int wholeCount = source.getCount();

        return
                (wholeCount <= firstSlot && position == wholeCount)
                || (position >= firstSlot && (position - firstSlot) % (interval + 1) == 0);
    }

    @Override
    public int getCount() {
        int wholeCount = source.getCount();

        if (firstSlot == 0)
            return wholeCount;

        // A short source still gets one trailing slot; otherwise 7 items with firstSlot 3 and
        // interval 2 give 9 positions.
        return (wholeCount <= firstSlot)
                ? wholeCount + 1
                : wholeCount + 1 + (wholeCount - firstSlot -1) / interval;
    }

}
