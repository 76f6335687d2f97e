/*
 * Lists byte units, each 1024 times the previous, with labels read from app string resources when
 * the enum is first loaded.
 */
package app.size;

import app.core.AppStrings;
import app.core.AppContextHolder;

public enum ByteUnit {

    BYTE(1, AppStrings.unit_byte),
    KILO_BYTE(BYTE.getBytes() * 1024, AppStrings.unit_kilo_byte),
    MEGA_BYTE(KILO_BYTE.getBytes() * 1024, AppStrings.unit_mega_byte),
    GIGA_BYTE(MEGA_BYTE.getBytes() * 1024, AppStrings.unit_giga_byte);

    private String label;
    private long bytes;

    ByteUnit(long bytes, int labelResource) {
        this.bytes = bytes;
        // Runs for all four constants at class initialization, so the application must already be
        // available when ByteUnit is first used.
        label = AppContextHolder.getApplication().getString(labelResource);
    }

    public String getLabel() {
        return label;
    }

    public long getBytes() {
        return bytes;
    }

}
