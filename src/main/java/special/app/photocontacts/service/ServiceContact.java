/*
 * Runs as a sticky service that draws full-screen overlays above the phone's call screen: an
 * incoming view while ringing and an in-call view once the line is off hook. onCreate inflates
 * both views, wires their buttons to onClick and registers a PhoneStateListener, whose state
 * changes drive all showing and hiding. flagIn and flagOut record whether each view is attached,
 * so every add and remove call is guarded. Buttons toggle mute and speaker through AudioManager,
 * end the call by reflection on TelephonyManager and answer by broadcasting an emulated headset
 * press. On idle or destroy the views are removed and mute and speaker are reset.
 */
package special.app.photocontacts.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Method;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.ultin.Other;
import special.app.photocontacts.ultin.ShareUltil;

public class ServiceContact extends Service implements View.OnClickListener {
    /**
     * Only equality with ADDED is ever tested, so any other value (0 at start, 2 after removal)
     * means detached.
     */
    private final int ADDED = 1;
    private final int NONE = 0;
    private final int RINGING = 1;
    private int flagIn;
    private int flagOut;
    private TelephonyManager telephonyManager;
    private PhoneStateListener listener;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private View viewIn, viewOut;
    private TextIOS tvNameIn, tvNameOut, tvType;
    /**
     * Set to RINGING when the current call rang, which marks it as incoming, and reset to NONE on
     * idle.
     */
    private int ringState;
    private String name;
    private ShareUltil shareUltil;
    private Handler handler;
    private ImageView imMic, imSpeaker;
    /**
     * True while the microphone is live; the service starts in the unmuted state.
     */
    private boolean isMic = true;
    private boolean isSpeaker;
    private AudioManager audioManager;

