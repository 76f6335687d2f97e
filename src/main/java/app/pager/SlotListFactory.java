package app.pager;

import android.content.Context;

import app.core.AppContextHolder;
import app.device.MemoryProfile;

public class SlotListFactory {

    /**
     * @param firstSlot      position of the first slot; slots are added only when > 0
     * @param defaultCadence interval used when no profile flag is set
     * @param firstCadence   interval used when the first profile flag is set
     * @param secondCadence  interval used when only the second profile flag is set
     * @param source         source of the items
     */
    public static SlottedSource create(int firstSlot, int defaultCadence, int firstCadence, int secondCadence, ItemSource source) {

        // A firstSlot of zero or below means no slots at all.
        if (firstSlot > 0) {
            // The cadence is chosen once here, and the list keeps it even if the profile changes
            // later.
            int interval = pickInterval(defaultCadence, firstCadence, secondCadence);
            return new SlottedItemList(firstSlot, interval, source);
        }
        else {
            return new PlainItemList(source);
        }

    }

    private static int pickInterval(int defaultInterval, int firstCadence, int secondCadence) {
        Context context = AppContextHolder.getApplication();
        MemoryProfile profile = new MemoryProfile(context);

        // The first flag wins when both are set. The second cadence applies only while the first
        // flag is clear.
        if (profile.isAdCadenceFirst()) {
            return firstCadence;
        }

        if (profile.isAdCadenceSecond()) {
            return secondCadence;
        }

        return defaultInterval;
    }

}
