/*
 * Reports the total bytes, available bytes and block size of the filesystem under a path. Each one
 * runs StatFs on the known path from StorageManager that best matches the given path. Each public
 * method returns null instead of throwing when the stat fails. The long-valued StatFs getters are
 * used from API 18 on, and the int getters before that.
 */
package app.storage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.math.BigInteger;

import app.log.Logger;

public class StorageSizes {

    private static final String TAG = "b";

    /**
     * BigInteger keeps the product of block count and block size from overflowing.
     */
    private static BigInteger availableBlockCount(StatFs stat) {
        return BigInteger.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks());
    }

    public static BigInteger getAvailableBytes(String path) {
        try {
            StatFs stat = new StatFs(resolvePath(path));
            // Example: 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 bytes.
            return availableBlockCount(stat).multiply(blockSize(stat));
        } catch (Exception ex) {
            Logger.debug(TAG, "Unable to stat external memory: " + path);
            return null;
        }
    }

    private static BigInteger blockCount(StatFs stat) {
        return BigInteger.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCountLong() : stat.getBlockCount());
    }

    private static BigInteger blockSize(StatFs stat) {
        return BigInteger.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize());
    }

    public static Long getBlockSize(String path) {
        try {
            StatFs stat = new StatFs(resolvePath(path));
            return blockSize(stat).longValue();
        } catch (Exception ex) {
            Logger.debug(TAG, "Unable to stat external memory: " + Environment.getExternalStorageDirectory().getPath());
            return null;
        }
    }

    /**
     * Maps the path to the longest entry of the provider's path list that contains it, so StatFs
     * runs on a known root rather than on the exact path. A path under none of them resolves to
     * the separator.
     */
    private static String resolvePath(String path) {
        return StorageManager.getInstance().getBestPath(path);
    }

    public static BigInteger getTotalBytes(String path) {
        try {
            StatFs stats = new StatFs(resolvePath(path));
            return blockCount(stats).multiply(blockSize(stats));
        } catch (Exception ex) {
            Logger.debug(TAG, "Unable to stat external memory: " + path);
            return null;
        }
    }
}
