/*
 * Checks that saving a data URL over an existing file replaces its content rather than writing
 * over its start.
 */
package app.url;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Saving data: URLs to files. */
public class DataUrlsTest {

    @Test
    public void savingOverALongerFileLeavesOnlyTheNewData() throws Exception {
        File file = File.createTempFile("data", ".txt");
        file.deleteOnExit();
        // The old text is longer than the new data, so any bytes left past "new" would mean the
        // file was not truncated.
        Files.write(file.toPath(), "an older and longer text".getBytes(StandardCharsets.US_ASCII));
        assertTrue(DataUrls.saveDataUrl("data:text/plain,new", file.getPath()));
        assertArrayEquals("new".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(file.toPath()));
    }
}
