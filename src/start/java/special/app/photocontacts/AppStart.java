package special.app.photocontacts;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import special.app.photocontacts.SplashExit.Global.Globals;
import special.app.photocontacts.item.ItemContact;
import standin.AppListServer;
import standin.CallLogProvider;
import standin.ContactsProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would, with the phone's parts played by the stand-ins in stubs/:
 * the contacts and call-log providers filled from stubs/seed.json (or the file that the property
 * photocontacts.seed names), and the app-list and token servers on this machine. It opens the
 * launcher activity, follows the start button into MainActivity, writes a PNG of each screen under
 * target/screens and prints the contact names the list shows. Tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        server = startPhone();
    }

    /**
     * Does the phone's part: its providers, filled from the seed file, the app-list and token
     * server, and the media player that plays the key sounds.
     */
    public static AppListServer startPhone() throws Exception {
        registerProviders();
        seed(new File(System.getProperty("photocontacts.seed", "stubs/seed.json")));
        AppListServer server = new AppListServer(new File("stubs/applist.json"));
        pointServersAt(server);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        return server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        RecyclerView apps = splash.findViewById(R.id.rv_splash);
        // The list has arrived once its first icon is no longer the placeholder.
        waitFor(() -> apps.getChildCount() > 0 && shadowOf(((ImageView) apps.getChildAt(0).findViewById(R.id.imgLogo))
                .getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher);
        screenshot(splash, "1-splash");
        MainActivity main = openMain(splash);
        screenshot(main, "2-contacts");
        StickyListHeadersListView list = main.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("contact: " + ((ItemContact) list.getAdapter().getItem(i)).getName());
        }
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void registerProviders() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    public static void pointServersAt(AppListServer server) {
        Globals.strURL = server.url() + "api/";
        Globals.strTokenURL = server.url() + "token";
    }

    /**
     * Fills the providers through their own inserts: one raw contact with its data rows per
     * contact, one row per call, its date counted back from now.
     */
    public static void seed(File file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            byte[] photo = contact.has("photo")
                    ? Files.readAllBytes(new File(file.getParentFile(), contact.getString("photo")).toPath()) : null;
            addContact(contact.getString("name"), contact.optString("email", null), photo,
                    toArray(contact.getJSONArray("numbers")));
        }
        JSONArray calls = data.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, call.getString("number"));
            values.put(CallLog.Calls.TYPE, call.getInt("type"));
            values.put(CallLog.Calls.DATE, System.currentTimeMillis() - call.getLong("minutes_ago") * 60000L);
            values.put(CallLog.Calls.DURATION, call.getInt("duration"));
            context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
    }

    private static String[] toArray(JSONArray array) throws Exception {
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) result[i] = array.getString(i);
        return result;
    }

    /**
     * Adds a contact to the contacts provider and returns its id.
     */
    private static long addContact(String name, String email, byte[] photo, String... numbers) {
        ContentResolver resolver = context().getContentResolver();
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", name);
        for (String number : numbers) {
            addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", number);
        }
        if (email != null) addData(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", email);
        if (photo != null) addData(id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "data15", photo);
        return id;
    }

    private static void addData(long rawId, String mimetype, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        if (value instanceof byte[]) values.put(column, (byte[]) value);
        else values.put(column, (String) value);
        context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Opens the launcher activity that the manifest names, as the phone's launcher does.
     */
    public static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Taps the splash screen's start button and opens the activity it starts, once its contacts
     * are loaded.
     */
    public static MainActivity openMain(Activity splash) {
        splash.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.findViewById(R.id.lv_contact) != null);
        return main;
    }

    /**
     * Runs the main looper until done holds, while background work (AsyncTask, Volley, Glide)
     * goes on in real time.
     */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
