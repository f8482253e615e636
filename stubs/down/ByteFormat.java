// Stand-in for the byte-size formatter that came with the play-while-downloading manager:
// powers of 1024, one decimal, e.g. 1536 -> "1.5 KB".
package down;

public class ByteFormat {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, units[unit]);
    }
}
