package valnonix.apps.torrent.torrentmanager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

/** Plain JUnit: there is no application here, so the library's init throws on the first setter. */
public class TorrentManagerJniTest {

    @Test
    public void queriesGiveEmptyResultsAfterTheInitFailed() {
        TorrentManagerJni manager = TorrentManagerJni.getInstance();
        try {
            manager.setCacheSize(16);
            fail("the init had no application to read the files folder from");
        } catch (RuntimeException | LinkageError expected) {
        }
        assertTrue(manager.getTorrents().isEmpty());
        assertTrue(manager.getPeers(new TorrentId(1)).isEmpty());
    }
}
