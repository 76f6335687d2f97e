/*
 * Maps each encryption choice to the integer code that TorrentManagerJni passes to native code
 * through getValue.
 */
package valnonix.apps.torrent.torrentmanager;

public enum EncryptionPolicy {
    ONLY_ENCRYPTED_CONNECTIONS(0), ONLY_PLAINTEXT_CONNECTIONS(1), ALL_CONNECTIONS(2);

    private EncryptionPolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
