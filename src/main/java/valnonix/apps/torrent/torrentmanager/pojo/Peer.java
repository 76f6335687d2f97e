/*
 * Read-only view of a peer. The Java code has no setters, so the address stays empty and both
 * speeds stay zero unless set from outside Java.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

/**
 * A connected peer; the native library fills the fields.
 */
public class Peer {
    private String address = "";
    private long downloadSpeed;
    private long uploadSpeed;

    public String getAddress() {
        return address;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }
}
