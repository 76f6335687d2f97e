/*
 * Checks that the file name is the last path segment of a URL and the extension the part after its
 * dot, without the dot.
 */
package app.url;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlParserTest {

    @Test
    public void fileNameAndExtensionOfAUrlPath() {
        String url = "http://example.com/files/video.mp4";
        assertEquals("video.mp4", UrlParser.getFileName(url));
        assertEquals("mp4", UrlParser.getFileExtension(url));
    }
}
