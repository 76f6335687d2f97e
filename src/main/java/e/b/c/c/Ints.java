package e.b.c.c;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Static helpers for int values and int arrays.
 */
public final class Ints {
    /**
     * A list backed by an array copies only its own range. Any other collection is read element by
     * element through intValue(), which narrows wider numbers such as long or double.
     */
    public static int[] toArray(Collection<? extends Number> collection) {
        if (collection instanceof IntArrayAsList) {
            return ((IntArrayAsList) collection).toIntArray();
        }
        Object[] array = collection.toArray();
        int length = array.length;
        int[] iArr = new int[length];
        for (int i = 0; i < length; i++) {
            Preconditions.checkNotNull(array[i]);
            iArr[i] = ((Number) array[i]).intValue();
        }
        return iArr;
    }

    /**
     * Returns only -1, 0 or 1, never a difference, so no overflow can occur.
     */
    public static int compare(int i, int i2) {
        if (i < i2) {
            return -1;
        }
        return i > i2 ? 1 : 0;
    }

    /**
     * Identity hash, matching Integer.hashCode, so the list hash below agrees with other List
     * implementations.
     */
    public static int hashCode(int i) {
        return i;
    }

    /**
     * Searches the half-open range [i2, i3). Returns an absolute array index, or -1.
     */
    private static int indexOf(int[] iArr, int i, int i2, int i3) {
        while (i2 < i3) {
            if (iArr[i2] == i) {
                return i2;
            }
            i2++;
        }
        return -1;
    }

    /**
     * Same range as indexOf, scanned from the end, so it finds the last match.
     */
    private static int lastIndexOf(int[] iArr, int i, int i2, int i3) {
        for (int i4 = i3 - 1; i4 >= i2; i4--) {
            if (iArr[i4] == i) {
                return i4;
            }
        }
        return -1;
    }

    /**
     * Fixed-size view over array[start, end). set() writes through to the shared array. Every
     * instance has at least one element, because subList returns an empty list instead of an empty
     * view.
     */
    private static class IntArrayAsList extends AbstractList<Integer> implements RandomAccess, Serializable {
        final int[] array;
        final int end;
        final int start;

        IntArrayAsList(int[] iArr, int i, int i2) {
            this.array = iArr;
            this.start = i;
            this.end = i2;
        }

        @Override
        public boolean contains(Object obj) {
            return (obj instanceof Integer) && Ints.indexOf(this.array, ((Integer) obj).intValue(), this.start, this.end) != -1;
        }

        @Override
        public int indexOf(Object obj) {
            int lastIndexOf;
            // Converts the absolute index into a list position.
            if ((obj instanceof Integer) && (lastIndexOf = Ints.indexOf(this.array, ((Integer) obj).intValue(), this.start, this.end)) >= 0) {
                return lastIndexOf - this.start;
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object obj) {
            int lastIndexOf;
            if ((obj instanceof Integer) && (lastIndexOf = Ints.lastIndexOf(this.array, ((Integer) obj).intValue(), this.start, this.end)) >= 0) {
                return lastIndexOf - this.start;
            }
            return -1;
        }

        @Override
        public boolean equals(@NullableDecl Object obj) {
            if (obj == this) {
                return true;
            }
            // Two array views are compared value by value without boxing. Any other list goes
            // through the AbstractList comparison.
            if (!(obj instanceof IntArrayAsList)) {
                return super.equals(obj);
            }
            IntArrayAsList intArrayAsList = (IntArrayAsList) obj;
            int size2 = size();
            if (intArrayAsList.size() != size2) {
                return false;
            }
            for (int i = 0; i < size2; i++) {
                if (this.array[this.start + i] != intArrayAsList.array[intArrayAsList.start + i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Follows the List hash rule. For example, [1, 2] gives (31*1 + 1)*31 + 2 = 994.
         */
        @Override
        public int hashCode() {
            int i = 1;
            for (int i2 = this.start; i2 < this.end; i2++) {
                i = (i * 31) + Ints.hashCode(this.array[i2]);
            }
            return i;
        }

        @Override
        public Integer get(int i) {
            Preconditions.checkElementIndex(i, size());
            return Integer.valueOf(this.array[this.start + i]);
        }

        @Override
        public Integer set(int i, Integer num) {
            Preconditions.checkElementIndex(i, size());
            int[] iArr = this.array;
            int i2 = this.start;
            int i3 = iArr[i2 + i];
            Preconditions.checkNotNull(num);
            iArr[i2 + i] = num.intValue();
            return Integer.valueOf(i3);
        }

        /**
         * Bounds are relative to this view. With start = 2, subList(1, 3) covers array[3, 5).
         */
        @Override
        public List<Integer> subList(int i, int i2) {
            Preconditions.checkPositionIndexes(i, i2, size());
            if (i == i2) {
                return Collections.emptyList();
            }
            int[] iArr = this.array;
            int i3 = this.start;
            return new IntArrayAsList(iArr, i + i3, i3 + i2);
        }

        int[] toIntArray() {
            int i = this.start;
            return Arrays.copyOfRange(this.array, i, this.end);
        }

        @Override
        public int size() {
            return this.end - this.start;
        }

        /**
         * Holds because no view is empty.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public String toString() {
            // Reads array[start] without a check, which relies on the view being non-empty.
            StringBuilder sb = new StringBuilder(size() * 5);
            sb.append('[');
            sb.append(this.array[this.start]);
            for (int i = this.start + 1; i < this.end; i++) {
                sb.append(", ");
                sb.append(this.array[i]);
            }
            sb.append(']');
            return sb.toString();
        }
    }
}
