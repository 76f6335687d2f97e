/*
 * Callback contract for walking a directory tree: before a directory, per file, after a directory.
 */
package app.file.visitor;

import java.io.File;

public interface FileVisitor {
	enum VisitResult {
		CONTINUE,
		SKIP_DIRECTORY,
		STOP
	}

	VisitResult visitDirectory(File directory);

	VisitResult visitFile(File file);

	VisitResult visitDirectoryPost(File directory);
}
