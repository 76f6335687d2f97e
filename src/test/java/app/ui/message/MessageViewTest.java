package app.ui.message;

import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valnonix.apps.torrent.R;

@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {

    @Test
    public void tapOnAMessageWithoutActionRunsNoEarlierOne() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        boolean[] settingsOpened = {false};
        MessageView bar = new MessageView(container) {
            @Override
            public void update() {
            }
        };
        bar.showSettingsMessage(R.string.noConnectionMsg, v -> settingsOpened[0] = true);
        bar.showErrorMessage(R.string.storageNotMountedMsg, v -> bar.refresh());

        container.performClick();
        assertFalse(settingsOpened[0]);
    }
}
