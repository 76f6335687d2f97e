/*
 * Ignores every copy, move and delete notice. FileTransferManager.process passes it when no
 * listener is supplied.
 */
package app.file.events;

import java.io.File;

public class NoOpFileEvents implements FileEventListener {
	@Override
	public void onFileCopied(File source, File target) {
		// Do nothing
	}

	@Override
	public void onFileMoved(File source, File target) {
		// Do nothing
	}

	@Override
	public void onFileDeleted(File file) {
		// Do nothing
	}
}
