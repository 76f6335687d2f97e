package app.util.math;

/**
 * @category math
 */
public class Percentages {

    /**
     * @return float between 0..1 represented as (return[0] / return[1])
     */
    public static int[] ratio(long targetVal, long total) {
        return scaledRatio(targetVal, total, 1_000_000);
    }

    /**
     * @return a pair of integers between 0..{scale} representing a float between 0..1 as (return[0] / return[1])
     */
    public static int[] scaledRatio(long targetVal, long total, int scale) {
        // A total of zero or below yields {0, 0}. Otherwise, 1 of 4 at scale 1_000_000 gives
        // {250000, 1000000}. Nothing is clamped.
        int denominator = total > 0 ? scale : 0;
        int numerator = total > 0 ? (int)((double)targetVal / total * scale) : 0;

        return new int[] { numerator, denominator };
    }

    /**
     * @return percent represented as float with given scale
     */
    public static float roundedPercent(long targetVal, long total, int scale) {
        // Rounds to scale decimal places: 1 of 3 with scale 2 gives 33.33.
        float nominal = total > 0 ? ((float)(targetVal * 100) / total) : 0;
        float factor = (int)Math.pow(10, scale);
        return (float) Math.round(nominal * factor) / factor;
    }

    public static int percent(long targetVal, long total) {
        // Truncates toward zero: 2 of 3 gives 66.
        return total > 0 ? (int)(targetVal * 100 / total) : 0;
    }

}
