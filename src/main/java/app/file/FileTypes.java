/*
 * Classifies a file extension into a category by looking it up, lowercased, in a fixed table that
 * is built once when the class loads. Extensions missing from the table fall back to a regex check
 * that treats "r" followed by digits as an archive; anything else becomes OTHER. The is-predicates
 * share the same table, but only getFileType and isArchive also consult the pattern list, so
 * isAudio, isVideo, isImage and isTorrent answer from the table alone. Keys carry no leading dot,
 * so ".mp3" is not found and yields OTHER.
 */
package app.file;

import android.annotation.SuppressLint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Covers the toLowerCase() calls below, which use the default locale rather than an explicit
 * Locale.
 */
@SuppressLint("DefaultLocale")
public class FileTypes {

    /**
     * OTHER is never stored in the table; only fallbackType returns it.
     */
    public static enum FileType {ARCHIVE, IMAGE, AUDIO, VIDEO, DOCUMENT, APPLICATION, TORRENT, OTHER}

    /**
     * The anonymous HashMap subclass fills itself in an instance initializer and is then wrapped
     * read-only. Every key is lowercase and dotless, which is why each lookup lowercases its
     * argument first.
     */
    private static Map<String, FileType> EXTENSION_TYPES = Collections.unmodifiableMap(new HashMap<String, FileType>() {{
        // ARCHIVE
        final FileType ARCHIVE = FileType.ARCHIVE;
        put("bz2", ARCHIVE);
        put("bzip2", ARCHIVE);
        put("gz", ARCHIVE);
        put("gzip", ARCHIVE);
        put("tar", ARCHIVE);
        put("tgz", ARCHIVE);
        put("tbz2", ARCHIVE);
        put("7z", ARCHIVE);
        // Single-letter key; because lookups lowercase the input, "Z" matches it too.
        put("z", ARCHIVE);
        put("zip", ARCHIVE);
        put("sit", ARCHIVE);
        put("ace", ARCHIVE);
        put("iso", ARCHIVE);
        put("cab", ARCHIVE);

        final FileType IMAGE = FileType.IMAGE;

        // IMAGE
        put("jpg", IMAGE);
        put("jpeg", IMAGE);
        put("gif", IMAGE);
        put("png", IMAGE);
        put("svg", IMAGE);
        put("psd", IMAGE);
        put("pdd", IMAGE);
        put("tif", IMAGE);
        put("tiff", IMAGE);
        put("bmp", IMAGE);
        put("ai", IMAGE);
        put("dib", IMAGE);
        put("dwg", IMAGE);
        put("ico", IMAGE);
        // AUDIO
        final FileType AUDIO = FileType.AUDIO;
        put("3ga", AUDIO);
        put("aa", AUDIO);
        put("aa3", AUDIO);
        put("aax", AUDIO);
        put("ra", AUDIO);
        put("ram", AUDIO);
        put("rax", AUDIO);
        put("aif", AUDIO);
        put("aiff", AUDIO);
        put("aifc", AUDIO);
        put("mp2", AUDIO);
        put("mp3", AUDIO);
        put("mpa", AUDIO);
        put("mpc", AUDIO);
        put("mp_", AUDIO);
        put("mpu", AUDIO);
        put("m1a", AUDIO);
        put("m2a", AUDIO);
        put("m4a", AUDIO);
        put("m4p", AUDIO);
        put("m4r", AUDIO);
        put("wav", AUDIO);
        put("aac", AUDIO);
        put("vob", AUDIO);
        put("ogg", AUDIO);
        put("weba", AUDIO);
        put("dvf", AUDIO);
        put("wma", AUDIO);
        put("mid", AUDIO);
        put("midi", AUDIO);
        put("flac", AUDIO);
        put("snd", AUDIO);
        put("pcast", AUDIO);
        put("caff", AUDIO);

        // VIDEO
        final FileType VIDEO = FileType.VIDEO;
        put("3gp", VIDEO);
        put("3gpp", VIDEO);
        put("wmv", VIDEO);
        put("avi", VIDEO);
        put("mpg", VIDEO);
        put("mpeg", VIDEO);
        put("mp4", VIDEO);
        put("m15", VIDEO);
        put("m1v", VIDEO);
        put("m21", VIDEO);
        put("m2v", VIDEO);
        put("m2t", VIDEO);
        put("m2ts", VIDEO);
        put("m2p", VIDEO);
        put("m4v", VIDEO);
        put("m4u", VIDEO);
        put("m4e", VIDEO);
        put("m4s", VIDEO);
        put("mov", VIDEO);
        put("mkv", VIDEO);
        put("ts", VIDEO);
        put("tp", VIDEO);
        put("qt", VIDEO);
        put("rm", VIDEO);
        put("rmvb", VIDEO);
        put("flv", VIDEO);
        put("divx", VIDEO);
        put("xvid", VIDEO);
        put("webm", VIDEO);
        // Playlist and manifest extensions are filed as VIDEO, so isMedia and isVideo return true
        // for them.
        put("m3u", VIDEO);
        put("m3u8", VIDEO);
        put("mpd", VIDEO);

        // DOCUMENTS
        final FileType DOCUMENT = FileType.DOCUMENT;
        put("dat", DOCUMENT);
        put("pdf", DOCUMENT);
        put("doc", DOCUMENT);
        put("dot", DOCUMENT);
        put("docx", DOCUMENT);
        put("docm", DOCUMENT);
        put("dotx", DOCUMENT);
        put("xl", DOCUMENT);
        put("xlc", DOCUMENT);
        put("xls", DOCUMENT);
        put("xlsx", DOCUMENT);
        put("xlsm", DOCUMENT);
        put("xlt", DOCUMENT);
        put("xltx", DOCUMENT);
        put("xltm", DOCUMENT);
        put("ppt", DOCUMENT);
        put("pptx", DOCUMENT);
        put("pps", DOCUMENT);
        put("ppsx", DOCUMENT);
        put("txt", DOCUMENT);
        put("rtf", DOCUMENT);
        put("chm", DOCUMENT);
        put("ps", DOCUMENT);
        put("eps", DOCUMENT);
        put("pub", DOCUMENT);
        put("md", DOCUMENT);
        put("wp", DOCUMENT);
        put("csv", DOCUMENT);
        put("pxl", DOCUMENT);
        put("psw", DOCUMENT);
        put("odt", DOCUMENT);
        put("odm", DOCUMENT);
        put("ott", DOCUMENT);
        put("odp", DOCUMENT);
        put("odf", DOCUMENT);
        put("log", DOCUMENT);
        put("conf", DOCUMENT);

        // APPLICATION
        final FileType APPLICATION = FileType.APPLICATION;
        put("app", APPLICATION);
        put("apk", APPLICATION);
        put("exe", APPLICATION);
        put("msi", APPLICATION);
        put("bat", APPLICATION);
        put("sh", APPLICATION);
        put("pkg", APPLICATION);
        put("jar", APPLICATION);
        put("swf", APPLICATION);
        // TORRENT
        put("torrent", FileType.TORRENT);
    }});

