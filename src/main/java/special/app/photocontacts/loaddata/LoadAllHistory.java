/*
 * Builds a list of ItemHistory from every call-log row on a background thread. Each call is tagged
 * with the name, photo and mail of the first contact whose first phone number matches, and calls
 * without a match keep empty strings. The contact list must be loaded beforehand, usually by
 * LoadAllContact. It is read in place, without a copy, for the whole run. The protected
 * constructor limits creation to this package and to subclasses.
 */
package special.app.photocontacts.loaddata;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Date;

import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.item.ItemHistory;

public class LoadAllHistory extends AsyncTask<Void, Void, ArrayList<ItemHistory>> {
    private Context context;
    private ArrayList<ItemContact> arrContact;

    protected LoadAllHistory(Context context, ArrayList<ItemContact> arrContact) {
        this.context = context;
        this.arrContact = arrContact;
    }

    @Override
    protected ArrayList<ItemHistory> doInBackground(Void... params) {

        String[] projection = new String[]{
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME};

        ArrayList<ItemHistory> arrHistory = new ArrayList<>();

        // No selection or sort order is given, so rows come in the provider's default order.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String num = cursor.getString(0);
                int type = cursor.getInt(1);
                // DATE holds epoch milliseconds, which are parsed into a Date.
                Date date = new Date(Long.parseLong(cursor.getString(2)));
                int duration = cursor.getInt(3);

                // Match the call against the first number of each contact
                boolean unmatched = true;
                for (ItemContact key : arrContact) {
                    // Skipping empty lists keeps get(0) below from failing on contacts without
                    // numbers.
                    if (key.getNumber() == null || key.getNumber().size() <= 0) continue;
                    // PhoneNumberUtils.compare tolerates formatting differences. Only a contact's
                    // first number is tried, so calls from its merged later numbers can stay
                    // unmatched.
                    if (PhoneNumberUtils.compare(num, key.getNumber().get(0))) {
                        // The contact's photo URI goes into the history's uri field.
                        arrHistory.add(new ItemHistory(key.getName(), num, type, date, duration, key.getPhotoUri(), key.getMail()));
                        unmatched = false;
                        break;
                    }
                }

                if (unmatched) {
                    arrHistory.add(new ItemHistory("", num, type, date, duration, "", ""));
                }

            }
            cursor.close();
        }
        return arrHistory;
    }

    /**
     * Adds nothing to AsyncTask's default; results reach subclasses that override this or callers
     * of get().
     */
    @Override
    protected void onPostExecute(ArrayList<ItemHistory> itemHistories) {
        super.onPostExecute(itemHistories);
    }
}
