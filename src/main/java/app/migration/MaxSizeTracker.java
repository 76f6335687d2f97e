/*
 * Visitor that records the largest DocumentFile.length() seen across all files and directories of
 * a walk. The maximum starts at 0, so an empty tree yields 0, and ties keep the earlier value. It
 * is never reset between walks.
 */
package app.migration;

import androidx.documentfile.provider.DocumentFile;

import app.walk.visitor.DefaultVisitor;
import app.walk.visitor.Visitor;

public class MaxSizeTracker extends DefaultVisitor {

    private long maxSize = 0;


    private void updateMaxSize(DocumentFile documentFile) {

        long fileSize = documentFile.length();

        if (fileSize > maxSize) {
            maxSize = fileSize;
        }
    }

    @Override
    public Visitor.VisitResult visitFile(DocumentFile documentFile) {
        updateMaxSize(documentFile);
        return Visitor.VisitResult.CONTINUE;
    }

    @Override
    public Visitor.VisitResult visitDirectory(DocumentFile documentFile) {
        updateMaxSize(documentFile);
        return Visitor.VisitResult.CONTINUE;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
