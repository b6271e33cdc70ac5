/*
 * Shows the settings screen: four on/off switches for showing incoming calls, showing outgoing
 * calls, key sound and key vibration, plus rows that open the store page and a policy page. Each
 * switch is backed by a value in the activity's getShareUltil() store. The view reads those values
 * when it is created, and each tap writes the flipped value, then reads it back to pick the sw_on
 * or sw_off image. The key sound and vibration values are the ones the keypad checks on each
 * press.
 */
package special.app.photocontacts.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;

public class FragmentSetting extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imIn;
    private ImageView imOut;
    private ImageView imSound;
    private ImageView imVibration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_rate).setOnClickListener(this);
        view.findViewById(R.id.ll_policy).setOnClickListener(this);

        imIn = view.findViewById(R.id.im_show_incoming);
        imIn.setOnClickListener(this);
        imOut = view.findViewById(R.id.im_show_outgoing);
        imOut.setOnClickListener(this);
        imSound = view.findViewById(R.id.im_sound_keyboard);
        imSound.setOnClickListener(this);
        imVibration = view.findViewById(R.id.im_vibration_keyboard);
        imVibration.setOnClickListener(this);

        // Images are set from the stored values rather than the layout, so a new view matches what
        // was saved.
        if(activity.getShareUltil().isShowIn())
            imIn.setImageResource(R.drawable.sw_on);
        else imIn.setImageResource(R.drawable.sw_off);

        if(activity.getShareUltil().isShowOut())
            imOut.setImageResource(R.drawable.sw_on);
        else imOut.setImageResource(R.drawable.sw_off);

        if(activity.getShareUltil().isSoundKey())
            imSound.setImageResource(R.drawable.sw_on);
        else imSound.setImageResource(R.drawable.sw_off);

        if(activity.getShareUltil().isVibration())
            imVibration.setImageResource(R.drawable.sw_on);
        else imVibration.setImageResource(R.drawable.sw_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_rate:
                rateMyApplication(getContext());
                break;
            case R.id.im_show_incoming:
                // Writes the opposite of the stored value, then reads it back, so the image shows
                // what the store returns after the write rather than a locally kept state.
                activity.getShareUltil().putShowIn(!activity.getShareUltil().isShowIn());
                if(activity.getShareUltil().isShowIn()) imIn.setImageResource(R.drawable.sw_on);
                else imIn.setImageResource(R.drawable.sw_off);
                break;
            case R.id.im_show_outgoing:
                activity.getShareUltil().putShowOut(!activity.getShareUltil().isShowOut());
                if(activity.getShareUltil().isShowOut()) imOut.setImageResource(R.drawable.sw_on);
                else imOut.setImageResource(R.drawable.sw_off);
                break;
            case R.id.im_sound_keyboard:
                activity.getShareUltil().putSoundKey(!activity.getShareUltil().isSoundKey());
                if(activity.getShareUltil().isSoundKey()) imSound.setImageResource(R.drawable.sw_on);
                else imSound.setImageResource(R.drawable.sw_off);
                break;
            case R.id.im_vibration_keyboard:
                activity.getShareUltil().putVibration(!activity.getShareUltil().isVibration());
                if(activity.getShareUltil().isVibration()) imVibration.setImageResource(R.drawable.sw_on);
                else imVibration.setImageResource(R.drawable.sw_off);
                break;
            case R.id.ll_policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/home"));
                startActivity(browserIntent);
                break;
        }
    }

    private void rateMyApplication(Context context) {
        // The market: scheme is handled by a store app when one is installed, and the package name
        // points the link at this app.
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // The flag allows the intent to be started from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the market: scheme, the error is only logged and the tap has no
            // visible effect.
            e.printStackTrace();
        }
    }
}
