/*
 * Turns byte counts into short readable strings. pickUnit chooses the largest ByteUnit that fits
 * into the count at least once, formatWith divides the count by that unit's size, and
 * formatWithUnit appends the unit's label to the number.
 */
package format;

import app.size.ByteUnit;

public class SizeFormatter {

    public static String format(long bytes) {
        return formatAuto(bytes, false);
    }

    public static String formatIn(long bytes, ByteUnit unit, boolean decimals) {
        return formatWith("%.2f", bytes, unit, decimals);
    }

    public static String formatAuto(long bytes, boolean decimals) {
        ByteUnit unit = pickUnit(bytes);
        return formatIn(bytes, unit, decimals);
    }

    public static String formatWith(String format, long bytes, ByteUnit unit, boolean decimals) {
        String out;
        long modulo = bytes % unit.getBytes();
        // An exact multiple prints as a whole number, such as 2 for twice the unit; any remainder,
        // or decimals set to true, gives two decimals, such as 2.50, with the separator of the
        // default locale.
        if (modulo != 0 || decimals) {
            double value = bytes;
            value /= (double) unit.getBytes();
            out = String.format(format, value);
        } else {
            // Integer division is exact here, because the remainder is zero.
            out = String.format("%d", bytes / unit.getBytes());
        }
        return out;
    }

    /**
     * @param bytes quantity of bytes to which get the unit
     * @return corresponding unit label
     */
    public static String unitSuffix(long bytes) {
        return pickUnit(bytes).getLabel();
    }

    public static String formatWithUnit(long bytes) {
        return String.format("%s%s", format(bytes), unitSuffix(bytes));
    }

    public static ByteUnit pickUnit(long bytes) {
        ByteUnit byteUnit;
        // Units are tried from largest to smallest; zero and negative counts divide to 0 at every
        // step and so fall through to BYTE.
        if (bytes / ByteUnit.GIGA_BYTE.getBytes() > 0) {
            byteUnit = ByteUnit.GIGA_BYTE;
        } else if (bytes / ByteUnit.MEGA_BYTE.getBytes() > 0) {
            byteUnit = ByteUnit.MEGA_BYTE;
        } else if (bytes / ByteUnit.KILO_BYTE.getBytes() > 0) {
            byteUnit = ByteUnit.KILO_BYTE;
        } else {
            byteUnit = ByteUnit.BYTE;
        }
        return byteUnit;
    }
}
