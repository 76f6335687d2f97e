/*
 * Checks that MagnetUri recognises a magnet link and reads a percent-decoded display name from its
 * dn parameter, and that a plain HTTP link is both rejected by isMagnetUri and refused by the
 * constructor.
 */
package valnonix.apps.torrent.torrentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.MalformedURLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagnetUriTest {
    @Test
    public void typedMagnetLinkGivesItsDecodedDisplayName() throws Exception {
        String link = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=My%20File&tr=udp%3A%2F%2F127.0.0.1";
        assertTrue(MagnetUri.isMagnetUri(link));
        assertEquals("My File", new MagnetUri(link).getDisplayName());
        // Without a dn parameter the display name is the empty string, not null.
        assertEquals("", new MagnetUri("magnet:?xt=urn:btih:0123").getDisplayName());
    }

    @Test(expected = MalformedURLException.class)
    public void httpLinkIsNoMagnet() throws Exception {
        assertFalse(MagnetUri.isMagnetUri("http://127.0.0.1/a.torrent"));
        // The test passes only if this constructor throws; a failing assertFalse above would end
        // it with an AssertionError instead.
        new MagnetUri("http://127.0.0.1/a.torrent");
    }
}
