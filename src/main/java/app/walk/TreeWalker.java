/*
 * Depth-first walk over a DocumentFile tree that reports each node to a Visitor. A directory gets
 * visitDirectory, then its children in listFiles order, then visitDirectoryPost; a file gets
 * visitFile. Any STOP ends the whole walk at once, because visitChildren leaves its loop and
 * passes STOP upward, skipping later siblings and every pending post-visit.
 */
package app.walk;

import app.walk.visitor.Visitor;

import androidx.documentfile.provider.DocumentFile;

public class TreeWalker {

    private DocumentFile node;
    private Visitor visitor;

    public TreeWalker(DocumentFile node, Visitor visitor) {
        this.node = node;
        this.visitor = visitor;
    }

    private Visitor.VisitResult dispatch(DocumentFile node) {
        Visitor.VisitResult result = Visitor.VisitResult.CONTINUE;

        // Read once and reused for the three directory steps; a node that is neither directory nor
        // file gets no callback.
        boolean startDir = node.isDirectory();
        if (result == Visitor.VisitResult.CONTINUE && startDir) {
            result = visitor.visitDirectory(node);
        }
        if (result == Visitor.VisitResult.CONTINUE && node.isFile()) {
            result = visitor.visitFile(node);
        }
        if (result == Visitor.VisitResult.CONTINUE && startDir) {
            result = visitChildren(node);
        }
        if (result == Visitor.VisitResult.CONTINUE && startDir) {
            result = visitor.visitDirectoryPost(node);
        }
        return result;
    }

    private Visitor.VisitResult visitChildren(DocumentFile dir) {
        Visitor.VisitResult result = Visitor.VisitResult.CONTINUE;

        DocumentFile[] children = dir.listFiles();
        for (int i = 0; i < children.length && result == Visitor.VisitResult.CONTINUE; i++) {
            result = dispatch(children[i]);
        }

        return result;
    }

    /**
     * Nothing is visited unless node.exists() is true; the final result is discarded.
     */
    public void walk() {
        if (node.exists()) {
            dispatch(node);
        }
    }

}
