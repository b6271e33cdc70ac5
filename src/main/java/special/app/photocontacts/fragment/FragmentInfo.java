/*
 * Shows one contact's details and routes taps to calling, texting and editing. onCreateView first
 * replaces itemContact with the matching entry in the activity's full list, or for id -1 fills it
 * from the stored profile, so onViewCreated shows current data. For each number, onViewCreated
 * adds a row with id i that calls and a picker entry with id i+100 that sends an SMS, and onClick
 * maps a tapped id back to its index. Editing a device contact opens the system editor under
 * request code 512. Its result reloads the contacts, rebuilds the shared static lists and then
 * pops this screen.
 */
package special.app.photocontacts.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.loaddata.LoadAllContact;

/**
 * Shows the details of one contact, with call, SMS and edit actions. setItemContact must be called
 * before the view is created, because onViewCreated dereferences itemContact without a null check;
 * a recreated screen gets it back from its saved state.
 */
public class FragmentInfo extends Fragment implements View.OnClickListener{
    private MainActivity activity;
    /**
     * The contact shown here; an id of -1 marks the user's own profile, not a device contact.
     */
    private ItemContact itemContact;
    /**
     * Set when the reload after editing ends; onResume reads it to pop a screen that was not
     * resumed at that moment.
     */
    private boolean reloaded;
    private LinearLayout llDialogNumber;
    TextIOS tvAvatar;
    LinearLayout llNumber;
    CircleImageView circleImageView;
    TextIOS tvMail;

