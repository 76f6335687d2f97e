/*
 * Maps torrent states to the integer native codes 0 to 8.
 */
package valnonix.apps.torrent.torrentmanager;

public enum TorrentState {
    CHECKING_FILES(0),
    DOWNLOADING_METADATA(1),
    DOWNLOADING(2),
    PAUSED(3),
    FINISHED(4),
    SEEDING(5),
    ALLOCATING(6),
    ERROR(7),
    UPLOAD_MODE(8);

    private int nativeCode;

    private TorrentState(int nativeCode){
        this.nativeCode = nativeCode;
    }

    /**
     * Searches the values in order. A code outside 0 to 8 throws IllegalArgumentException rather
     * than returning null.
     */
    public static TorrentState fromNativeCode(int nativeCode){
        for(TorrentState state:values()){
            if(nativeCode == state.getNativeCode()){
                return state;
            }
        }

        throw new IllegalArgumentException("Unknown native state: " + nativeCode);
    }

    public int getNativeCode(){
        return nativeCode;
    }
}
