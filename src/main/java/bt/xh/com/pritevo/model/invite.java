/*
 * Empty class with no fields or methods, adding nothing beyond Object.
 */
package bt.xh.com.pritevo.model;

public class invite {
}
