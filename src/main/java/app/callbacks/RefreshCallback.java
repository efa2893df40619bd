/*
 * Single-method callback that a caller invokes to request a refresh.
 */
package app.callbacks;

public interface RefreshCallback { void onRefresh(); }
