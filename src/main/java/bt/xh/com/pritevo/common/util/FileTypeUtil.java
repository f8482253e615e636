package bt.xh.com.pritevo.common.util;

public class FileTypeUtil {

    /**
     * Label, MIME type, extensions. Videos are the ones FileNameFilter knows.
     */
    private static final String[][] TYPES = {
            {"音频", "audio/*", "mp3", "wav", "flac", "aac", "m4a", "ogg", "wma", "ape"},
            {"图片", "image/*", "jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"文档", "text/plain", "txt", "log", "srt", "ass", "nfo"},
            {"文档", "application/pdf", "pdf"},
            {"文档", "application/msword", "doc"},
            {"文档", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"},
            {"文档", "application/vnd.ms-excel", "xls"},
            {"文档", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"},
            {"文档", "application/vnd.ms-powerpoint", "ppt"},
            {"文档", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"},
            {"文档", "application/epub+zip", "epub"},
            {"压缩包", "application/zip", "zip"},
            {"压缩包", "application/x-rar-compressed", "rar"},
            {"压缩包", "application/x-7z-compressed", "7z"},
            {"安装包", "application/vnd.android.package-archive", "apk"},
            {"种子", "application/x-bittorrent", "torrent"},
    };

    /**
     * 文件类型名称，如 "视频"；不认识的为 "未知"
     */
    public static String getFileType(String fileName) {
        if (FileNameFilter.isVideoFile(fileName)) {
            return "视频";
        }
        // For "notes.TXT", extensionOf gives "txt", which matches the text/plain row, so the label
        // at index 0 of that row is returned.
        String[] type = find(fileName);
        return type == null ? "未知" : type[0];
    }

    public static String getMimeType(String fileName) {
        if (FileNameFilter.isVideoFile(fileName)) {
            return "video/*";
        }
        String[] type = find(fileName);
        return type == null ? "*/*" : type[1];
    }

    /**
     * Scans the rows in table order and returns the first row whose entries from index 2 on
     * contain the extension. Starting at 2 means a label or MIME type can never match as if it
     * were an extension. When nothing matches, the result is null.
     */
    private static String[] find(String fileName) {
        String extension = FileNameFilter.extensionOf(fileName);
        for (String[] type : TYPES) {
            for (int i = 2; i < type.length; i++) {
                if (type[i].equals(extension)) {
                    return type;
                }
            }
        }
        return null;
    }
}
