package valnonix.apps.torrent.dm.info;

import app.util.ObjectUtils;

/**
 * A span of pieces from first to last. The progress fields can change without changing its
 * identity.
 */
public class PieceRange {
    private long total;
    private long done;
    private long count;
    private long first=-1;
    private long last=-1;
    private long size;
    private long priority;

    public PieceRange(long first, long last, long count, long done, long total, long size, long priority) {
        this.first = first;
        this.last = last;
        this.count = count;
        this.done = done;
        this.total = total;
        this.size = size;
        this.priority = priority;
    }

    public PieceRange copy(){
        return new PieceRange(first, last, count, done, total, size, priority);
    }

    public long getTotal() {
        return total;
    }

    public long getDone() {
        return done;
    }

    public long getCount() {
        return count;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }

    public long getPriority() {
        return priority;
    }

    public long getSize() {
        return size;
    }

    /**
     * Only first and last count. Done, count and priority have setters and stay out of equals and
     * hashCode, so updating progress keeps the range findable in a set.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || PieceRange.class != other.getClass()) return false;

        // compares only piece indexes
        final PieceRange item = (PieceRange) other;
        return ObjectUtils.equalsSafe(Long.valueOf(first), Long.valueOf(item.first)) &&
                ObjectUtils.equalsSafe(Long.valueOf(last), Long.valueOf(item.last));
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(first, last);
    }

    /**
     * For example, first 3 and last 7 give "[3, 7p]".
     */
    public String toRangeString() {
        return "[" + first + ", " + last + "p]";
    }

    public void setDone(long newDone) {
        done = newDone;
    }

    public void setCount(long newCount) {
        count = newCount;
    }

    public void setPriority(long newPriority) {
        priority = newPriority;
    }
}
