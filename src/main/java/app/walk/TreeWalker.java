package app.walk;

import app.walk.visitor.Visitor;

import d.k.a.a;

public class TreeWalker {

    private a node;
    private Visitor visitor;

    public TreeWalker(a node, Visitor visitor) {
        this.node = node;
        this.visitor = visitor;
    }

    /**
     * Each step runs only while the result is still CONTINUE, so a STOP from any callback skips
     * the later steps and is returned to the caller.
     */
    private Visitor.VisitResult dispatch(a node) {
        Visitor.VisitResult result = Visitor.VisitResult.CONTINUE;

        boolean startDir = node.f();
        if (result == Visitor.VisitResult.CONTINUE && startDir) {
            result = visitor.visitFile(node);
        }
        if (result == Visitor.VisitResult.CONTINUE && node.g()) {
            result = visitor.visitDirectory(node);
        }
        if (result == Visitor.VisitResult.CONTINUE && startDir) {
            result = visitChildren(node);
        }
        if (result == Visitor.VisitResult.CONTINUE && startDir) {
            result = visitor.visitOther(node);
        }
        return result;
    }

    /**
     * Stops at the first child that returns STOP and passes that STOP up, so one STOP ends the
     * whole walk.
     */
    private Visitor.VisitResult visitChildren(a dir) {
        Visitor.VisitResult result = Visitor.VisitResult.CONTINUE;

        a[] children = dir.j();
        for (int i = 0; i < children.length && result == Visitor.VisitResult.CONTINUE; i++) {
            result = dispatch(children[i]);
        }

        return result;
    }

    /**
     * Nothing is visited unless node.a() is true; the final result is discarded.
     */
    public void walk() {
        if (node.a()) {
            dispatch(node);
        }
    }

}
