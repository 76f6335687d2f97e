package app.walk.visitor;

import d.k.a.a;

/**
 * Subclasses supply visitFile and visitDirectory; other nodes just continue.
 */
public abstract class DefaultVisitor implements Visitor {

    @Override
    public VisitResult visitOther(a node) {
        return VisitResult.CONTINUE;
    }
}
