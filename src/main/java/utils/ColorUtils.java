package utils;

/**
 * Colours as text.
 */
public class ColorUtils {
    /**
     * "#RRGGBB" of an ARGB colour.
     */
    public static String toHexColor(int argb) {
        return String.format("#%06X", argb & 0xFFFFFF);
    }
}
