/*
 * Names the storage icons, plain and mounted, by their drawable resource ids.
 */
package app;

import valnonix.apps.torrent.R;

public final class DrawableIds {
    public static final int storageIcon = R.drawable.ic_storage;
    public static final int mountedStorageIcon = R.drawable.ic_storage_mounted;
}
