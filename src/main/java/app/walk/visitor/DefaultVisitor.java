package app.walk.visitor;

import androidx.documentfile.provider.DocumentFile;

/**
 * Subclasses supply visitDirectory and visitFile; the step after a directory's children just
 * continues.
 */
public abstract class DefaultVisitor implements Visitor {

    @Override
    public VisitResult visitDirectoryPost(DocumentFile node) {
        return VisitResult.CONTINUE;
    }
}
