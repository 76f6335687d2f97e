/*
 * Shows in-house ad views in a container, one per load. The constructor resolves the real
 * container through AdContainerFinder, then loadButtons takes the buttons from the controls, may
 * shuffle them, and seeds a view cache keyed by layout resource. Each load picks the button at the
 * current index, advances the index, and places that button's cached or newly inflated view as the
 * container's only child. After destroy the container and lists are null, so load must not be
 * called again.
 */
package ads.inhouse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ads.chain.AdStep;
import ads.container.AdContainerFinder;
import ads.template.NativeAdControls;
import ads.view.ViewUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad step that cycles through the buttons from controls and shows one view, inflated from the
 * button's layout resource, on each load.
 */
public class InHouseAd implements AdStep {

    private NativeAdControls controls;
    private ViewGroup container;
    private List<NativeAdControls.ActionButton> buttons;
    private Map<Integer, View> viewCache;
    /**
     * Position of the button the next load will show; advanceIndex keeps it between 0 and size -
     * 1.
     */
    private int index = 0;
    private ClickLogger clickLogger;

    public InHouseAd(ViewGroup container, NativeAdControls controls, String loggerTag) {
        this.container = AdContainerFinder.findAdContainer(container);
        this.controls = controls;
        clickLogger = new ClickLogger(loggerTag);
        // Must run here because createView reads buttons and viewCache on the first load.
        loadButtons();
    }

    private View createView() {
        if (buttons.isEmpty()) {
            return null;
        }
        NativeAdControls.ActionButton button = buttons.get(index);
        // The index moves before the view is built, so with three buttons successive loads show
        // buttons 0, 1, 2, 0, and so on.
        advanceIndex();
        // Views are inflated once per layout resource and then reused; two buttons with the same
        // layout resource share the first one's view, handler and listener.
        if (viewCache.get(button.getLayoutRes()) == null) {
            View view = LayoutInflater.from(container.getContext()).inflate(button.getLayoutRes(), null);
            button.getHandler().bind(view);
            // The wrapper forwards each click to the button's own listener and then logs it.
            view.setOnClickListener(new ClickListener(button.getClickListener(), clickLogger));
            viewCache.put(button.getLayoutRes(), view);

        }
        return viewCache.get(button.getLayoutRes());
    }

    private void advanceIndex() {
        // Wraps to 0 at the last entry; with a single button the index stays 0.
        if (index >= buttons.size() - 1) {
            index = 0;
        } else {
            index++;
        }
    }

    private void loadButtons() {
        buttons = controls.getButtons();
        if (buttons.isEmpty()) {
            // An empty button list is refused at construction, so createView's empty check only
            // matters if the list is emptied later.
            throw new RuntimeException("AdSettings.getInHouseAdLayoutsIdsAndActions not set");
        }
        if (controls.shufflesButtons()) {
            // Collections.shuffle reorders the list returned by controls in place, so the display
            // order changes once, at construction.
            Collections.shuffle(buttons);
        }

        viewCache = new HashMap<>(buttons.size());
        for (NativeAdControls.ActionButton button : buttons) {
            // Null placeholders act like missing keys, since createView tests get() for null;
            // duplicate layout resources collapse into one key.
            viewCache.put(button.getLayoutRes(), null);
        }
    }

    @Override
    public void load() {
        // When the controls don't ask for it, the container's visibility is left as it is.
        if (controls.showsContainer()) {
            container.setVisibility(View.VISIBLE);
        }
        ViewUtils.setSingleView(container, createView());
    }

    @Override
    public void destroy() {
        ViewUtils.clearViews(container);
        container = null;
        buttons = null;
        viewCache = null;
    }

    private static class ClickListener implements View.OnClickListener {
        private View.OnClickListener listener;
        private ClickLogger logger;

        public ClickListener(View.OnClickListener listener, ClickLogger logger) {
            this.listener = listener;
            this.logger = logger;
        }

        @Override
        public void onClick(View view) {
            // The delegate runs first; if it throws, the click is not logged.
            listener.onClick(view);
            logger.logClick();
        }
    }

}
