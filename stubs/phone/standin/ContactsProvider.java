// Stand-in for the phone's contacts provider (ContactsContract.AUTHORITY), backed by SQLite. It
// answers only the calls the app makes: the phone and email lists, the look-up by number, the
// inserts and updates of ContentResolver.applyBatch, and the contact photo.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps raw contacts and their data rows in in-memory SQLite tables, and serves phone lists, email
 * lists, number look-ups, data inserts and updates, and contact photos from them.
 */
public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, EMAILS = 4, PHONE_LOOKUP = 5, PHOTO = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    /**
     * One row per phone number, with its contact's name, and a photo uri when the contact has a
     * photo row. Every raw contact is its own contact, so contact_id is the raw contact's id.
     */
    private static final String PHONE_ROWS = "SELECT p._id AS _id, p.contact_id AS contact_id,"
            + " p.data1 AS data1, n.data1 AS display_name, CAST(p.contact_id AS TEXT) AS lookup,"
            + " CASE WHEN f._id IS NULL THEN NULL ELSE ? || '/' || p.contact_id || '/photo' END AS photo_uri"
            + " FROM data p LEFT JOIN data n ON n.contact_id = p.contact_id AND n.mimetype = ?"
            + " LEFT JOIN data f ON f.contact_id = p.contact_id AND f.mimetype = ? AND f.data15 IS NOT NULL"
            + " WHERE p.mimetype = ? ORDER BY p._id";
    private static final String EMAIL_ROWS = "SELECT _id, contact_id, data1 FROM data WHERE mimetype = ? ORDER BY _id";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                // Selection, selectionArgs and sortOrder are ignored for the phone and email
                // lists, which the platform provider would apply.
                return select(projection, PHONE_ROWS, phoneArgs());
            case EMAILS:
                return select(projection, EMAIL_ROWS, Email.CONTENT_ITEM_TYPE);
            case PHONE_LOOKUP:
                return lookUp(uri.getLastPathSegment(), projection);
            default:
                // Any other uri, such as a contacts or raw_contacts query, gives null here, while
                // the platform provider answers those queries.
                return null;
        }
    }

    private static String[] phoneArgs() {
        return new String[]{ContactsContract.Contacts.CONTENT_URI.toString(), StructuredName.CONTENT_ITEM_TYPE,
                Photo.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE};
    }

    private Cursor select(String[] projection, String rows, String... args) {
        String columns = projection == null ? "*" : String.join(", ", projection);
        return db.rawQuery("SELECT " + columns + " FROM (" + rows + ")", args);
    }

    /**
     * The phone rows whose number matches as the phone matches numbers, in the asked columns.
     */
    private Cursor lookUp(String number, String[] projection) {
        Cursor rows = db.rawQuery(PHONE_ROWS, phoneArgs());
        String[] columns = projection == null ? new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME} : projection;
        MatrixCursor result = new MatrixCursor(columns);
        while (rows.moveToNext()) {
            if (PhoneNumberUtils.compare(number, rows.getString(rows.getColumnIndexOrThrow(Phone.NUMBER)))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = rows.getString(rows.getColumnIndexOrThrow(columns[i]));
                }
                result.addRow(row);
            }
        }
        rows.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "account_type", values));
            case DATA:
                ContentValues row = new ContentValues(values);
                // Each raw contact becomes its own contact, with contact_id set to raw_contact_id,
                // whereas the platform provider can aggregate several raw contacts into one
                // contact.
                row.put(ContactsContract.Data.CONTACT_ID, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, row));
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) throw new IllegalArgumentException("Unknown uri " + uri);
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete always throws in this stub, unlike the platform provider, which deletes matching
        // rows.
        throw new UnsupportedOperationException("The app deletes no contact");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri, while the platform provider returns one for each
        // of its uris.
        return null;
    }

    /**
     * Opens a contact's photo: its stored bytes, copied to a cache file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PHOTO) throw new FileNotFoundException(uri.toString());
        Cursor cursor = db.rawQuery("SELECT data15 FROM data WHERE contact_id = ? AND mimetype = ? AND data15 IS NOT NULL",
                new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE});
        try {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(getContext().getCacheDir(), "contact_photo_" + uri.getPathSegments().get(1));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            cursor.close();
        }
    }
}
