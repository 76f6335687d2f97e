/*
 * Percent-encodes and decodes strings as UTF-8 using the form-encoding rules of URLEncoder and
 * URLDecoder, under which a space and '+' correspond.
 */
package app.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCodec {

    public static String decode(String query) throws UnsupportedEncodingException {
        return URLDecoder.decode(query, "UTF-8");
    }

    public static String encode(String query) throws UnsupportedEncodingException {
        return URLEncoder.encode(query, "UTF-8");
    }

}
