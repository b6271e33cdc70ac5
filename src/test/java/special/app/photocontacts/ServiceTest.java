/*
 * Drives the call-overlay service under Robolectric. Each test sets up the service and feeds it
 * call states through the shadowed telephony manager. It then inspects the views added to the
 * shadowed window manager and the state of the audio manager. The helpers share the service and
 * audio fields that startService sets, so startService has to run before call, dial, overlays or
 * overlayText. Between calls the tests go idle and then move the main looper on by 1500 ms,
 * because the ended screen stays up for a short time before the overlays are removed.
 */
package special.app.photocontacts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import special.app.photocontacts.service.ServiceContact;
import special.app.photocontacts.ultin.ShareUltil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends PhoneTest {
    /**
     * Both fields stay null until startService runs.
     */
    private ServiceContact service;
    private AudioManager audio;

    private void startService() {
        service = Robolectric.setupService(ServiceContact.class);
        audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    private void call(int state, String number) {
        // setCallState stores the new state in the shadow and tells the listener the service
        // registered.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    /**
     * An outgoing call: the phone goes off hook with the dialled number, which Robolectric's
     * setCallState passes only for ringing.
     */
    private void dial(String number) {
        // Only the service's listener hears this off-hook change; the state stored in the shadow
        // stays as it was.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).getListener()
                .onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, number);
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private String overlayText(int id) {
        // Reads the most recently added overlay, so the newest screen is the one checked. It
        // throws if no overlay is shown or the id is not a TextView in that overlay.
        return ((TextView) overlays().get(overlays().size() - 1).findViewById(id)).getText().toString();
    }

    private static void wait(int millis) {
        // Moves the main looper's clock forward and runs every posted task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ringingShowsTheCallersNameOrNumberAndAnswers() {
        startService();
        // The dashed form of the number still resolves to a stored contact's name.
        call(TelephonyManager.CALL_STATE_RINGING, "555-0102");
        assertEquals(1, overlays().size());
        assertEquals("Bob Stone", overlayText(R.id.tv_phone_in));
        // The answer button is expected to send a media-button broadcast, which is checked as the
        // last broadcast from the application context.
        overlays().get(0).findViewById(R.id.im_start_call_in).performClick();
        List<Intent> broadcasts = shadowOf(AppStart.context()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_BUTTON, broadcasts.get(broadcasts.size() - 1).getAction());

        // Going idle and waiting past the removal delay clears the first screen, so the next ring
        // starts a fresh overlay.
        call(TelephonyManager.CALL_STATE_IDLE, "");
        wait(1500);
        call(TelephonyManager.CALL_STATE_RINGING, "5550000");
        // A number with no matching contact is shown as its digits.
        assertEquals("5550000", overlayText(R.id.tv_phone_in));
    }

    @Test
    public void offHookShowsTheInCallScreenForOutgoingAndAnsweredCalls() {
        startService();
        dial("5550104");
        assertEquals(1, overlays().size());
        assertEquals("Carl Diaz", overlayText(R.id.tv_phone));
        assertEquals("Calling...", overlayText(R.id.tv_type));
        call(TelephonyManager.CALL_STATE_IDLE, "");
        wait(1500);

        call(TelephonyManager.CALL_STATE_RINGING, "5550102");
        // An answered call goes off hook with no number, yet the in-call screen shows the name
        // known from the ring. It replaces the ringing screen, so one overlay remains.
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertEquals(1, overlays().size());
        assertEquals("Bob Stone", overlayText(R.id.tv_phone));
    }

    @Test
    public void inCallButtonsSwitchMuteAndSpeakerAndCloseTheScreen() {
        startService();
        dial("5550104");
        View screen = overlays().get(0);
        screen.findViewById(R.id.im_mute).performClick();
        screen.findViewById(R.id.im_speaker).performClick();
        // The mute and speaker buttons change the system audio state, not only their icons.
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.sel_mute_enable,
                shadowOf(((ImageView) screen.findViewById(R.id.im_mute)).getDrawable()).getCreatedFromResId());
        // A second tap on speaker turns it back off, so each button toggles.
        screen.findViewById(R.id.im_speaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // The contacts button takes the screen down, unmutes the microphone and starts the main
        // activity.
        screen.findViewById(R.id.im_contact).performClick();
        assertTrue(overlays().isEmpty());
        assertFalse(audio.isMicrophoneMute());
        Intent contacts = shadowOf(AppStart.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), contacts.getComponent().getClassName());

        // Each case is closed with idle plus the wait, so a screen left over, or its delayed
        // removal, cannot reach the next case.
        call(TelephonyManager.CALL_STATE_IDLE, "");
        wait(1500);
        dial("5550104");
        overlays().get(0).findViewById(R.id.im_keypad).performClick();
        assertTrue(overlays().isEmpty());

        // The phone here lets no app end a call, so End only takes the screen down.
        call(TelephonyManager.CALL_STATE_IDLE, "");
        wait(1500);
        dial("5550104");
        overlays().get(0).findViewById(R.id.im_end_call).performClick();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void idleShowsCallEndThenRemovesTheScreensAndResetsTheAudio() {
        startService();
        // Audio mode is normal before any call and switches to in-call once the phone goes off
        // hook.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        dial("5550104");
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        View screen = overlays().get(0);
        screen.findViewById(R.id.im_mute).performClick();
        screen.findViewById(R.id.im_speaker).performClick();
        call(TelephonyManager.CALL_STATE_IDLE, "");
        // On idle the screen is not removed at once; its type text changes to the end text.
        assertEquals("Call End", overlayText(R.id.tv_type));
        // Still shown after 1400 ms but gone after 1500 ms, so the removal delay falls after 1400
        // ms and no later than 1500 ms.
        wait(1400);
        assertEquals(1, overlays().size());
        wait(100);
        assertTrue(overlays().isEmpty());
        // Removing the screen also turns off the speaker and mute set above and restores normal
        // mode.
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isMicrophoneMute());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void settingsTurnEachScreenOff() {
        // Both screens are switched off in the settings before the service starts. A ring followed
        // by off hook then shows no overlay.
        ShareUltil settings = new ShareUltil(AppStart.context());
        settings.putShowIn(false);
        settings.putShowOut(false);
        startService();
        call(TelephonyManager.CALL_STATE_RINGING, "5550101");
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertTrue(overlays().isEmpty());
    }
}
