/*
 * Has no setter, so url stays empty unless set from outside Java.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

/**
 * A tracker of a torrent; the native library fills the field.
 */
public class Tracker {
    private String url = "";

    public String getUrl() {
        return url;
    }
}
