/*
 * Copies an input stream to an output stream in 8 KiB chunks until read returns -1, without
 * closing or flushing either stream.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8 * 1024];
        int read;
        while((read = in.read(buf)) != -1) {
            // Only the first read bytes are written, because a read can fill the buffer only
            // partly.
            out.write(buf, 0, read);
        }
    }
}
