/*
 * Storage subtype with no members of its own; its simple name serves as TempFileCleaner's log tag.
 */
package app.storage.temp;

import app.storage.Storage;

public class TempStorage extends Storage {
}
