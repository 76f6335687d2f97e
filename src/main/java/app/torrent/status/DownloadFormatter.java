/*
 * Formats sizes, progress, remaining time, file counts and speeds as display strings, delegating
 * byte formatting to SizeFormatter.
 */
package app.torrent.status;

import java.util.Locale;

import format.SizeFormatter;
import app.size.ByteUnit;

import valnonix.apps.torrent.R;

public class DownloadFormatter {

    public static String formatSize(long size) {
        return String.format("%s%s",
                SizeFormatter.formatAuto(size, true),
                SizeFormatter.unitSuffix(size)
        );
    }

    public static String formatSizeRatio(long done, long total) {
        // The unit comes from total, so both numbers share it and the label is printed once.
        ByteUnit unit = SizeFormatter.pickUnit(total);

        return String.format("%s / %s%s",
                SizeFormatter.formatIn(done, unit, true),
                SizeFormatter.formatIn(total, unit, true),
                unit.getLabel()
        );
    }

    public static String formatRemainingTime(long done, long total, long speed) {
        // Counts whole seconds left; a zero or negative speed gives 0, which prints as 00:00:00.
        long eta = speed > 0 ? (total - done) / speed : 0;

        // 7384 seconds prints 02:03:04: 7384 / 3600 = 2 hours, 184 / 60 = 3 minutes, 7384 % 60 = 4
        // seconds. Hours are not capped at two digits.
        return String.format("%02d:%02d:%02d",
                eta / 3600,
                (eta % 3600) / 60,
                (eta % 60)
        );
    }

    public static String formatFileCount(long finished, long cnt) {
        return String.format(Locale.getDefault(),
                "%d/%d %s",
                finished,
                cnt,
                valnonix.apps.torrent.application.MyApplication.getInstance().getString(R.string.filesTxt)
        );
    }

    public static String formatSpeed(long bytesPerSecond) {
        String secondSiUnit = valnonix.apps.torrent.application.MyApplication.getInstance().getString(R.string.secondSiUnit);

        String speedStr;
        ByteUnit unit = ByteUnit.MEGA_BYTE;
        long mb = bytesPerSecond / unit.getBytes();
        // At one megabyte unit or more, the speed shows one decimal in MB. Below that it shows
        // whole kilobytes, truncated, so anything under one kilobyte unit shows 0.
        if (mb > 0) {
            speedStr = String.format("%.1f %s/%s", (double) bytesPerSecond / unit.getBytes(), unit.getLabel(), secondSiUnit);
        } else {
            long kb = bytesPerSecond / ByteUnit.KILO_BYTE.getBytes();
            speedStr = String.format("%d %s/%s", kb, ByteUnit.KILO_BYTE.getLabel(), secondSiUnit);
        }
        return speedStr;
    }
}
