/*
 * Builds the toolbar's overflow popup from the main_more_actions_menu layout. getClickIds pairs
 * each clickable entry with its icon for the ClickablePopup base, and once the popup is
 * positioned, three entries are shown or hidden according to current conditions.
 */
package valnonix.apps.torrent.activity.mainmenu;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.popup.AnchoredPopup;
import app.popup.ClickablePopup;
import app.rating.RatePrompt;
import app.store.StoreLinks;
import app.update.UpdateNotifier;

import valnonix.apps.torrent.R;

public class MoreActionsMenu extends ClickablePopup {

    /**
     * Queried each time the popup is positioned, to decide whether the new-version entry shows.
     */
    private UpdateNotifier updateChecker;

    public MoreActionsMenu(Toolbar container, AnchoredPopup.ClickFilter filter, UpdateNotifier updateChecker) {
        super(container, filter);
        this.updateChecker = updateChecker;
    }

    @Override
    protected int[][] getClickIds() {
        // Each row holds a view id followed by the drawable for that entry, one row for each of
        // the six entries.
        return new int[][] {
                { R.id.ivdAd, R.drawable.ic_menu_popup_app },
                { R.id.rateUs, R.drawable.ic_menu_popup_rate_us },
                { R.id.appShare, R.drawable.ic_menu_popup_share },
                { R.id.settings, R.drawable.ic_menu_popup_settings },
                { R.id.newAppVersion, R.drawable.ic_menu_popup_app_new_version },
                { R.id.quit, R.drawable.ic_menu_popup_exit },
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_more_actions_menu;
    }

    @Override
    protected void onPopupPositioned(View popupLayout) {
        // Visibility is set after the base positioning runs, on the same popup layout that it
        // positioned.
        super.onPopupPositioned(popupLayout);
        updateVisibility(popupLayout);
    }

    private void updateVisibility(View popupLayout) {
        // The store entry toggles its container rather than the clickable view, and GONE removes
        // an entry from the layout instead of leaving a gap.
        popupLayout.findViewById(R.id.ivdAdContainer).setVisibility(StoreLinks.isInstaVdMissing() ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.rateUs).setVisibility(new RatePrompt().shouldPrompt() ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.newAppVersion).setVisibility(updateChecker.isNewAppAvailable() ? View.VISIBLE : View.GONE);
    }
}
