/*
 * Declares an empty class with no fields or methods.
 */
package ouyu.fuzhou.com.ouyu.utils;

public class Parser {
}
