/*
 * A content provider for tests that answers every query with the same two calendar rows and
 * accepts no changes.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The host's calendar provider, with two calendars.
 */
public class CalendarsProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance; each query replaces it with the cursor just
     * returned.
     */
    public static Cursor last;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Columns are named by the caller's projection. Each row gives five values, so
        // MatrixCursor.addRow throws unless the projection has exactly five columns. Those columns
        // are filled in the order id, account, name, colour, and then a lowercase name. Selection,
        // arguments and sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[]{1L, "me@example.com", "Work", 0xFF1E88E5, "work"});
        cursor.addRow(new Object[]{2L, "me@example.com", "Family", 0xFFE53935, "family"});
        return last = cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert returns null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
