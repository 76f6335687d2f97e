/*
 * Declares one operation that maps a source file to its thumbnail file.
 */
package app.files;

import java.io.File;

public interface FileTransform {
    File findThumbnail(File srcFile);
}
