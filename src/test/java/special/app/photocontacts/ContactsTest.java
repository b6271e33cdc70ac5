/*
 * Drives the contact screens of MainActivity over the contacts that PhoneTest's setup seeds, by
 * performing clicks and setting text on real views. Each test then checks the contact list's rows,
 * the fragment shown in the frame, the intents the app starts, the latest toast and the values
 * kept in ShareUltil. The tests rely on the seeded order: row 0 is Alex Kim with no email, row 1
 * is Anna Lee with one number, and row 2 is Bob Stone with two numbers. Background work is awaited
 * through AppStart.waitFor, so views are read only after the expected fragment has its view.
 */
package special.app.photocontacts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import special.app.photocontacts.adapter.AdapterContact;
import special.app.photocontacts.fragment.FragmentContact;
import special.app.photocontacts.fragment.FragmentEditAdd;
import special.app.photocontacts.fragment.FragmentInfo;
import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.ultin.ShareUltil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends PhoneTest {
    /**
     * Reads the names in the adapter's current order, so it reflects any search filter in force.
     */
    private List<String> names() {
        AdapterContact adapter = contacts();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }

    /**
     * The anonymous view turns click() into a tap on a list row: its performClick forwards to the
     * wrapped list's item click, and click() then waits for FragmentInfo.
     */
    private FragmentInfo openRow(int position) {
        StickyListHeadersListView list = main.findViewById(R.id.lv_contact);
        return click(new View(main) {
            @Override
            public boolean performClick() {
                // No row view is passed; the position doubles as the row id.
                return list.getWrappedList().performItemClick(null, position, position);
            }
        }, FragmentInfo.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void searchFiltersByNamePrefixAndClearingRestoresAll() throws Exception {
        openMain();
        EditText search = main.findViewById(R.id.edt_search_contact);
        // "a" keeps the names that start with it, Alex Kim and Anna Lee, and drops Bob Stone.
        search.setText("a");
        assertEquals(List.of("Alex Kim", "Anna Lee"), names());
        // The upper-case "ANN" still matches Anna Lee, so the prefix test ignores case.
        search.setText("ANN");
        assertEquals(List.of("Anna Lee"), names());
        // Fast scroll knows only the shown sections.
        assertArrayEquals(new Object[]{'A'}, contacts().getSections());
        // Asking for section 3 when only one section exists yields position 0 rather than an
        // error.
        assertEquals(0, contacts().getPositionForSection(3));
        search.setText("");
        // Clearing the text brings back all five seeded contacts.
        assertEquals(5, names().size());
    }

    @Test
    public void starTogglesTheFavouriteAndKeepsItInPreferences() throws Exception {
        openMain();
        StickyListHeadersListView list = main.findViewById(R.id.lv_contact);
        // Row 2 is Bob Stone in the seeded order.
        ItemContact bob = contacts().getItem(2);
        View row = contacts().getView(2, null, list.getWrappedList());
        // One tap marks the contact as liked and stores only its id in the favourites list.
        row.findViewById(R.id.im_item_far).performClick();
        assertTrue(bob.isLike());
        assertEquals(List.of(bob.getId()), new ShareUltil(main).getArrFar());
        // Rebinding the recycled row must now show the filled star.
        ImageView star = contacts().getView(2, row, list.getWrappedList()).findViewById(R.id.im_item_far);
        assertEquals(R.drawable.ic_far, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A second tap undoes both the flag and the stored id.
        row.findViewById(R.id.im_item_far).performClick();
        assertFalse(bob.isLike());
        assertTrue(new ShareUltil(main).getArrFar().isEmpty());
    }

    @Test
    public void rowOpensInfoWithNameEmailAndNumbersAndANumberTapCalls() throws Exception {
        openMain();
        FragmentInfo info = openRow(1);
        View view = info.getView();
        assertEquals("Anna Lee", text(view.findViewById(R.id.tv_name)));
        // The avatar text is the name's first letter.
        assertEquals("A", text(view.findViewById(R.id.tv_avatar)));
        assertEquals("anna@example.com", text(view.findViewById(R.id.tv_email)));
        LinearLayout numbers = view.findViewById(R.id.ll_number);
        // The first number row starts a call; the number comes back as digits only, "5550101".
        numbers.getChildAt(0).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());

        view.findViewById(R.id.ll_back).performClick();
        await(FragmentContact.class);
        view = openRow(0).getView();
        // Alex Kim has no email, and the field shows the literal text "null".
        assertEquals("null", text(view.findViewById(R.id.tv_email)));
    }

    @Test
    public void sendMessageOpensSmsOrTheNumberChooser() throws Exception {
        openMain();
        // Anna Lee has a single number, so the message is sent to it at once.
        openRow(1).getView().findViewById(R.id.tv_sent_message).performClick();
        assertEquals("sms:5550101", started().getDataString());

        main.onBackPressed();
        await(FragmentContact.class);
        // Bob Stone has two numbers, so a chooser with one row per number appears and nothing
        // starts until one is picked.
        View view = openRow(2).getView();
        view.findViewById(R.id.tv_sent_message).performClick();
        LinearLayout chooser = view.findViewById(R.id.ll_choose_number);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertEquals(2, chooser.getChildCount());
        assertNull(started());
        // Picking the second row sends to 5550103 and hides the chooser.
        chooser.getChildAt(1).performClick();
        Intent sms = started();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:5550103", sms.getDataString());
        assertEquals(View.GONE, chooser.getVisibility());
    }

    @Test
    public void editOfAStoredContactOpensThePhonesEditorThenReloads() throws Exception {
        // Building MainActivity directly keeps its controller, which the second half needs to
        // pause, stop and resume it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        await(FragmentContact.class);
        ItemContact alex = contacts().getItem(0);
        openRow(0).getView().findViewById(R.id.tv_edit).performClick();
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/" + alex.getId(), edit.getDataString());

        // The phone's editor renames the contact, then returns.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Alexa Kim");
        main.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(alex.getId()), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        // The editor returns RESULT_CANCELED, yet the list is still reloaded.
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        await(FragmentContact.class);
        // "Alexa Kim" still sorts first, ahead of Anna Lee.
        assertEquals("Alexa Kim", names().get(0));

        // A reload that ends while the app is away leaves the screen when the app is back.
        openRow(0).getView().findViewById(R.id.tv_edit).performClick();
        edit = started();
        // After onSaveInstanceState the support fragment manager refuses plain commits, so the
        // reload must not try to change the screen now.
        screen.pause().stop().saveInstanceState(new Bundle());
        // Keeps the current list object so that the wait can tell when the reload has replaced it.
        List<ItemContact> before = MainActivity.arrAllContact;
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        AppStart.waitFor(() -> MainActivity.arrAllContact != before);
        // Two seconds of looper time let any delayed work run before checking that the screen
        // stayed put.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown() instanceof FragmentInfo && !main.isFinishing());
        // Back in the foreground, the list screen must appear.
        screen.start().resume();
        await(FragmentContact.class);
    }

    @Test
    public void myCardIsEditedInTheFormAndSavedToPreferencesWithItsAvatar() throws Exception {
        openMain();
        FragmentInfo info = click(R.id.ll_header, FragmentInfo.class);
        // No name has been saved yet, so the card shows the text "null".
        assertEquals("null", text(info.getView().findViewById(R.id.tv_name)));
        // With no number stored, sending a message only shows a toast and starts nothing.
        info.getView().findViewById(R.id.tv_sent_message).performClick();
        assertEquals("Not Sent Message", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        FragmentEditAdd form = click(info.getView().findViewById(R.id.tv_edit), FragmentEditAdd.class);
        assertEquals("Edit Contact", text(form.getView().findViewById(R.id.tv_title)));
        Uri avatar = pickAvatar(form);
        fill(form, "Me Myself", "555-7777", "me@example.com");
        form.getView().findViewById(R.id.tv_done).performClick();
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());

        ShareUltil prefs = new ShareUltil(main);
        assertEquals("Me Myself", prefs.getMyName());
        assertEquals("555-7777", prefs.getMyNumber());
        assertEquals("me@example.com", prefs.getMyEmail());
        // The avatar is kept as the string form of the cropped file's uri.
        assertEquals(avatar.toString(), prefs.getAvatar());
        View view = await(FragmentInfo.class).getView();
        assertEquals("Me Myself", text(view.findViewById(R.id.tv_name)));
        // My card shows the number as typed, dash included.
        assertEquals("555-7777", text(((LinearLayout) view.findViewById(R.id.ll_number)).getChildAt(0)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.im_avatar).getVisibility());
    }

    @Test
    public void newContactIsSavedWithItsPhotoAndListedAfterTheReload() throws Exception {
        openMain();
        StickyListHeadersListView list = main.findViewById(R.id.lv_contact);
        // Bob Stone is starred first, so the check after the reload shows favourites survive it.
        contacts().getView(2, null, list.getWrappedList()).findViewById(R.id.im_item_far).performClick();
        FragmentEditAdd form = click(R.id.im_add_contact, FragmentEditAdd.class);
        assertEquals("New Contact", text(form.getView().findViewById(R.id.tv_title)));
        pickAvatar(form);
        fill(form, "Eve Park", "555-0150", "eve@example.com");
        form.getView().findViewById(R.id.tv_done).performClick();
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());

        // Saving returns to the list and reloads it; the wait lasts until the new name is listed.
        AppStart.waitFor(() -> shown() instanceof FragmentContact && shown().getView() != null
                && names().contains("Eve Park"));
        ItemContact eve = contacts().getItem(names().indexOf("Eve Park"));
        // The new contact's number comes back as digits only.
        assertEquals(List.of("5550150"), eve.getNumber());
        assertEquals("eve@example.com", eve.getMail());
        assertTrue(contacts().getItem(names().indexOf("Bob Stone")).isLike());
        // The stored photo uri must open and decode as an image.
        try (InputStream photo = main.getContentResolver().openInputStream(Uri.parse(eve.getPhotoUri()))) {
            assertNotNull(BitmapFactory.decodeStream(photo));
        }
    }

    @Test
    public void emptyNameOrNumbersSaveNothing() throws Exception {
        openMain();
        FragmentEditAdd form = click(R.id.im_add_contact, FragmentEditAdd.class);
        // An empty name is rejected with its toast.
        fill(form, "", "555-0150", "");
        form.getView().findViewById(R.id.tv_done).performClick();
        assertEquals("Name is entry", ShadowToast.getTextOfLatestToast());
        // A name with no number is rejected as well.
        fill(form, "Eve Park", "", "");
        form.getView().findViewById(R.id.tv_done).performClick();
        assertEquals("Number is entry", ShadowToast.getTextOfLatestToast());
        try (Cursor cursor = main.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null)) {
            // Six phone rows is the seeded count, so neither attempt wrote one, and the form stays
            // open.
            assertEquals(6, cursor.getCount());
        }
        assertTrue(form.isVisible());
    }

    @Test
    public void avatarChooserClosesOnCameraAndCancel() throws Exception {
        openMain();
        View view = click(R.id.im_add_contact, FragmentEditAdd.class).getView();
        // The avatar chooser reuses the id ll_choose_number in this layout.
        View chooser = view.findViewById(R.id.ll_choose_number);
        assertEquals(View.GONE, chooser.getVisibility());
        // Both the camera and the cancel choice close the chooser, and neither starts an activity.
        for (int close : new int[]{R.id.tv_pick_camera, R.id.tv_cancel}) {
            view.findViewById(R.id.rl_avatar).performClick();
            assertEquals(View.VISIBLE, chooser.getVisibility());
            view.findViewById(close).performClick();
            assertEquals(View.GONE, chooser.getVisibility());
        }
        assertNull(started());
    }

    /**
     * Fills only the first number field, which is enough for one number.
     */
    private static void fill(FragmentEditAdd form, String name, String number, String email) {
        View view = form.getView();
        ((EditText) view.findViewById(R.id.edt_name)).setText(name);
        ((EditText) ((LinearLayout) view.findViewById(R.id.ll_number)).getChildAt(0)).setText(number);
        ((EditText) view.findViewById(R.id.edt_email)).setText(email);
    }

    /**
     * Picks an image in the phone's gallery, which the phone's crop app writes to the file the
     * form asked for; returns that file's uri once the form shows it.
     */
    private Uri pickAvatar(FragmentEditAdd form) throws Exception {
        View view = form.getView();
        view.findViewById(R.id.rl_avatar).performClick();
        view.findViewById(R.id.tv_pick_gallery).performClick();
        // Choosing the gallery closes the chooser before the pick starts.
        assertEquals(View.GONE, view.findViewById(R.id.ll_choose_number).getVisibility());
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A successful pick makes the form start a crop of the picked image.
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the PNG into the file the form named for the crop output.
        Files.copy(new File("stubs/photo.png").toPath(), new File(output.getPath()).toPath());
        // The crop result carries no data, so the form has to read the file it named itself.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView avatar = view.findViewById(R.id.im_avatar);
        // Waits until the avatar view has a drawable before checking that it is shown.
        AppStart.waitFor(() -> avatar.getDrawable() != null);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        return output;
    }
}
