/*
 * Shows one call-history entry, and lets the user go back or send an SMS to its number.
 * onViewCreated fills each field from itemHistory: a photo or initial, the name if there is one,
 * the number and mail, a day label, the time, the call type and the duration. longToString and
 * durationToString turn the raw timestamp and the seconds into text.
 */
package special.app.photocontacts.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.item.ItemHistory;

/**
 * Shows one call-history entry. setItemHistory must be called before the view is created, since
 * itemHistory is used without a null check; a recreated screen gets it back from its saved state.
 */
public class FragmentInfoHistory extends Fragment implements View.OnClickListener{

    /**
     * The entry shown here; onCreate restores it from saved state, and onViewCreated and onClick
     * read it.
     */
    private ItemHistory itemHistory;
    private MainActivity activity;

    public void setItemHistory(ItemHistory itemHistory) {
        this.itemHistory = itemHistory;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(MainActivity)getActivity();
        if(savedInstanceState!=null) itemHistory=(ItemHistory) savedInstanceState.getSerializable("itemHistory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("itemHistory", itemHistory);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_info,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        // Without a photo URI, shows the first character of the name, or of the number when there
        // is no name; unlike FragmentInfo it is not upper-cased.
        if(itemHistory.getUri().isEmpty()){
            view.findViewById(R.id.im_avatar).setVisibility(View.GONE);
            TextIOS tvAvatar=view.findViewById(R.id.tv_avatar);
            tvAvatar.setVisibility(View.VISIBLE);
            if(itemHistory.getName()==null || itemHistory.getName().isEmpty()){
                tvAvatar.setText(itemHistory.getNum().substring(0,1));
            }else{
                tvAvatar.setText(itemHistory.getName().substring(0,1));
            }
        }else{
            view.findViewById(R.id.tv_avatar).setVisibility(View.GONE);
            Glide.with(getContext()).load(itemHistory.getUri()).into((CircleImageView)view.findViewById(R.id.im_avatar));
        }

        // For an unknown caller the name row is hidden and the number is the main line.
        if(itemHistory.getName()==null || itemHistory.getName().isEmpty()){
            view.findViewById(R.id.tv_name).setVisibility(View.GONE);
        }else{
            TextIOS tvName=view.findViewById(R.id.tv_name);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(itemHistory.getName());
        }
        ((TextIOS)view.findViewById(R.id.tv_number)).setText(itemHistory.getNum());
        // An empty mail leaves the email view showing its layout text.
        if(!itemHistory.getMail().isEmpty()){
            ((TextIOS)view.findViewById(R.id.tv_email)).setText(itemHistory.getMail());
        }

        // Below, the date goes through longToString and the time is formatted HH:mm in the default
        // time zone, so a call at 9:05 pm shows 21:05.
        view.findViewById(R.id.tv_sent_message).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_date)).setText(longToString(itemHistory.getDate().getTime()));
        ((TextIOS)view.findViewById(R.id.tv_hour)).setText(new SimpleDateFormat("HH:mm").format(itemHistory.getDate()));

        TextIOS tvType=view.findViewById(R.id.tv_type);
        // Every type other than incoming and outgoing is shown as Miss.
        switch (itemHistory.getType()){
            case CallLog.Calls.INCOMING_TYPE:tvType.setText("Incoming"); break;
            case CallLog.Calls.OUTGOING_TYPE:tvType.setText("Outgoing"); break;
            default:tvType.setText("Miss");break;
        }
        ((TextIOS)view.findViewById(R.id.tv_dru)).setText(durationToString(itemHistory.getDuration()));
    }
    private String longToString(long l){
        // This is a rolling 24-hour window, not a calendar day. A call at 23:00 yesterday, viewed
        // at 10:00 today, is 11 hours old and still shows "To day". Future timestamps give a
        // negative difference and also show "To day".
        if(System.currentTimeMillis()-l<DateUtils.DAY_IN_MILLIS){
            return "To day";
        }
        // Older calls show day, month and two-digit year, each padded to two digits.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yy");
        return simpleDateFormat.format(new Date(l));
    }
    // i is a duration in seconds
    private String durationToString(int i){
        // Under a minute gives seconds only, so 45 gives 45 second; a negative value also lands
        // here.
        if(i<60){
            return i+" second";
        }else if(i<3600){
            return (i/60)+" minute "+(i%60)+" second";
        }else{
            return String.format("%02d:%02d", i/3600, (i%3600)/60);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                activity.onBackPressed();
                break;
            case R.id.tv_sent_message:
                // Texts the entry's own number, not any stored numbers of a contact.
                sendMessage(itemHistory.getNum());
                break;
        }
    }

    private void sendMessage(String smsNumber){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"+smsNumber));
        startActivity(intent);
    }
}
