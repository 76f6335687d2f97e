/*
 * Walks a file tree depth-first from a root. The visitor is called on a directory before its
 * children, on each regular file, and on the directory again after its children. SKIP_DIRECTORY
 * drops only that directory's children and its post call. Any other non-CONTINUE result stops the
 * loop over siblings and passes up through every level to walk.
 */
package app.files;

import app.file.visitor.FileVisitor;

import java.io.File;

import static app.file.visitor.FileVisitor.VisitResult.CONTINUE;
import static app.file.visitor.FileVisitor.VisitResult.SKIP_DIRECTORY;

/**
 * <p>Walks file tree. Implements visitor pattern.</p>
 */
public class FileTreeWalker {

    private File root;
    private FileVisitor visitor;

    public FileTreeWalker(File root, FileVisitor visitor) {
        this.root = root;
        this.visitor = visitor;
    }

    private FileVisitor.VisitResult visitNode(File aNode) {
        FileVisitor.VisitResult result = CONTINUE;
        boolean isDir = aNode.isDirectory();
        if ((result == CONTINUE) && isDir) {
            // Directories are passed to visitDirectory and regular files to visitFile.
            result = visitor.visitDirectory(aNode);
        }
        if ((result == CONTINUE) && aNode.isFile()) {
            result = visitor.visitFile(aNode);
        }
        if ((result == CONTINUE) && isDir) {
            result = visitChildren(aNode);
        }
        if ((result == CONTINUE) && isDir) {
            result = visitor.visitDirectoryPost(aNode);
        }
        // Example: if visitDirectory returns SKIP_DIRECTORY for "cache", its children and post
        // call are skipped. CONTINUE is then returned, so the walk goes on to the next sibling of
        // "cache".
        if (result == SKIP_DIRECTORY) {
            result = CONTINUE;
        }
        return result;
    }

    private FileVisitor.VisitResult visitChildren(File parentNode) {
        FileVisitor.VisitResult result = CONTINUE;
        String[] names = parentNode.list();
        // A directory that cannot be listed counts as empty, and the walk continues.
        if (names == null) {
            return result;
        }
        for (int nameIndex = 0; (nameIndex < names.length)
                && (result == CONTINUE); nameIndex++)
        {
            File aChild = new File(parentNode, names[nameIndex]);
            result = visitNode(aChild);
        }
        return result;
    }

    public void walk() {
        if (root.exists()) {
            visitNode(root);
        }
    }

}
