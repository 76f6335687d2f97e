package thumbnail;

import app.file.FileTypes;
import app.file.FileUtils;
import app.file.visitor.FileVisitor;
import app.file.visitor.NoOpFileVisitor;
import app.files.FileTreeWalker;
import app.files.FileTransform;

import java.io.File;

/**
 * Returns for given file, a transform on it. In this case, get file
 * of possible thumbnail from an existing file or directory.
 */
public class FileThumbnailSource implements FileTransform {

    /**
     * Walks from the given file and returns the first entry the visitor accepts, or null if none
     * is accepted.
     */
    @Override
    public File findThumbnail(File file) {
        FileFinderVisitor visitor = new FileFinderVisitor();
        FileTreeWalker walker = new FileTreeWalker(file, visitor);
        walker.walk();
        return visitor.getFound();
    }

    private static class FileFinderVisitor extends NoOpFileVisitor {

        private File found;

        @Override
        public FileVisitor.VisitResult visitFile(File file) {
            // Only visitFile is overridden, and an entry is judged by its name's extension
            // alone, not by its content.
            String extension = FileUtils.getExtensionWithoutDot(file.getName());
            FileVisitor.VisitResult visitResult;
            if (FileTypes.isVideo(extension) || FileTypes.isImage(extension)) {
                found = file;
                // STOP keeps the first match and ends the walk.
                visitResult = FileVisitor.VisitResult.STOP;
            } else {
                visitResult = FileVisitor.VisitResult.CONTINUE;
            }
            return visitResult;
        }

        public File getFound() {
            return found;
        }
    }
}
