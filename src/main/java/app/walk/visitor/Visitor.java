package app.walk.visitor;

import d.k.a.a;

/**
 * Returning STOP from any callback ends the whole walk at once.
 */
public interface Visitor {

    enum VisitResult {
        CONTINUE, STOP;
    }

    VisitResult visitFile(a file);

    VisitResult visitDirectory(a dir);

    VisitResult visitOther(a node);

}
