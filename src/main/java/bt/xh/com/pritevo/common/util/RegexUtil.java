/*
 * Returns the first substring of an input that matches a regular expression, or null when nothing
 * matches or the pattern cannot be compiled.
 */
package bt.xh.com.pritevo.common.util;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    private static String tag = RegexUtil.class.getSimpleName();
    public static Gson gson = new Gson();

    public static String matchFirst(String regex, String input) {

        Matcher m = compileMatcher(regex, input);
        if (hasNoMatch(m))
            return null;
        else
            return m.group();
    }

    public static Matcher compileMatcher(String regex, String input) {
        Matcher m = null;
        // Any exception from compiling or creating the matcher, such as PatternSyntaxException, is
        // swallowed and yields a null matcher.
        try {
            Pattern pattern = Pattern.compile(regex);
            m = pattern.matcher(input);
        } catch (Exception ignored) {
        }
        return m;
    }

    private static boolean hasNoMatch(Matcher m) {
        // find() advances the matcher, so the group() call in matchFirst reads the match found
        // here.
        return m == null || !m.find();
    }

}
