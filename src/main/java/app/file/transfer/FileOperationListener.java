/*
 * Two-step contract: setFiles loads a batch of files, then process runs that batch against a given
 * file.
 */
package app.file.transfer;

import java.io.File;
import java.util.List;

public interface FileOperationListener {
    void setFiles(List<File> list);

    void process(File file);
}
