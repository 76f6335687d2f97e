/*
 * Null-tolerant equality and hashing helpers.
 */
package app.util;

import java.util.Arrays;

public class ObjectUtils {

    public static boolean equalsSafe(Object obj1, Object obj2) {
        // Two nulls are equal; null against a non-null value is not.
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public static int hashAll(Object... values) {
        // Order-sensitive over all arguments; an explicit null array hashes to 0.
        return Arrays.hashCode(values);
    }

    public static int hashOf(Object object) {
        return object == null ? 0 : object.hashCode();
    }
}
