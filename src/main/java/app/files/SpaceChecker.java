/*
 * Throws InsufficientSpaceException when the free bytes reported for a path are fewer than a
 * required byte count. The message is formatted from AppStrings.notEnoughSpace and shows both
 * sizes with units.
 */
package app.files;

import app.core.AppStrings;
import app.core.ResourceUtils;
import format.SizeFormatter;
import app.storage.StorageSizes;

import java.math.BigInteger;

public class SpaceChecker {
    private static long availableBytes(String path) {
        BigInteger value = StorageSizes.getAvailableBytes(path);
        // A null size reads as 0, so any positive requirement then fails; longValue keeps only the
        // low 64 bits.
        return (value != null) ? value.longValue() : 0;
    }

    private static String buildMessage(long required, long available) {
        return ResourceUtils.getFormattedString(
                AppStrings.notEnoughSpace,
                SizeFormatter.formatWithUnit(required),
                SizeFormatter.formatWithUnit(available));
    }

    public static class InsufficientSpaceException extends RuntimeException {
        public InsufficientSpaceException(String msg) {
            super(msg);
        }
    }

    public static void checkSpace(long required, String path) {
        long free = availableBytes(path);
        long available = availableBytes(path);
        // Equal values pass: requiring exactly the free amount does not throw.
        if (required > available) {
            String msg = buildMessage(required, free);
            throw new InsufficientSpaceException(msg);
        }
    }
}
