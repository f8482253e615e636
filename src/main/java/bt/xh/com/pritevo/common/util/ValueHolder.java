/*
 * Holds one Object value exposed through a read-only getter.
 */
package bt.xh.com.pritevo.common.util;

public class ValueHolder {
    private Object value;

    public Object getValue() {
        return value;
    }
}
