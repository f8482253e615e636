package bt.xh.com.pritevo.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileNameFilter {

    /**
     * Entries are lower-case and have no dot, matching what extensionOf returns; an entry in
     * another case would never match.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "avi", "rmvb", "rm",
            "flv", "wmv", "mov", "3gp", "mpg", "mpeg", "ts", "m4v", "webm", "vob", "f4v", "asf");

    public static boolean isVideoFile(String fileName) {
        return VIDEO_EXTENSIONS.contains(extensionOf(fileName));
    }

    /**
     * The files left out of the torrent file list in versions named by the "no_video" config:
     * the videos.
     */
    public static boolean matchesFilter(String fileName) {
        return isVideoFile(fileName);
    }

    /**
     * Lower-case extension without the dot, "" when there is none.
     */
    static String extensionOf(String fileName) {
        // Only the last dot counts: "a.tar.gz" gives "gz", "Movie.MP4" gives "mp4", "README" gives
        // "". fileName must not be null.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
