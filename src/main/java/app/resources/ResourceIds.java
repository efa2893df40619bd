/*
 * Holds one Android resource id as a constant, set in a static block.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        // Android resource id
        resourceId = 2131362198;
    }
}
