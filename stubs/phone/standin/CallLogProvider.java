// Stand-in for the phone's call-log provider (CallLog.AUTHORITY), backed by SQLite: the calls in the
// order they were added, with the columns of CallLog.Calls that the app reads.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps call rows in an in-memory SQLite table whose ids follow the order of insertion.
 */
public class CallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri and sortOrder are ignored here, and rows always come in _id order, unlike the
        // platform call log, which honours sortOrder.
        return db.query("calls", projection, selection, selectionArgs, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow("calls", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app changes no call");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes no call");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
