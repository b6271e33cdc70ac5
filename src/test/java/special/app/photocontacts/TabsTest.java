/*
 * Walks the main activity's tabs: favourites, recents, keypad and settings. Tests click a tab
 * button, wait for its fragment through click or await, and then read row views from the adapters
 * and the intents that were started. Settings are written with ShareUltil before or during a test,
 * and the asserts show which screens read them on each use. The recents tests build their own
 * activity controller, so the detail test can recreate the activity.
 */
package special.app.photocontacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import special.app.photocontacts.fragment.FragmentContact;
import special.app.photocontacts.fragment.FragmentEditAdd;
import special.app.photocontacts.fragment.FragmentFar;
import special.app.photocontacts.fragment.FragmentInfo;
import special.app.photocontacts.fragment.FragmentInfoHistory;
import special.app.photocontacts.fragment.FragmentKey;
import special.app.photocontacts.fragment.FragmentRec;
import special.app.photocontacts.fragment.FragmentSetting;
import special.app.photocontacts.item.ItemHistory;
import special.app.photocontacts.ultin.ShareUltil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends PhoneTest {
    /**
     * Set only by recents; recreate needs the controller, not just the activity.
     */
    private ActivityController<MainActivity> screen;

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int drawable(View view, int id) {
        // getCreatedFromResId tells which drawable resource the image was set from, so icon state
        // can be compared by resource id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter inflate a new row on each call, so
        // the row is never one of the list's laid-out children.
        return list.getAdapter().getView(position, null, list);
    }

    // Seeded contact ids follow stubs/seed.json: Carl 1, Anna 2, Bob 3, Alex 4, Dora 5.
    private ListView favourites(Integer... ids) throws Exception {
        // Saves the favourite ids in the given order before the activity opens. With no ids an
        // empty list is saved.
        new ShareUltil(AppStart.context()).putArrFar(new ArrayList<>(List.of(ids)));
        openMain();
        return click(R.id.ll_far, FragmentFar.class).getView().findViewById(R.id.lv_far);
    }

    @Test
    public void favouritesKeepTheSavedOrderWithPhotoOrInitial() throws Exception {
        // Saved as 5 then 4, the list keeps that order, not the alphabetical one.
        ListView list = favourites(5, 4);
        assertEquals(2, list.getAdapter().getCount());
        // The list's own row, laid out, so that Glide can size the photo.
        View dora = list.getChildAt(0);
        assertEquals("Dora Ng", text(dora, R.id.tv_item_name_far));
        // A contact with a photo hides its initial. One without a photo shows the initial and
        // hides the image.
        assertEquals(View.INVISIBLE, dora.findViewById(R.id.tv_item_far).getVisibility());
        AppStart.waitFor(() -> ((ImageView) dora.findViewById(R.id.im_item_far)).getDrawable() != null);
        View alex = row(list, 1);
        assertEquals("A", text(alex, R.id.tv_item_far));
        assertEquals(View.INVISIBLE, alex.findViewById(R.id.im_item_far).getVisibility());

        row(list, 0).findViewById(R.id.im_item_info).performClick();
        assertEquals("Dora Ng", text(await(FragmentInfo.class).getView(), R.id.tv_name));
    }

    @Test
    public void noFavouritesShowsTheNoContactView() throws Exception {
        // With no favourites, the activity's no-contact view is shown and the list is gone.
        View view = favourites().getRootView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nocontact).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lv_far).getVisibility());
    }

    @Test
    public void favouriteTapCallsItsNumberOrOpensTheChooser() throws Exception {
        ListView list = favourites(4, 3);
        // A contact with one number is called at once. A contact with two numbers opens the
        // chooser and starts nothing, and the chooser's second child calls the second number with
        // ACTION_CALL.
        list.performItemClick(null, 0, 0);
        assertEquals("tel:5550105", started().getDataString());
        list.performItemClick(null, 1, 1);
        assertNull(started());
        LinearLayout chooser = main.findViewById(R.id.ll_choose_number);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        chooser.getChildAt(1).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550103", call.getDataString());
    }

    private ListView recents() throws Exception {
        // Builds its own controller instead of using openMain, so that screen is set for a later
        // recreate.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        await(FragmentContact.class);
        ListView list = click(R.id.ll_rec, FragmentRec.class).getView().findViewById(R.id.lv_history);
        // The adapter is set only after the call log has loaded in the background.
        AppStart.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void recentsListTheCallLogNewestFirstWithNamesAndTypes() throws Exception {
        // Left before the call log has loaded, the tab still keeps it.
        MainActivity left = openMain();
        main.findViewById(R.id.ll_rec).performClick();
        idle();
        click(R.id.ll_con, FragmentContact.class);
        // Waits until the first activity has stored its history even though its tab was left.
        AppStart.waitFor(() -> left.getArrAllHistory() != null);

        ListView list = recents();
        // Newest first: a missed call in red with the missed icon, then an incoming one. Recent
        // calls show relative times such as 5minute ago and 1hour ago.
        assertEquals(4, list.getAdapter().getCount());
        View anna = row(list, 0);
        assertEquals("Anna Lee", text(anna, R.id.tv_history_name));
        assertEquals(Color.RED, ((TextView) anna.findViewById(R.id.tv_history_name)).getCurrentTextColor());
        assertEquals(R.drawable.ic_call_miss, drawable(anna, R.id.im_type));
        assertEquals("5minute ago", text(anna, R.id.tv_history_date));
        View bob = row(list, 1);
        assertEquals("Bob Stone", text(bob, R.id.tv_history_name));
        assertEquals(R.drawable.ic_call_in, drawable(bob, R.id.im_type));
        assertEquals("1hour ago", text(bob, R.id.tv_history_date));
        // A number with no contact shows its digits in place of a name.
        assertEquals("5559999", text(row(list, 2), R.id.tv_history_name));
        ItemHistory carl = (ItemHistory) list.getAdapter().getItem(3);
        // Older calls show a dd/MM/yy date. The expected text is formatted here from the entry's
        // own date, so it matches the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(carl.getDate()), text(row(list, 3), R.id.tv_history_date));
        assertEquals(R.drawable.ic_call_out, drawable(row(list, 3), R.id.im_type));

        // The call log is read once: back on the tab, the same list is shown.
        List<ItemHistory> loaded = main.getArrAllHistory();
        click(R.id.ll_con, FragmentContact.class);
        click(R.id.ll_rec, FragmentRec.class);
        assertSame(loaded, main.getArrAllHistory());
    }

    @Test
    public void missedFilterShowsOnlyMissedCalls() throws Exception {
        ListView list = recents();
        View view = shown().getView();
        // The missed filter leaves the two missed calls, the second being the unknown number, and
        // switches its icon to the pressed one.
        view.findViewById(R.id.im_miss_call).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5559999", ((ItemHistory) list.getAdapter().getItem(1)).getNum());
        assertEquals(R.drawable.ic_miss_press, drawable(view, R.id.im_miss_call));
        view.findViewById(R.id.im_all_history).performClick();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(R.drawable.ic_all_press, drawable(view, R.id.im_all_history));

        // Back from a missed call's detail, the new view lists all calls and filters again.
        view.findViewById(R.id.im_miss_call).performClick();
        row(list, 0).findViewById(R.id.im_history_info).performClick();
        await(FragmentInfoHistory.class);
        main.onBackPressed();
        view = await(FragmentRec.class).getView();
        ListView again = view.findViewById(R.id.lv_history);
        // The view rebuilt after back starts on all calls, and the filter still works on it.
        assertEquals(4, again.getAdapter().getCount());
        view.findViewById(R.id.im_miss_call).performClick();
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void callDetailShowsTypeDurationDateAndSendsAMessage() throws Exception {
        ListView list = recents();
        row(list, 1).findViewById(R.id.im_history_info).performClick();
        View bob = await(FragmentInfoHistory.class).getView();
        assertEquals("Bob Stone", text(bob, R.id.tv_name));
        assertEquals("5550102", text(bob, R.id.tv_number));
        // A call from the same day shows To day. The duration is spelled out in minutes and
        // seconds.
        assertEquals("To day", text(bob, R.id.tv_date));
        assertEquals("Incoming", text(bob, R.id.tv_type));
        assertEquals("2 minute 5 second", text(bob, R.id.tv_dru));
        bob.findViewById(R.id.tv_sent_message).performClick();
        // Send message starts an sms: URI with the call's number.
        assertEquals("sms:5550102", started().getDataString());

        main.onBackPressed();
        ListView again = await(FragmentRec.class).getView().findViewById(R.id.lv_history);
        ItemHistory carlCall = (ItemHistory) again.getAdapter().getItem(3);
        row(again, 3).findViewById(R.id.im_history_info).performClick();
        View carl = await(FragmentInfoHistory.class).getView();
        // An older call shows its date as dd/MM/yy and its time as HH:mm, both formatted from the
        // entry's own date.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(carlCall.getDate()), text(carl, R.id.tv_date));
        assertEquals(new SimpleDateFormat("HH:mm").format(carlCall.getDate()), text(carl, R.id.tv_hour));
        assertEquals("Outgoing", text(carl, R.id.tv_type));
        assertEquals("01:02", text(carl, R.id.tv_dru));

        // Turned, the activity is recreated with the detail on top, and goes on to its contacts.
        screen.recreate();
        // After recreate the controller holds a new activity instance, so main has to be
        // reassigned before waiting on it.
        main = screen.get();
        await(FragmentContact.class);
    }

    private View keypad() throws Exception {
        openMain();
        return click(R.id.ll_key, FragmentKey.class).getView();
    }

    private static void press(View keypad, int... keys) {
        for (int key : keys) keypad.findViewById(key).performClick();
    }

    @Test
    public void keysAppendWithSoundAndVibrationOnlyWhenTheSettingsAllow() throws Exception {
        AtomicInteger sounds = new AtomicInteger();
        // The provider is asked once for each sound a key prepares, so the counter counts key
        // sounds. Each clip reports an 80 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(80, 0);
        });
        ShareUltil settings = new ShareUltil(AppStart.context());
        settings.putSoundKey(false);
        settings.putVibration(false);
        View keypad = keypad();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // The number row stays hidden while the number is empty.
        assertEquals(View.INVISIBLE, keypad.findViewById(R.id.ll_number).getVisibility());
        press(keypad, R.id.im_5, R.id.im_s);
        // With both settings off, keys 5 and * play nothing and do not vibrate, yet their
        // characters are still added, as 5*0#9 shows later.
        assertEquals(0, sounds.get());
        assertNull(shadowOf(vibrator).getPattern());

        // Changing the settings without reopening the tab takes effect on the next press.
        settings.putSoundKey(true);
        settings.putVibration(true);
        press(keypad, R.id.im_0, R.id.im_t, R.id.im_9);
        assertEquals("5*0#9", text(keypad, R.id.tv_number));
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.ll_number).getVisibility());
        assertEquals(3, sounds.get());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set only now, so players holds just the player made for key 1.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        press(keypad, R.id.im_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms, longer than the 80 ms clip, that player has been released. The vibration
        // is the pattern of 0 then 50 ms.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertArrayEquals(new long[]{0L, 50L}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void deleteRemovesTheLastKeyAndLongPressClears() throws Exception {
        View keypad = keypad();
        // Delete drops only the last character: 12 becomes 1. Emptying the number hides its row
        // again, and a long press clears it all.
        press(keypad, R.id.im_1, R.id.im_2, R.id.im_delete);
        assertEquals("1", text(keypad, R.id.tv_number));
        press(keypad, R.id.im_delete);
        assertEquals("", text(keypad, R.id.tv_number));
        assertEquals(View.INVISIBLE, keypad.findViewById(R.id.ll_number).getVisibility());
        press(keypad, R.id.im_3, R.id.im_4);
        keypad.findViewById(R.id.im_delete).performLongClick();
        assertEquals("", text(keypad, R.id.tv_number));
    }

    @Test
    public void callPlacesTheNumberWithItsHashOrAsksForOne() throws Exception {
        View keypad = keypad();
        View callKey = keypad.findViewById(R.id.im_call);
        Rect shown = new Rect();
        // The call key must be fully on screen, with none of its height clipped.
        assertTrue(callKey.getGlobalVisibleRect(shown) && shown.height() == callKey.getHeight());
        press(keypad, R.id.im_call);
        // An empty number gives a toast and starts no call.
        assertEquals("Please Enter Number.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        press(keypad, R.id.im_s, R.id.im_1, R.id.im_2, R.id.im_t, R.id.im_call);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # stays part of the number and is not split off as a URI fragment, so *12# is
        // dialled as typed.
        assertEquals("*12#", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void addContactOpensTheFormWithTheNumber() throws Exception {
        View keypad = keypad();
        // Add contact does nothing while the number is empty. With digits it opens the form, with
        // the number in the first number field.
        press(keypad, R.id.im_add_contact);
        idle();
        assertTrue(shown() instanceof FragmentKey);
        press(keypad, R.id.im_7, R.id.im_8);
        View form = click(keypad.findViewById(R.id.im_add_contact), FragmentEditAdd.class).getView();
        EditText number = (EditText) ((LinearLayout) form.findViewById(R.id.ll_number)).getChildAt(0);
        assertEquals("78", number.getText().toString());
    }

    @Test
    public void switchesShowTheirStateAndSaveTheToggle() throws Exception {
        openMain();
        View view = click(R.id.ll_set, FragmentSetting.class).getView();
        // Each of the four switches starts on, shows off after one tap, and saves false.
        int[] switches = {R.id.im_show_incoming, R.id.im_show_outgoing, R.id.im_sound_keyboard, R.id.im_vibration_keyboard};
        for (int id : switches) {
            assertEquals(R.drawable.sw_on, drawable(view, id));
            view.findViewById(id).performClick();
            assertEquals(R.drawable.sw_off, drawable(view, id));
        }
        ShareUltil settings = new ShareUltil(main);
        assertEquals(List.of(false, false, false, false),
                List.of(settings.isShowIn(), settings.isShowOut(), settings.isSoundKey(), settings.isVibration()));
        // A setting changed in storage shows when the tab is opened again, so the tab reads the
        // stored values each time it is built.
        settings.putSoundKey(true);
        click(R.id.ll_con, FragmentContact.class);
        view = click(R.id.ll_set, FragmentSetting.class).getView();
        assertEquals(R.drawable.sw_off, drawable(view, R.id.im_show_incoming));
        assertEquals(R.drawable.sw_on, drawable(view, R.id.im_sound_keyboard));
    }

    @Test
    public void rateAndPolicyOpenTheirPages() throws Exception {
        openMain();
        View view = click(R.id.ll_set, FragmentSetting.class).getView();
        // Rate opens the store page for this package. Policy opens the privacy link that the
        // splash reply stored.
        view.findViewById(R.id.ll_rate).performClick();
        assertEquals("market://details?id=special.app.photocontacts", started().getDataString());
        view.findViewById(R.id.ll_policy).performClick();
        Intent policy = started();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/home", policy.getDataString());
    }
}
