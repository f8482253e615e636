/*
 * Serializes Java values to bencode. Strings and byte arrays become length-prefixed byte strings,
 * numbers become i…e, lists l…e and maps d…e. encode picks a writer by runtime type after
 * unwrapping a ValueHolder, and the list and map writers call encode for each element, so nested
 * structures recurse. encodeToBytes encodes a top-level map into an in-memory byte array.
 */
package bt.xh.com.pritevo.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Bencode 编码
 */
public class BencodeEncoder {

    public static void encode(Object obj, OutputStream out) throws IOException {
        // Only one level of ValueHolder is unwrapped. Types other than the five handled below
        // throw IllegalArgumentException.
        if (obj instanceof ValueHolder) {
            obj = ((ValueHolder) obj).getValue();
        }
        if (obj instanceof String) {
            encodeString((String) obj, out);
        } else if (obj instanceof byte[]) {
            encodeBytes((byte[]) obj, out);
        } else if (obj instanceof Number) {
            encodeNumber((Number) obj, out);
        } else if (obj instanceof List) {
            encodeList((List<ValueHolder>) obj, out);
        } else if (obj instanceof Map) {
            encodeMap((Map<String, ValueHolder>) obj, out);
        } else {
            throw new IllegalArgumentException("Cannot bencode: " + obj.getClass());
        }
    }

    public static void encodeString(String s, OutputStream out) throws IOException {
        // The length prefix counts UTF-8 bytes, not characters, so "é" is written as 2: followed
        // by its two bytes.
        encodeBytes(s.getBytes("UTF-8"), out);
    }

    public static void encodeNumber(Number n, OutputStream out) throws IOException {
        out.write('i');
        // Written as decimal text from toString, so 42 becomes i42e.
        out.write(n.toString().getBytes("UTF-8"));
        out.write('e');
    }

    public static void encodeList(List<ValueHolder> list, OutputStream out) throws IOException {
        out.write('l');
        for (Object o : list) {
            encode(o, out);
        }
        out.write('e');
    }

    public static void encodeBytes(byte[] b, OutputStream out) throws IOException {
        // For example, the bytes of "abc" become 3:abc.
        out.write(Integer.toString(b.length).getBytes("UTF-8"));
        out.write(':');
        out.write(b);
    }

    public static void encodeMap(Map<String, ValueHolder> m, OutputStream out) throws IOException {
        out.write('d');
        List<String> keys = new ArrayList<String>(m.keySet());
        // Keys are sorted in String natural order before writing, so the output does not depend on
        // the map's iteration order.
        Collections.sort(keys);
        for (String k : keys) {
            Object v = m.get(k);
            encodeString(k, out);
            encode(v, out);
        }
        out.write('e');
    }

    public static byte[] encodeToBytes(Map<String, ValueHolder> m) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encodeMap(m, out);
        out.close();
        return out.toByteArray();
    }
}
