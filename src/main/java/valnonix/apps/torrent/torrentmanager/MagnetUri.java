/*
 * Checks that a string starts with the magnet prefix and extracts the URL-decoded, trimmed dn
 * parameter as the display name, which stays empty when no dn is present. Any failure while
 * extracting it is reported as MalformedURLException.
 */
package valnonix.apps.torrent.torrentmanager;

import app.url.UrlCodec;

import java.net.MalformedURLException;

/*
 * Parses a magnet URI and extracts its display name.
 */
public class MagnetUri {
  private String displayName = "";

  public MagnetUri(String urlStr) throws MalformedURLException {
    parse(urlStr);
  }

  private void parseDisplayName(String urlStr) throws MalformedURLException {
    try {
      int beginIndex = "dn=".length();
      int startIndex = urlStr.indexOf("dn=");
      if (startIndex == -1) return;

      int startDNIndex = startIndex + beginIndex;
      // For magnet:?xt=abc&dn=My%20File&tr=x the value runs from just after dn= up to the next &,
      // giving My%20File, which decodes to My File; when no & follows, the value runs to the end
      // of the string.
      int endIndex = urlStr.indexOf("&", startDNIndex);

      urlStr = urlStr.substring(startDNIndex, endIndex == -1 ? urlStr.length() : endIndex);
      this.displayName = UrlCodec.decode(urlStr).trim();
    } catch (Exception e) {
      throw new MalformedURLException(e.getMessage());
    }
  }

  static public boolean isMagnetUri(String urlStr) {
    return urlStr.startsWith("magnet:?");
  }

  private void parse(String urlStr) throws MalformedURLException {
    if (!isMagnetUri(urlStr)) throw new MalformedURLException();
    parseDisplayName(urlStr);
  }

  public String getDisplayName() {
    return displayName;
  }

}
