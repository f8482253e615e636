// Stand-in for the bencode decoder that pairs with common/util/BencodeEncoder: the work is done by
// com.dampcake:bencode; byte strings stay byte[] (keys are Strings) so that BencodeEncoder can
// re-encode the info dictionary byte for byte.
package bencode.codec.decode;

import com.dampcake.bencode.BencodeInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BencodeDecoder {

    public static Map decode(InputStream in) throws IOException {
        return (Map) toBytes(new BencodeInputStream(in, Charset.forName("UTF-8"), true).readDictionary());
    }

    private static Object toBytes(Object value) {
        if (value instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) value).duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (List) value) {
                list.add(toBytes(o));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) o;
                map.put((String) e.getKey(), toBytes(e.getValue()));
            }
            return map;
        }
        return value;
    }
}
