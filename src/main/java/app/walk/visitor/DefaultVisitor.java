package app.walk.visitor;

import androidx.documentfile.provider.DocumentFile;

/**
 * Subclasses supply visitFile and visitDirectory; other nodes just continue.
 */
public abstract class DefaultVisitor implements Visitor {

    @Override
    public VisitResult visitOther(DocumentFile node) {
        return VisitResult.CONTINUE;
    }
}
