/*
 * Answers every FileVisitor callback with CONTINUE and has no side effects; subclasses can
 * override only what they need.
 */
package app.file.visitor;

import java.io.File;

public class NoOpFileVisitor implements FileVisitor {
	public VisitResult visitDirectory(File directory) {
		return VisitResult.CONTINUE;
	}

	public VisitResult visitFile(File file) {
		return VisitResult.CONTINUE;
	}

	public VisitResult visitDirectoryPost(File directory) {
		return VisitResult.CONTINUE;
	}
}
