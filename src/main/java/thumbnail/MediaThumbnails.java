package thumbnail;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import app.device.permission.StoragePermissionChecker;
import app.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Builds 96-pixel square thumbnails, either from the media store or by decoding the file directly.
 */
public class MediaThumbnails {

    private static final String TAG = "f";

    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private StoragePermissionChecker permissions;

    public MediaThumbnails(Context context) {
        this.permissions = new StoragePermissionChecker(context);
    }

    /**
     * Get bitmap thumbnail from a media file.
     *
     * @param cr   ContentResolver to query media store db
     * @param file media file
     * @return thumbnail bitmap or null if couldn't get thumbnail from media store db
     * or permission is denied
     */
    public Bitmap getImageThumbnail(ContentResolver cr, File file) {
        int id = queryMediaIdChecked(cr, file, imagesUri, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA);

        // -1 covers both a file with no media store row and missing storage permission.
        if (id == -1) {
            return null;
        }

        // From API 29 the thumbnail comes from ContentResolver.loadThumbnail; older versions use
        // the MICRO_KIND media store thumbnail.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                loadThumbnailApi29(cr, imagesUri, id, file) :
                MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);

    }

    /**
     * Bitmap will be containing a thumbnail for the provided image.
     *
     * @param file image file
     * @return bitmap of an image
     */
    public Bitmap getImageFile(File file) {
        // Keep this in step with the size in extractSquare; both are 96.
        int targetSize = 96;
        BitmapFactory.Options bitmapOptions = readBounds(file);
        bitmapOptions = calculateScalingOptions(targetSize, bitmapOptions);

        // Null if the file cannot be decoded; extractThumbnail then returns null.
        Bitmap unscaledBitmap = decodeSampled(file, bitmapOptions);
        return extractSquare(unscaledBitmap);
    }

    /**
     * Get bitmap thumbnail from a media file.
     *
     * @param cr   ContentResolver to query media store db
     * @param file media file
     * @return thumbnail bitmap or null if couldn't get thumbnail from media store db
     * or permission is denied
     */
    public Bitmap getVideoThumbnail(ContentResolver cr, File file) {
        int id = queryMediaIdChecked(cr, file, videosUri, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA);

        if (id == -1) {
            return null;
        }

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                loadThumbnailApi29(cr, videosUri, id, file) :
                MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }

    /**
     * Get a thumbnail bitmap directly from a video file.
     *
     * @param file video file
     * @return thumbnail bitmap
     */
    public Bitmap getVideoFile(File file) {
        // From API 27 a scaled frame is taken with MediaMetadataRetriever; older versions use
        // ThumbnailUtils.createVideoThumbnail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return videoFrameFallback(file);
        } else {
            return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MICRO_KIND);
        }
    }

    /* *** PRIVATE *** */

    /**
     * Reads the bounds of an image based on its {@link File} representation.
     *
     * @param file image file
     * @return the bounds of the image
     */
    private BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds mode decodeFile only fills outWidth and outHeight and allocates no pixels; the
        // flag is reset so the same options then decode the real pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inJustDecodeBounds = false;
        return options;
    }

    private BitmapFactory.Options calculateScalingOptions(int targetSize, BitmapFactory.Options options) {
        // Example: a 4000x3000 image gives min(41, 31) = 31. The decoder rounds this down to 16,
        // giving about 250x187 before cropping. Images smaller than 96 give 0, which the decoder
        // treats as 1.
        options.inSampleSize = Math.min(options.outWidth / targetSize, options.outHeight / targetSize);
        return options;
    }

    /**
     * Decodes a bitmap based on its {@link File} representation.
     *
     * @param file          image file
     * @param bitmapOptions bitmap options
     * @return a bitmap containing the subsampled image
     */
    private Bitmap decodeSampled(File file, BitmapFactory.Options bitmapOptions) {
        return BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
    }

    /**
     * Crop bitmap rectangle to square on center.
     *
     * @return resized bitmap
     */
    public Bitmap extractSquare(Bitmap bitmap) {
        final int size = 96;
        // OPTIONS_RECYCLE_INPUT recycles the input bitmap, so callers must not use it after this
        // call.
        return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Lookup media store db and retrieve file id for thumbnails query
     * if any. Returns -1 without storage permission.
     *
     * @param cr            ContentResolver to get Android's MediaStore database query results
     * @param file          media file
     * @param uri           media store uri
     * @param idColumn      media id
     * @param fileDataQuery media file data
     * @return file id stored in media store db
     */
    private int queryMediaIdChecked(ContentResolver cr, File file, Uri uri, String idColumn, String fileDataQuery) {
        // Checked again here, so this is safe to call without the caller's own check.
        if (!permissions.hasStoragePermission()) {
            Logger.debug(TAG, "Can't get thumbnail from MediaStore without Storage permissions");
            return -1;
        }
        return queryMediaId(cr, file, uri, idColumn, fileDataQuery);
    }

    /**
     * Lookup media store db and retrieve file id for thumbnails query
     * if any.
     *
     * @param cr            ContentResolver to get Android's MediaStore database query results
     * @param file          media file
     * @param uri           media store uri, it may be images and video
     * @param idColumn      media store id
     * @param fileDataQuery file path
     * @return file id stored in media store db, or -1
     */
    private int queryMediaId(ContentResolver cr, File file, Uri uri, String idColumn, String fileDataQuery) {
        // The path is bound as a selection argument and must match the stored absolute path
        // exactly.
        String where = fileDataQuery + "=?";
        String[] selectionArgs = {file.getAbsolutePath()};
        String[] projection = {idColumn};
        Cursor cursor = cr.query(uri, projection, where, selectionArgs, null);
        int idx = -1;
        try {
            // Only the first matching row is used; the single-column projection makes column 0 the
            // id.
            if ((cursor == null) || (cursor.getCount() == 0)) {
                return -1;
            }
            cursor.moveToFirst();
            idx = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                try {
                    // Close failures are swallowed so that they cannot replace the id already
                    // read.
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return idx;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private Bitmap loadThumbnailApi29(ContentResolver cr, Uri uri, int id, File file) {
        Bitmap bitmap = null;
        try {
            // Requests 384x384, then crops to 96; loadThumbnail may return another size that keeps
            // the aspect ratio.
            Size size = new Size(384, 384);
            // The item URI is the collection URI with the id appended as the last path segment.
            Bitmap bmp = cr.loadThumbnail(Uri.withAppendedPath(uri, Integer.toString(id)), size, null);
            if (bmp != null) {
                bitmap = extractSquare(bmp);
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception reaches the caller.
            Logger.wtf(TAG, "Can't extract thumbnail from media store: " + file);
        }
        return bitmap;
    }

    /* *** FALLBACK *** */

    /**
     * Skips {@link MediaMetadataRetriever#finalize()} on API 29 and 30.
     */
    private static class SafeRetriever extends MediaMetadataRetriever {

        /**
         * finalize is skipped only on API 29 and 30; retrieveFrame still calls release explicitly,
         * on every path.
         */
        private boolean isBuggyVersion() {
            return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.R;
        }

        @Override
        protected void finalize() throws Throwable {
            if (!isBuggyVersion()) {
                super.finalize();
            }
        }
    }

    /**
     * Extract a frame at specified desired dimension.
     *
     * @param file video file
     * @param size desired size
     * @return frame bitmap
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private Bitmap retrieveFrame(File file, int size) {
        Bitmap result = null;
        MediaMetadataRetriever retriever = new SafeRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // A negative time lets the retriever choose a representative frame; CLOSEST_SYNC
            // restricts the choice to sync frames.
            long microseconds = -1;
            int option = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
            // size by size is an upper bound that keeps the aspect ratio, so the square crop
            // happens afterwards.
            result = retriever.getScaledFrameAtTime(microseconds, option, size, size);
        } catch (Exception ex) {
            // Any failure, including an unreadable data source, yields null.
            Logger.wtf(TAG, "Can't extract frame from: " + file);
        } finally {
            try {
                // Release failures are ignored so that an extracted frame is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Extract a thumbnail frame from a video file.
     *
     * @param file video file
     * @return frame bitmap
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    private Bitmap videoFrameFallback(File file) {
        final int size = 384;
        Bitmap bitmap = retrieveFrame(file, size);
        if (bitmap != null) {
            return extractSquare(bitmap);
        } else {
            return null;
        }
    }
}
