/*
 * Shows the free space of the download directory root in a text view, and hides the container when
 * either size is unavailable. refresh reads both sizes each time and turns the text the low-space
 * color when free space drops under a tenth of the total.
 */
package app.files.view.space;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import format.SizeFormatter;
import app.storage.StorageSizes;
import app.prefs.AppPreferences;

import java.math.BigInteger;

import valnonix.apps.torrent.R;

public class StorageSpaceView {

    private View emptySpaceContainer;
    private TextView amountText;
    private Integer defaultTextColor;
    private Context context;

    public StorageSpaceView(Context context, View parent) {
        this.context = context;
        this.emptySpaceContainer = parent.findViewById(R.id.emptySpaceContainer);
        this.amountText = emptySpaceContainer.findViewById(R.id.emptySpaceAmount);
    }

    private int pickTextColor(long emptySpace, long totalSpace) {
        // null means the color has not been read yet. It is captured on the first call, before any
        // recolor, so the normal color can be restored.
        if (defaultTextColor == null) {
            defaultTextColor = amountText.getTextColors().getDefaultColor();
        }

        return isLowSpace(emptySpace, totalSpace)
                ? ContextCompat.getColor(context, R.color.spaceLowMsgColor)
                : defaultTextColor;
    }

    /**
     * Integer division sets the threshold: with a total of 105 the limit is 10, so 9 free counts
     * as low and 10 does not.
     */
    private boolean isLowSpace(long free, long total) {
        return free < (total / 10);
    }

    public void refresh() {
        String storagePath = AppPreferences.getDownloadDirectoryRoot();

        BigInteger emptySpace = StorageSizes.getAvailableBytes(storagePath);
        BigInteger totalSpace = StorageSizes.getTotalBytes(storagePath);

        // If either size is null the whole container is hidden instead of showing a partial value.
        if (emptySpace != null && totalSpace != null) {
            emptySpaceContainer.setVisibility(View.VISIBLE);
            amountText.setText(SizeFormatter.formatWithUnit(emptySpace.longValue()));
            amountText.setTextColor(pickTextColor(emptySpace.longValue(), totalSpace.longValue()));
        } else {
            emptySpaceContainer.setVisibility(View.GONE);
        }
    }
}
