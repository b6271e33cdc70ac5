package special.app.photocontacts;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import special.app.photocontacts.adapter.AdapterContact;
import standin.AppListServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the phone's stand-ins as AppStart does; the tests open the app through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhoneTest {
    protected AppListServer server;
    protected MainActivity main;

    @Before
    public void startPhone() throws Exception {
        server = AppStart.startPhone();
    }

    @After
    public void stopPhone() {
        server.stop();
    }

    protected MainActivity openMain() throws Exception {
        main = AppStart.openMain(AppStart.launch());
        return main;
    }

    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Clicks a view of the main activity and waits for a screen of that type in the frame.
     */
    protected <T extends Fragment> T click(View view, Class<T> type) {
        view.performClick();
        return await(type);
    }

    /**
     * Waits for a screen of that type, with its views, in the frame.
     */
    protected <T extends Fragment> T await(Class<T> type) {
        AppStart.waitFor(() -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    protected <T extends Fragment> T click(int id, Class<T> type) {
        return click(main.findViewById(id), type);
    }

    /**
     * The contact list's own adapter, which the sticky list wraps.
     */
    protected AdapterContact contacts() {
        return ReflectionHelpers.getField(shown(), "adapterContact");
    }

    protected Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
