/*
 * Receives notice of file copies, moves and deletions, with source and target where a copy or move
 * has both.
 */
package app.file.events;

import java.io.File;

public interface FileEventListener {
	void onFileCopied(File source, File target);
	void onFileMoved(File source, File target);
	void onFileDeleted(File file);
}
