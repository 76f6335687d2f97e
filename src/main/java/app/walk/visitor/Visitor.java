/*
 * Callbacks TreeWalker invokes per node; returning STOP from any of them ends the walk.
 */
package app.walk.visitor;

import androidx.documentfile.provider.DocumentFile;

public interface Visitor {

    enum VisitResult {
        CONTINUE, STOP;
    }

    VisitResult visitDirectory(DocumentFile dir);

    VisitResult visitFile(DocumentFile file);

    VisitResult visitDirectoryPost(DocumentFile node);

}
