package utils;

/**
 * Arithmetic for statistics.
 */
public class MathUtils {
    /**
     * part as a percentage of total; 0 when total is 0.
     */
    public static double rate(int part, int total) {
        return total == 0 ? 0 : part * 100.0 / total;
    }
}
