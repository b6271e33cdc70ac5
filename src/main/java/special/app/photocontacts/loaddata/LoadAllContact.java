/*
 * Reads phone rows from the contacts provider on a background thread and folds them into a
 * name-sorted list of ItemContact. It first loads all email rows into memory. It then walks the
 * phone rows, merging any row whose display name equals an entry already built and giving each new
 * entry the first email with the same contact id. The Context is only used for its
 * ContentResolver.
 */
package special.app.photocontacts.loaddata;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.item.ItemMail;

public class LoadAllContact extends AsyncTask<Void, Void, ArrayList<ItemContact>> {
    private Context context;

    public LoadAllContact(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<ItemContact> doInBackground(Void... params) {

        String[] mailProjection = {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA};
        // Every email row is kept in memory, and each new contact scans this whole list linearly.
        ArrayList<ItemMail> arrMail = new ArrayList<>();
        Cursor mails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                mailProjection, null, null, null);
        // A null cursor leaves this list empty, so every contact then gets an empty mail.
        if (mails != null) {
            while (mails.moveToNext()) {
                arrMail.add(new ItemMail(mails.getInt(0), mails.getString(1)));
            }
            mails.close();
        }

        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.DATA,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};


        ArrayList<ItemContact> arrReturn = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);

        // The empty list is returned before any sort when the phone query gives no cursor.
        if (cursor == null) return arrReturn;

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String photoUri = cursor.getString(1);
            // Normalised so every entry carries a non-null URI string.
            photoUri = photoUri == null ? "" : photoUri;
            String name = cursor.getString(2);
            // Rows without a display name are dropped, since merging and sorting both key on the
            // name.
            if (name == null || name.length() == 0) continue;
            // Capitalises only the first character: "anna smith" becomes "Anna smith".
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
            // Strips dashes and spaces, e.g. "555-12 34" becomes "5551234"; other characters such
            // as parentheses stay.
            String num = cursor.getString(3).replace("-", "");
            num = num.replace(" ", "");
            long idEdit = cursor.getLong(4);

            String lookup = cursor.getString(5);

            // Contacts with the same name are merged into one entry with several numbers
            boolean merged = false;

            // Exact, case-sensitive name match; the first matching entry keeps the id, photo, mail
            // and lookup key of its own first row.
            for (ItemContact key : arrReturn) {
                if (name.equals(key.getName())) {
                    merged = true;
                    // The list is shared by reference, so add already updates the contact, and
                    // setNumber stores the same list back.
                    ArrayList<String> arrNum = key.getNumber();
                    arrNum.add(num);
                    key.setNumber(arrNum);
                    break;
                }
            }

            if (!merged) {
                ArrayList<String> arrNum = new ArrayList<>();
                arrNum.add(num);
                boolean noMail = true;
                // Only the first matching email is used, so a contact with several emails keeps
                // just one.
                for (int i = 0; i < arrMail.size(); i++) {
                    if (id == arrMail.get(i).getId()) {
                        String mail = arrMail.get(i).getMail();
                        noMail = false;
                        arrReturn.add(new ItemContact(id, photoUri, name, arrNum, false, mail, idEdit, lookup));
                        break;
                    }
                }

                // Contacts with no email row get an empty string, not null.
                if (noMail) {
                    arrReturn.add(new ItemContact(id, photoUri, name, arrNum, false, "", idEdit, lookup));
                }
            }

        }

        cursor.close();

        // Case-insensitive order, so "bob" and "Bob" sit together; no name is null because such
        // rows were skipped.
        Collections.sort(arrReturn, new Comparator<ItemContact>() {
            @Override
            public int compare(ItemContact o1, ItemContact o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        return arrReturn;
    }
}