    public void setItemContact(ItemContact itemContact) {
        this.itemContact = itemContact;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(MainActivity)getActivity();
        // Brings the contact back after the screen is recreated, because setItemContact is not
        // called on the new instance.
        if(savedInstanceState!=null) itemContact=(ItemContact) savedInstanceState.getSerializable("itemContact");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("itemContact", itemContact);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(itemContact!=null){
            // A device contact is swapped for the entry in the activity's current list, so data
            // reloaded after an edit is shown. The loop has no break, so the last matching id
            // wins, and with no match the passed object stays.
            if(itemContact.getId()!=-1){
                for(ItemContact itemContacts:activity.getArrAllContact()){
                    if(itemContact.getId()==itemContacts.getId()){
                        itemContact=itemContacts;
                    }
                }
            }else{
                // Profile fields come from the activity's stored settings. The passed object is
                // changed in place, and its number list is replaced by a list holding only the
                // stored number.
                itemContact.setName(activity.getShareUltil().getMyName());
                itemContact.setPhotoUri(activity.getShareUltil().getAvatar());
                itemContact.setMail(activity.getShareUltil().getMyEmail());
                ArrayList<String> lstNumber=new ArrayList<>();
                lstNumber.add(activity.getShareUltil().getMyNumber());
                itemContact.setNumber(lstNumber);
            }
        }
        return inflater.inflate(R.layout.fragment_info,container,false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_sent_message).setOnClickListener(this);
        ((TextIOS)view.findViewById(R.id.tv_name)).setText(itemContact.getName());
        circleImageView=view.findViewById(R.id.im_avatar);
        // Without a photo the circle is hidden and a letter is shown: the name's first letter in
        // upper case, or the first character of the first number when the name is empty. A contact
        // named anna shows A.
        if(itemContact.getPhotoUri().isEmpty()){
            tvAvatar=view.findViewById(R.id.tv_avatar);
            tvAvatar.setVisibility(View.VISIBLE);
            if(itemContact.getName().isEmpty()){
                tvAvatar.setText(itemContact.getNumber().get(0).substring(0,1));
            }else{
                tvAvatar.setText(itemContact.getName().substring(0,1).toUpperCase());
            }
            view.findViewById(R.id.im_avatar).setVisibility(View.GONE);
        }else{
            Glide.with(getContext()).load(itemContact.getPhotoUri()).into(circleImageView);
             view.findViewById(R.id.tv_avatar).setVisibility(View.GONE);
        }
        tvMail=view.findViewById(R.id.tv_email);
        if(itemContact.getMail().isEmpty()){
            // An empty mail shows the literal text null.
            tvMail.setText("null");
        }else{
            tvMail.setText(itemContact.getMail());
        }
        llNumber=view.findViewById(R.id.ll_number);
        llDialogNumber=view.findViewById(R.id.ll_choose_number);
        llDialogNumber.setOnClickListener(this);
        // The number rows and the SMS picker are built once here from the same list, so picker
        // entries line up with the rows index by index.
        for(int i=0;i<itemContact.getNumber().size();i++){
            TextIOS tvNumber=new TextIOS(getContext());
            tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            tvNumber.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            int dp5=(int) getResources().getDimension(R.dimen.d5dp);
            tvNumber.setPadding(dp5,dp5,dp5,dp5);
            llNumber.addView(tvNumber,layoutParams);
            // Row ids are the plain index; onClick's default branch reads them to place a call.
            tvNumber.setId(i);
            tvNumber.setText(itemContact.getNumber().get(i));
            tvNumber.setBackgroundResource(R.drawable.sel_tran);
            tvNumber.setOnClickListener(this);

            // dialog entries use ids offset by 100 to tell them apart from the number list
            TextIOS txtNumber=new TextIOS(getContext());
            txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            txtNumber.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            txtNumber.setText(itemContact.getNumber().get(i));
            txtNumber.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            int dp15=(int)getResources().getDimension(R.dimen.d15dp);
            int dp3=(int)getResources().getDimension(R.dimen.d3dp);
            layoutParams1.setMargins(dp15,dp3,dp15,dp3);
            int dp8=(int) getResources().getDimension(R.dimen.d8dp);
            txtNumber.setPadding(dp8,dp8,dp8,dp8);
            llDialogNumber.addView(txtNumber,layoutParams1);
            txtNumber.setBackgroundResource(R.drawable.sel_item_dialog);
            txtNumber.setId(i+100);
            txtNumber.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                activity.onBackPressed();
                break;
            case R.id.tv_sent_message:
                // One number is texted at once unless it is the literal string null; more numbers
                // open the picker built in onViewCreated.
                if(itemContact.getNumber().size()==1){
                    if(itemContact.getNumber().get(0).equals("null")){
                        Toast.makeText(activity,"Not Sent Message",Toast.LENGTH_SHORT).show();

                    }else  sendMessage(itemContact.getNumber().get(0));
                }else{
                    llDialogNumber.setVisibility(View.VISIBLE);
                    llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
                }
                break;
            case R.id.tv_edit:
                // The user's own profile is kept in preferences, so it is edited in the app's form.
                if(itemContact.getId()==-1){
                    FragmentEditAdd fragmentEditAdd=new FragmentEditAdd();
                    fragmentEditAdd.setItemContact(itemContact);
                    activity.showFragment(fragmentEditAdd,20,true,true);
                    break;
                }
                // A device contact opens in the system editor at its ContactsContract.Contacts
                // row; 512 matches the result in onActivityResult. If no app can edit it, a toast
                // is shown.
                try {
                    Intent intent=new Intent(Intent.ACTION_EDIT);
                    intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, itemContact.getId()));
                    startActivityForResult(intent,512);
                }catch (Exception e){
                    Toast.makeText(getContext(),"Contact cant edit",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_choose_number:
                // A tap on the picker's backdrop only closes it.
                llDialogNumber.setVisibility(View.GONE);
                llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
               break;
            default:
                // Each index is checked twice: id i+100 is a picker entry and sends an SMS, id i
                // is a number row and calls. With two numbers, ids 0 and 1 call and ids 100 and
                // 101 send messages, so tapping 101 texts the second number.
                for(int i=0;i<itemContact.getNumber().size();i++){
                    if((i+100)==v.getId()){
                        sendMessage(itemContact.getNumber().get(i));
                        llDialogNumber.setVisibility(View.GONE);
                        llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
                    }else if(i==v.getId()){
                        try{
                            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(itemContact.getNumber().get(i))));
                            startActivity(call);
                        }catch (Exception e){
                            Toast.makeText(getContext(),"Not Call",Toast.LENGTH_LONG).show();
                        }
                    }
                }
        }
    }

    /**
     * Opens the messaging app on an sms: URI built from the number as given.
     */
    private void sendMessage(String smsNumber){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"+smsNumber));
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for request 512 whatever the result code, so leaving the editor without
        // saving also reloads.
        if(requestCode==512){
            final ProgressDialog progressDialog=new ProgressDialog(activity);
            progressDialog.setMessage("Number Will be Updating....");
            progressDialog.show();
            new LoadAllContact(activity) {
                @Override
                protected void onPostExecute(ArrayList<ItemContact> itemContacts) {
                    super.onPostExecute(itemContacts);
                    // The static lists are replaced as a whole, so screens that read them
                    // afterwards get the reloaded contacts.
                    MainActivity.arrAllContact=itemContacts;
                    MainActivity.arrFar=MainActivity.shareUltil.getArrFar();
                    // Marks each reloaded contact whose id is in arrFar. With arrFar [5, 9],
                    // contacts 5 and 9 get setLike(true); the inner break stops at the first
                    // matching id.
                    for (int i=0;i<MainActivity.arrAllContact.size();i++){
                        for(int j=0;j<MainActivity.arrFar.size();j++){
                            if(MainActivity.arrFar.get(j)==MainActivity.arrAllContact.get(i).getId()){
                                MainActivity.arrAllContact.get(i).setLike(true);
                                break;
                            }
                        }
                    }
                    // The screen is popped once the load ends, so the previous screen gets the new
                    // lists. A screen that is away then is popped when it resumes.
                    progressDialog.dismiss();
                    reloaded=true;
                    if(isResumed()) activity.onBackPressed();
                }
            }.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted, because the fragment manager is still resuming its fragments here.
        if(reloaded) new Handler().post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }
}
