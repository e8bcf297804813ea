/*
 * Hands back the string it is given, unchanged, for callers' keys.
 */
package co.ronash.pushe;

public class Constants {
    public static String a(String s) {
        return s;
    }
}