    public ServiceContact() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the call listener again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The views must be inflated here before findViewsIn and findViewsOut look up their
        // children.
        initParam();
        findViewsIn();
        findViewsOut();
        // registerPhone must come last, because its callbacks use telephonyManager, handler,
        // shareUltil and audioManager.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        handler = new Handler();
        shareUltil = new ShareUltil(this);
        initSpeaker();
        registerPhone();
    }

    private void initSpeaker() {
        // Audio is put into in-call mode while a call is off hook, and back to normal on idle.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void findViewsOut() {
        // tvType lives only in the in-call view, yet removeView writes it on every idle, so
        // viewOut has to be inflated even when only the incoming overlay is used.
        tvNameOut = viewOut.findViewById(R.id.tv_phone);
        tvType = viewOut.findViewById(R.id.tv_type);

        imMic = viewOut.findViewById(R.id.im_mute);
        imMic.setOnClickListener(this);

        viewOut.findViewById(R.id.im_keypad).setOnClickListener(this);

        imSpeaker = viewOut.findViewById(R.id.im_speaker);
        imSpeaker.setOnClickListener(this);
        viewOut.findViewById(R.id.im_add).setOnClickListener(this);
        viewOut.findViewById(R.id.im_facetime).setOnClickListener(this);
        viewOut.findViewById(R.id.im_contact).setOnClickListener(this);
        viewOut.findViewById(R.id.im_end_call).setOnClickListener(this);
    }

    private void findViewsIn() {
        tvNameIn = viewIn.findViewById(R.id.tv_phone_in);
        viewIn.findViewById(R.id.im_end_call_in).setOnClickListener(this);
        viewIn.findViewById(R.id.im_start_call_in).setOnClickListener(this);

    }

    private void initParam() {
        // The null parent is needed because both views are attached straight to the WindowManager,
        // not to a layout.
        viewIn = LayoutInflater.from(this).inflate(R.layout.view_in, null);
        viewOut = LayoutInflater.from(this).inflate(R.layout.view_out, null);
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A system-level window type, so the overlay draws above other apps, including the dialer.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = 1000;
        // A translucent format lets transparent parts of the layouts show what is underneath.
        params.format = PixelFormat.TRANSLUCENT;
    }

    private void registerPhone() {
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Marks the call as incoming, so OFFHOOK reuses name instead of looking
                        // the number up again.
                        ringState = RINGING;
                        addViewIn();
                        name = Other.getContactName(ServiceContact.this, incomingNumber);
                        // Falls back to the raw number when no contact name is found.
                        if (name == null || name.isEmpty()) {
                            name = incomingNumber;
                        }
                        tvNameIn.setText(name);
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // No ring before off hook means the call was placed from this phone, so
                        // its name is looked up here.
                        if (ringState != RINGING) {

                            String s = Other.getContactName(ServiceContact.this, incomingNumber);

                            if (s == null || s.isEmpty()) {
                                s = incomingNumber;
                            }

                            tvNameOut.setText(s);
                        } else {
                            tvNameOut.setText(name);
                            // An answered call drops the incoming overlay before the in-call
                            // overlay is added.
                            if (flagIn == ADDED) {
                                flagIn = 2;
                                manager.removeView(viewIn);
                            }
                        }

                        addViewOut();
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        tvType.setText("Calling...");
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Shows "Call End" and detaches the overlays 1.5 s later. Resetting
                        // ringState makes the next call start fresh.
                        removeView();
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        ringState = NONE;
                        break;
                }
            }
        };

        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void addViewIn() {
        // The view is added only if it is not attached and ShareUltil's isShowIn is true; the flag
        // is set just before addView.
        if (flagIn != ADDED)
            if (shareUltil.isShowIn()) {
                flagIn = ADDED;
                manager.addView(viewIn, params);
            }
    }

    private void addViewOut() {
        if (flagOut != ADDED)
            if (shareUltil.isShowOut()) {
                flagOut = ADDED;
                manager.addView(viewOut, params);
            }
    }

    private void removeView() {
        tvType.setText("Call End");
        // "Call End" stays visible for 1.5 s before remove runs on the handler's thread, which is
        // the main thread because the handler is created in onCreate.
        handler.postDelayed(runnable, 1500);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            remove();
            // Also cancels any later pending post of this same runnable, such as a second idle
            // within 1.5 s, so remove runs once for that burst.
            handler.removeCallbacks(this);
        }
    };

    private void remove() {
        if (flagIn == ADDED) {
            // 2 only means not ADDED, so the next ring can attach the view again.
            flagIn = 2;
            manager.removeView(viewIn);
        }
        if (flagOut == ADDED) {
            flagOut = 2;

            // Speaker and its icon are reset only when the in-call view was attached.
            if (isSpeaker) {
                isSpeaker = false;
                imSpeaker.setImageResource(R.drawable.sel_speaker);
                audioManager.setSpeakerphoneOn(isSpeaker);
            }
            manager.removeView(viewOut);
        }

        // isMic true means the microphone is live. setMic takes the mute flag, which is the
        // inverse, so this unmutes, and the icon shows it for the next call.
        if (!isMic) {
            isMic = true;
            imMic.setImageResource(R.drawable.sel_mute);
            setMic(!isMic);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_start_call_in:
                try {
                    // acceptCall only sends broadcasts. If it throws, the incoming overlay is
                    // taken down and the phone's own screen underneath can be used.
                    acceptCall();
                } catch (Exception e) {
                    if (flagIn == ADDED) {
                        flagIn = 2;
                        manager.removeView(viewIn);
                    }
                }
                break;
            case R.id.im_end_call_in:
            case R.id.im_end_call:
                // If the call can't be ended here, the overlays are dropped so the phone's own
                // screen is reachable again.
                if (!killCall(this)) remove();
                break;
            case R.id.im_mute:
                // The flag toggles first, then setMic gets the inverse: isMic true calls
                // setMic(false) to unmute, and false mutes.
                isMic = !isMic;
                if (isMic) {
                    imMic.setImageResource(R.drawable.sel_mute);
                    setMic(!isMic);
                } else {
                    imMic.setImageResource(R.drawable.sel_mute_enable);
                    setMic(!isMic);
                }
                break;
            case R.id.im_speaker:

                // Flag, icon and speakerphone change together; remove turns the speaker off at
                // call end.
                isSpeaker = !isSpeaker;
                if (isSpeaker) {
                    imSpeaker.setImageResource(R.drawable.sel_speaker_enable);
                    audioManager.setSpeakerphoneOn(isSpeaker);
                } else {
                    imSpeaker.setImageResource(R.drawable.sel_speaker);
                    audioManager.setSpeakerphoneOn(isSpeaker);
                }

                break;
            case R.id.im_keypad:
                // The keypad and facetime buttons only hide the overlays and leave the call to the
                // system screen.
                remove();
                break;
            case R.id.im_add:
            case R.id.im_contact:
                remove();
                Intent intent = new Intent(this, MainActivity.class);
                // Needed to start an activity from a service context, which has no task of its
                // own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.im_facetime:
                remove();
                break;
        }
    }

    private void setMic(boolean b) {
        audioManager.setMicrophoneMute(b);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops call-state callbacks first, so none can add views again during teardown.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        // The overlays go with the service, and no removal is left to run after it.
        handler.removeCallbacks(runnable);
        remove();
    }

    /**
     * Returns true only when the reflective lookups and the endCall invocation all finish without
     * an exception; any failure yields false.
     */
    private boolean killCall(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // The method is not public
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            return false;
        }
        return true;
    }

    /**
     * Sends an emulated headset plug, then a headset-hook key-up as an ordered media-button
     * broadcast limited to receivers that hold CALL_PRIVILEGED. Whether this answers the call
     * depends on those receivers.
     */
    private void acceptCall() {
        setHeadSetConnectEmulated();
        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK));
        sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }

    private void setHeadSetConnectEmulated() {
        Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        // For ACTION_HEADSET_PLUG, state 1 means plugged in; FLAG_RECEIVER_REGISTERED_ONLY limits
        // delivery to receivers registered at runtime.
        i.putExtra("state", 1);
        sendOrderedBroadcast(i, null);
    }
}