    /**
     * Checked with matches(), so the whole extension must fit: "r00", "r7" and "r123" match, while
     * "rx" does not.
     */
    private static List<Pattern> ARCHIVE_PATTERNS = Arrays.asList(
        Pattern.compile("r\\d+") // RAR volumes: r00, r01, ...
    );

    /**
     * Returns false for any extension absent from the table; a null extension throws
     * NullPointerException at toLowerCase().
     */
    private static boolean hasType(String extension, FileType fileType) {
        FileType type = EXTENSION_TYPES.get(extension.toLowerCase());
        return type != null && type == fileType;
    }

    /**
     * Table first, pattern fallback second: "MP3" becomes "mp3" and gives AUDIO, "r05" misses the
     * table and gives ARCHIVE, "xyz" or "" gives OTHER.
     */
    public static FileType getFileType(String extension) {
        FileType fileType =  EXTENSION_TYPES.get(extension.toLowerCase());
        return fileType != null ? fileType : fallbackType(extension.toLowerCase());
    }

    /**
     * Gives the same answer as getFileType(extension) == ARCHIVE: a table hit or a pattern match.
     */
    public static boolean isArchive(String extension) {
        FileType type = EXTENSION_TYPES.get(extension.toLowerCase());
        return (type != null && type == FileType.ARCHIVE) || matchesArchivePattern(extension.toLowerCase());
    }

    /**
     * Expects an already lowercased string; both callers lowercase first, which is how "R01" still
     * matches.
     */
    private static boolean matchesArchivePattern(String extension) {
        for (Pattern pattern : ARCHIVE_PATTERNS) {
            if (pattern.matcher(extension).matches()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudio(String extension) {
        return hasType(extension, FileType.AUDIO);
    }

    public static boolean isImage(String extension) {
        return hasType(extension, FileType.IMAGE);
    }

    /**
     * Two table lookups; archive patterns play no part here.
     */
    public static boolean isMedia(String extension) {
        return isVideo(extension) || isAudio(extension);
    }

    public static boolean isTorrent(String extension) {
        return hasType(extension, FileType.TORRENT);
    }

    public static boolean isVideo(String extension) {
        return hasType(extension, FileType.VIDEO);
    }

    /**
     * Reached only for extensions missing from the table.
     */
    private static FileType fallbackType(String extension) {
        if (matchesArchivePattern(extension)) {
            return FileType.ARCHIVE;
        } else {
            return FileType.OTHER;
        }
    }
}
