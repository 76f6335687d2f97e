/*
 * Visitor for a tree walk that adds DocumentFile.length() over every file and directory entry it
 * is shown. The total starts at zero and is never reset, so a reused instance keeps adding to
 * earlier totals.
 */
package app.migration;

import androidx.documentfile.provider.DocumentFile;

import app.walk.visitor.DefaultVisitor;
import app.walk.visitor.Visitor;

public class ByteCounter extends DefaultVisitor {

    private long totalBytes = 0;


    private void addSize(DocumentFile documentFile) {
        totalBytes += documentFile.length();
    }

    @Override
    public Visitor.VisitResult visitFile(DocumentFile documentFile) {
        addSize(documentFile);
        return Visitor.VisitResult.CONTINUE;
    }

    @Override
    public Visitor.VisitResult visitDirectory(DocumentFile documentFile) {
        addSize(documentFile);
        return Visitor.VisitResult.CONTINUE;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
