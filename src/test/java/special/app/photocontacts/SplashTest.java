/*
 * Tests the splash activity against a local app-list HTTP server held in the server field. The app
 * fetches the splash and exit lists and caches the raw replies in default shared preferences under
 * splash_json and exit_json. It shows them in the splash recycler and, on back, in the exit grid,
 * and it posts the app token one time. Background work is awaited with AppStart.waitFor, not with
 * fixed sleeps.
 */
package special.app.photocontacts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import special.app.photocontacts.SplashExit.Global.Globals;
import standin.AppListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends PhoneTest {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppStart.context());
    }

    private static RecyclerView splashList(Activity splash) {
        RecyclerView list = splash.findViewById(R.id.rv_splash);
        // Blocks until three rows are attached, the count every splash test here expects, so that
        // callers can read children by index.
        AppStart.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    @Test
    public void splashListIsShownCachedAndATapOpensTheAppsLink() throws Exception {
        Activity splash = AppStart.launch();
        RecyclerView list = splashList(splash);
        assertEquals("Photo Editor", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        // The reply is cached as a raw JSON string, which is why a substring check is enough.
        assertTrue(prefs().getString("splash_json", "").contains("Flashlight"));
        // The privacy link from the reply is kept in a static global that other screens read.
        assertEquals("https://policy.example/home", Globals.privacyPolicy);

        // Tapping the second card starts ACTION_VIEW on that app's link.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://apps.example/call-recorder", link.getDataString());
    }

    @Test
    public void failedFetchShowsNoListAndTheAppStillStarts() throws Exception {
        // With the server stopped the fetch fails. The main screen still opens with all five
        // contacts, back still finishes, and nothing is cached.
        server.stop();
        Activity splash = AppStart.launch();
        assertEquals(5, AppStart.openMain(splash).getArrAllContact().size());
        splash.onBackPressed();
        AppStart.waitFor(splash::isFinishing);
        assertNull(((RecyclerView) splash.findViewById(R.id.rv_splash)).getAdapter());
        assertFalse(prefs().contains("splash_json"));
    }

    @Test
    public void replyWithoutDataShowsNoList() throws Exception {
        // The data file has an empty lists object, so the server's reply carries no data array.
        File data = File.createTempFile("applist", ".json");
        Files.writeString(data.toPath(), "{\"app_id\": \"" + Globals.APP_ID
                + "\", \"privacy_link\": \"p\", \"ac_link\": \"a\", \"lists\": {}}");
        server.stop();
        // A new server listens on a new port, so the app has to be pointed at it again.
        server = new AppListServer(data);
        AppStart.pointServersAt(server);
        Activity splash = AppStart.launch();
        // The reply without data is still cached. idle then flushes the posted UI work before the
        // missing adapter is checked.
        AppStart.waitFor(() -> prefs().contains("splash_json"));
        idle();
        assertNull(((RecyclerView) splash.findViewById(R.id.rv_splash)).getAdapter());
    }

    @Test
    public void backShowsTheExitListWhoseButtonLeaves() throws Exception {
        Activity splash = AppStart.launch();
        // Back shows the exit panel and does not finish; only the panel's exit button finishes the
        // activity.
        splash.onBackPressed();
        View exit = splash.findViewById(R.id.ll_exit);
        AppStart.waitFor(() -> exit.getVisibility() == View.VISIBLE);
        assertEquals(2, ((GridView) splash.findViewById(R.id.gv_exit)).getAdapter().getCount());
        assertTrue(prefs().getString("exit_json", "").contains("Music Player"));
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tokenIsSentOnceAndSetsThePreference() throws Exception {
        splashList(AppStart.launch());
        // Once the token is posted the token preference is set. A second launch sees the
        // preference and posts nothing, so the server keeps one token, the app's name.
        AppStart.waitFor(() -> prefs().getBoolean("token", false));
        assertEquals(1, server.tokens.size());
        assertEquals(AppStart.context().getString(R.string.app_name), server.tokens.get(0));
        splashList(AppStart.launch());
        assertEquals(1, server.tokens.size());
    }
}
