/*
 * Runs a phone keypad screen: digit, star and hash keys append to the number in tvNumber, the
 * delete key removes the last character and a long press on delete empties it. The text of
 * tvNumber is the only store of the number, and every action reads it back from there. llNumber is
 * hidden when the field is found empty at view creation or after a delete, and shown after a key
 * press. Sound and vibration on key presses follow the settings read from the activity's
 * getShareUltil() at each press. The call key dials the number through the system, and the
 * add-contact key hands it to FragmentEditAdd.
 */
package special.app.photocontacts.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.custom.TextIOS;

public class FragmentKey extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Set in onCreate by casting the host, so this fragment only works inside a MainActivity; any
     * other host makes that cast throw ClassCastException.
     */
    private MainActivity activity;
    private LinearLayout llNumber;
    private TextIOS tvNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.im_add_contact).setOnClickListener(this);
        ImageView imDel = view.findViewById(R.id.im_delete);
        imDel.setOnClickListener(this);
        imDel.setOnLongClickListener(this);
        llNumber = view.findViewById(R.id.ll_number);
        tvNumber = view.findViewById(R.id.tv_number);

        // The number row starts hidden only when the field is empty, so an empty keypad shows no
        // number bar.
        if(tvNumber.getText().toString().isEmpty())
            llNumber.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.im_1).setOnClickListener(this);
        view.findViewById(R.id.im_2).setOnClickListener(this);
        view.findViewById(R.id.im_3).setOnClickListener(this);
        view.findViewById(R.id.im_4).setOnClickListener(this);
        view.findViewById(R.id.im_5).setOnClickListener(this);
        view.findViewById(R.id.im_6).setOnClickListener(this);
        view.findViewById(R.id.im_7).setOnClickListener(this);
        view.findViewById(R.id.im_8).setOnClickListener(this);
        view.findViewById(R.id.im_9).setOnClickListener(this);
        view.findViewById(R.id.im_0).setOnClickListener(this);
        view.findViewById(R.id.im_s).setOnClickListener(this);
        view.findViewById(R.id.im_t).setOnClickListener(this);

        view.findViewById(R.id.im_call).setOnClickListener(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        String number;
        // All twelve key ids share one branch; addNumber maps the id to its tone and its
        // character.
        switch (v.getId()){
            case R.id.im_s:
            case R.id.im_t:
            case R.id.im_1:
            case R.id.im_2:
            case R.id.im_3:
            case R.id.im_4:
            case R.id.im_5:
            case R.id.im_6:
            case R.id.im_7:
            case R.id.im_8:
            case R.id.im_9:
            case R.id.im_0:
                addNumber(v.getId());
                break;
            case R.id.im_call:
                number = tvNumber.getText().toString();
                // An empty field never starts a call; the user gets a toast instead.
                if(!number.isEmpty()) {
                    call(number);
                }else {
                    Toast.makeText(activity, "Please Enter Number.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.im_add_contact:
                number = tvNumber.getText().toString();
                // With no number entered, the add-contact key does nothing.
                if(!number.isEmpty()) {
                    FragmentEditAdd f = new FragmentEditAdd();
                    f.setNumber(number);
                    activity.showFragment(f, 19, true, true);
                }
                break;
            case R.id.im_delete:
                number = tvNumber.getText().toString();
                // Drops the last character: "123" becomes "12", while a one-character or empty
                // field becomes "".
                if (number.length() > 1) {
                    number = number.substring(0, number.length() - 1);
                    tvNumber.setText(number);
                } else {
                    tvNumber.setText("");
                }

                if (tvNumber.getText().toString().isEmpty())
                    llNumber.setVisibility(View.INVISIBLE);

                if(activity.getShareUltil().isVibration()) {
                    Vibrator v1 = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    // Pattern {0, 50} with repeat -1 starts at once, vibrates for 50 ms and does
                    // not repeat.
                    v1.vibrate(new long[]{0L, 50L}, -1);
                }
                break;
        }
    }
    private void addNumber(int id){
        // imIds and raws are parallel arrays, so position i in one must match position i in the
        // other; reordering either changes which tone and character a key gives. Example: im_s
        // sits at index 10, plays key_start and appends "*".
        int[] imIds = {R.id.im_0, R.id.im_1, R.id.im_2, R.id.im_3, R.id.im_4, R.id.im_5, R.id.im_6,
                R.id.im_7, R.id.im_8,  R.id.im_9, R.id.im_s, R.id.im_t};
        int[] raws={R.raw.key_0, R.raw.key_1, R.raw.key_2, R.raw.key_3, R.raw.key_4,
        R.raw.key_5, R.raw.key_6, R.raw.key_7, R.raw.key_8, R.raw.key_9, R.raw.key_start, R.raw.key_hash};

        for(int i=0; i<imIds.length; i++){
            if(id==imIds[i]) {
                if (activity.getShareUltil().isSoundKey()) {
                    // A new player is created on every press, so quick presses can play
                    // overlapping tones.
                    MediaPlayer player = MediaPlayer.create(getContext(), raws[i]);
                    // Each key's player is released once its tone has played.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }
                if (activity.getShareUltil().isVibration()) {
                    Vibrator v1 = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(new long[]{0L, 50L}, -1);
                }

                // indices 0-9 are digits, 10 is '*', 11 is '#'
                if (i==10) tvNumber.setText((tvNumber.getText().toString() + "*").trim());
                else if(i==11) tvNumber.setText((tvNumber.getText().toString() + "#").trim());
                else tvNumber.setText((tvNumber.getText().toString() + i).trim());

                if (llNumber.getVisibility() == View.INVISIBLE)
                    llNumber.setVisibility(View.VISIBLE);
            }
        }
        // This runs after the loop as well, so the number row becomes visible even when id matched
        // no key.
        if (llNumber.getVisibility() == View.INVISIBLE)
            llNumber.setVisibility(View.VISIBLE);
    }

    private void call(String phone_number) {
        try {
            // Uri.encode escapes characters such as '#' that would otherwise be read as URI syntax
            // rather than as part of the number.
            Intent intent_call = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + Uri.encode(phone_number)));
            startActivity(intent_call);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Not Call", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so onClick does not also run for it. The number
        // row's visibility is left unchanged here.
        tvNumber.setText("");
        return true;
    }
}
