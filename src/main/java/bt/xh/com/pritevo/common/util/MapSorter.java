/*
 * Sorts a map's entries by their values read as numbers, largest first, prints each as "key:value"
 * to standard output and returns the sorted list.
 */
package bt.xh.com.pritevo.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapSorter {

    public static List<Map.Entry<String, String>> sortByValueDesc(Map<String, String> mapping) {
        List<Map.Entry<String, String>> entryList = new ArrayList<>(mapping.entrySet());
        Collections.sort(entryList, (e1, e2) -> {
            // Comparing e2 to e1 reverses the order, so {a=2, b=10} yields b:10 then a:2; a value
            // that is not a number throws NumberFormatException.
            Double v1 = Double.valueOf(e2.getValue());
            Double v2 = Double.valueOf(e1.getValue());
            return v1.compareTo(v2);
        });
        for (Map.Entry<String, String> entry : entryList) {
            System.out.println(entry.getKey() + ":" + entry.getValue());
        }
        return entryList;
    }
}
