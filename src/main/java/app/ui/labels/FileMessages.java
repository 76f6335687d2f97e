/*
 * Declares the error texts that file operations show, with one method for each failure, such as a
 * missing source or an existing target.
 */
package app.ui.labels;

/**
 * Texts of the file operation errors; all but copyFailed are formats with one %s.
 */
public interface FileMessages {

	String targetNotWritable();

	String sourceNotFound();

	String sourceNotWritable();

	String targetExists();

	String copyFailed();

	String getUniqueNameError();
}
