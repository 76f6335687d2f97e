/*
 * Runs TorrentService under TorrentCommander over the native library and feeds the service by
 * hand. Each commander call queues a service intent, deliver passes the queued intents to
 * startCommand, and waitFor polls broadcasts or commander state while idling the main looper.
 * setUp points the port, download folder and finish action at test values before creating the
 * service and announcing the application start. Static helpers write single-file .torrent files
 * and speak enough of the BitTorrent peer protocol over a loopback socket to seed a torrent;
 * TorrentScreensTest reuses them.
 */
package valnonix.apps.torrent.torrentmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.db.DaoFactory;
import app.torrent.status.TorrentStatusText;
import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

/**
 * Torrents added through TorrentCommander and run by TorrentService over the native library, on
 * this machine only: DHT, LSD, UPnP and NAT-PMP are off in the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentServiceTest {
    /** The piece length of the .torrent files that writeTorrent makes. */
    private static final int PIECE_LENGTH = 16384;
    /**
     * The first setUp creates the temp folder, and later tests reuse it while the static field
     * keeps its value.
     */
    private static File downloads;
    private ServiceController<TorrentService> service;
    private final TorrentCommander commander = new TorrentCommander();
    private int startId;
    private int port;

    @Before
    public void setUp() throws Exception {
        if (downloads == null) downloads = Files.createTempDirectory("downloads").toFile();
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // KEEP_SEEDING keeps a finished torrent running, and the first test's seeding state
        // depends on it.
        MyApplication.getInstance().getSharedPreferences().edit()
                .putString("torrentPort", String.valueOf(port))
                .putString("downloadDirectoryRoot", downloads.getPath())
                .putBoolean("torrentDhtEnable", false).putBoolean("torrentLsdEnable", false)
                .putBoolean("torrentUpnpEnable", false).putBoolean("torrentNatPmpEnable", false)
                .putString("onTorrentFinish", "KEEP_SEEDING").putString("downloadInterface", "ANY").commit();
        service = Robolectric.buildService(TorrentService.class).create();
        commander.notifyApplicationStart();
        // Delivers the intent that notifyApplicationStart queued, so the service is started before
        // a test adds torrents.
        deliver();
    }

    @After
    public void tearDown() {
        if (service != null) destroyService();
    }

    @Test
    public void torrentOfFileInDownloadFolderIsCheckedAndFinished() throws Exception {
        // The data file is already in the download folder, so checking it alone finishes the
        // torrent.
        TorrentId id = add(torrentFor(dataFile("present.bin")));
        waitFor(() -> sent(TorrentActions.ACTION_TORRENT_FINISHED_IND, id));

        assertEquals(MyApplication.getInstance().getString(R.string.torrentStateSeeding),
                TorrentStatusText.getStatusText(commander.getTorrent(id)));
    }

    @Test
    public void downloadedFromAPeerAndTheProcessLivesOn() throws Exception {
        // 4 MiB of seeded random bytes: 4194304 / 16384 gives 256 pieces, so the bitfield is 32
        // bytes with every bit set.
        byte[] bytes = new byte[4 << 20];
        new Random(7).nextBytes(bytes);
        // The .torrent goes into the temp folder's parent, so nothing in the download folder
        // matches it and every piece must come from the peer.
        File torrent = writeTorrent(new File(downloads.getParentFile(), "fetched.torrent"), "fetched.bin", bytes, null);
        TorrentId id = add(torrent.getPath());
        try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port)) {
            seed(peer, commander.getMagnetUri(id), bytes);
            waitFor(() -> sent(TorrentActions.ACTION_TORRENT_FINISHED_IND, id));
        }
        // Destroying first also checks that shutdown returns within 20 s after a real download.
        destroyService();
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "fetched.bin").toPath()));
        assertNullChecksInCompiledCodeSurvive();
    }

    @Test
    public void pausedResumedAndRemovedWithItsFiles() throws Exception {
        File data = dataFile("second.bin");
        TorrentId id = add(torrentFor(data));
        // Each commander call only queues an intent; deliver hands it to the service, and waitFor
        // then waits for the native state to change.
        commander.pauseTorrent(id);
        deliver();
        waitFor(() -> commander.getTorrent(id).isPaused());
        commander.resumeTorrent(id);
        deliver();
        waitFor(() -> commander.getTorrent(id).isRunning());

        commander.removeTorrent(id, true);
        deliver();
        waitFor(() -> !data.exists());
        assertFalse(commander.hasTorrent(id));
    }

    @Test
    public void magnetWithoutPeersWaitsForMetadata() throws Exception {
        // Forty hex digits form a valid info hash that no peer serves, and DHT and LSD are off, so
        // metadata never arrives.
        String magnet = "magnet:?xt=urn:btih:" + "5a".repeat(20) + "&dn=nobody";
        TorrentId id = add(magnet);
        waitFor(() -> DaoFactory.getUnresolvedMetaDataStore().getAll().stream().anyMatch(m -> m.getTorrentId().equals(id)));

        assertTrue(commander.getTorrent(id).isDownloadingMetaData());
        assertTrue(commander.getMagnetUri(id).startsWith("magnet:?xt=urn:btih:" + "5a".repeat(20)));
    }

    @Test
    public void brokenLinkIsRefused() throws Exception {
        // Not a forty-digit hex hash, so the add must answer with a NOK status.
        String link = "magnet:?xt=urn:btih:broken";
        commander.addTorrent(link);
        deliver();
        waitFor(() -> addResponse(link) != null);

        assertEquals("NOK", addResponse(link).getStringExtra("RESP_STATUS_PARAM"));
    }

    private TorrentId add(String link) throws Exception {
        commander.addTorrent(link);
        deliver();
        // The service answers an add with a broadcast that names the link it got, and the link is
        // how that response is matched to this call.
        waitFor(() -> addResponse(link) != null);
        return (TorrentId) addResponse(link).getSerializableExtra("TORRENT_ID_PARAM");
    }

    /** Hands the intents that TorrentCommander started to the service. */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null)
            service.withIntent(intent).startCommand(0, ++startId);
    }

    private Intent addResponse(String link) {
        // Returns the first matching broadcast, or null while the service has not answered yet.
        for (Intent intent : shadowOf(MyApplication.getInstance()).getBroadcastIntents())
            if (TorrentActions.ACTION_TORRENT_ADD_RESP.equals(intent.getAction())
                    && link.equals(intent.getStringExtra("TORRENT_URI_PARAM")))
                return intent;
        return null;
    }

    private boolean sent(String action, TorrentId id) {
        for (Intent intent : shadowOf(MyApplication.getInstance()).getBroadcastIntents())
            if (action.equals(intent.getAction()) && id.equals(intent.getSerializableExtra("TORRENT_ID_PARAM")))
                return true;
        return false;
    }

    /**
     * A seeding peer on the socket: handshake, all pieces, unchoke, then every requested block
     * until the torrent's client closes or has them all.
     */
    private static void seed(Socket peer, String magnet, byte[] bytes) throws Exception {
        // A 20 s read timeout makes a stalled client fail the test instead of hanging it.
        peer.setSoTimeout(20000);
        handshake(peer, magnet);
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // Reads the client's 68-byte reply handshake: 1 + 19 + 8 + 20 + 20 bytes.
        in.readFully(new byte[68]);
        int pieces = (bytes.length + PIECE_LENGTH - 1) / PIECE_LENGTH;
        byte[] bitfield = new byte[(pieces + 7) / 8];
        // One bit per piece, high bit first; with 3 pieces the single byte is 0xE0.
        for (int i = 0; i < pieces; i++)
            bitfield[i / 8] |= 0x80 >> (i % 8);
        // Bitfield message with a length prefix, id 5 and the bits, then an unchoke with length 1
        // and id 1.
        out.writeInt(1 + bitfield.length);
        out.write(5);
        out.write(bitfield);
        out.write(new byte[] {0, 0, 0, 1, 1});
        int served = 0;
        while (served < bytes.length) {
            byte[] message = new byte[in.readInt()];
            in.readFully(message);
            // Only 13-byte messages with id 6 are requests (index, begin, length); keep-alives and
            // other messages are skipped.
            if (message.length != 13 || message[0] != 6)
                continue;
            ByteBuffer request = ByteBuffer.wrap(message, 1, 12);
            int index = request.getInt(), begin = request.getInt(), length = request.getInt();
            // Piece message, id 7: index, begin, then the block taken at index * 16384 + begin in
            // the content.
            out.writeInt(9 + length);
            out.write(7);
            out.writeInt(index);
            out.writeInt(begin);
            out.write(bytes, index * PIECE_LENGTH + begin, length);
            served += length;
        }
    }

    /** A BitTorrent handshake for the magnet's torrent: it makes the socket one of its peers. */
    static void handshake(Socket peer, String magnet) throws Exception {
        ByteArrayOutputStream handshake = new ByteArrayOutputStream();
        // Protocol string length 19, the string, 8 reserved zero bytes, then the 20 info-hash
        // bytes and a 20-byte peer id.
        handshake.write(19);
        handshake.write("BitTorrent protocol".getBytes("UTF-8"));
        handshake.write(new byte[8]);
        // The hash is read as 40 hex digits from index 20, right after the 20-character
        // magnet:?xt=urn:btih: prefix; any other form fails in parseInt.
        for (int i = 0; i < 20; i++)
            handshake.write(Integer.parseInt(magnet.substring(20 + 2 * i, 22 + 2 * i), 16));
        handshake.write("-TS0001-loopbackpeer".getBytes("UTF-8"));
        peer.getOutputStream().write(handshake.toByteArray());
    }

    /**
     * Compiled code's null checks fault into the JVM's own SIGSEGV handler: had the native library
     * put a handler of its own in that place while it wrote the pieces, the process would end.
     */
    private static void assertNullChecksInCompiledCodeSurvive() {
        String[] texts = {"a", "bc", null};
        long sum = 0;
        // i & 1 alternates between the two non-null texts 3 million times, so lengthOf runs hot
        // before it gets null.
        for (int i = 0; i < 3_000_000; i++) sum += lengthOf(texts[i & 1]);
        try {
            sum += lengthOf(texts[2]);
            fail("no NullPointerException after " + sum);
        } catch (NullPointerException expected) {
        }
    }

    private static int lengthOf(String text) {
        return text.length();
    }

    /**
     * Destroys the service at once. Were its request thread's stop lost, onDestroy would wait for
     * that thread for good: after 20 s the test's thread is interrupted out of the wait, and fails.
     */
    private void destroyService() {
        Thread test = Thread.currentThread();
        // A daemon timer, so a pending watchdog never keeps the JVM alive; cancel stops it once
        // destroy returns.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                test.interrupt();
            }
        }, 20000);
        long start = System.nanoTime();
        service.destroy();
        watchdog.cancel();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        // 20_000_000_000 ns is 20 s; a wait the watchdog interrupted fails here even if destroy
        // then returned.
        assertTrue("onDestroy still waited after 20 s", System.nanoTime() - start < 20_000_000_000L);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 20000 rounds with a 1 ms sleep, so at least 20 s; idling the main looper each
        // round lets posted broadcasts and callbacks run.
        for (int i = 0; i < 20000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File dataFile(String name) throws Exception {
        byte[] bytes = new byte[40000];
        // Seeded by the name's hash, so a given name always gives the same 40000 bytes.
        new Random(name.hashCode()).nextBytes(bytes);
        File file = new File(downloads, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A single-file .torrent (no tracker) for a file, written beside it. */
    private static String torrentFor(File data) throws Exception {
        return writeTorrent(new File(data.getPath() + ".torrent"), data.getName(),
                Files.readAllBytes(data.toPath()), null).getPath();
    }

    /** Writes a single-file .torrent for the content, announcing to the tracker when one is given. */
    static File writeTorrent(File torrent, String name, byte[] bytes, String tracker) throws Exception {
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        // One SHA-1 digest per 16384-byte piece; the last piece is shorter, 7232 bytes for 40000
        // bytes of content.
        for (int o = 0; o < bytes.length; o += PIECE_LENGTH)
            pieces.write(MessageDigest.getInstance("SHA-1")
                    .digest(Arrays.copyOfRange(bytes, o, Math.min(bytes.length, o + PIECE_LENGTH))));
        // The announce key is left out without a tracker; keys appear in sorted order as bencoding
        // requires, announce before info, and length, name, piece length, pieces inside it.
        String announce = tracker == null ? "" : "8:announce" + tracker.length() + ":" + tracker;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The name's length counts characters and the text is encoded as ISO-8859-1, so the prefix
        // matches the bytes only for single-byte characters.
        out.write(("d" + announce + "4:infod6:lengthi" + bytes.length + "e4:name" + name.length() + ":" + name
                + "12:piece lengthi" + PIECE_LENGTH + "e6:pieces" + pieces.size() + ":").getBytes("ISO-8859-1"));
        out.write(pieces.toByteArray());
        out.write("ee".getBytes("ISO-8859-1"));
        Files.write(torrent.toPath(), out.toByteArray());
        return torrent;
    }
}
