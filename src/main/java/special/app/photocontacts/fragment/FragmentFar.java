/*
 * Shows the contacts whose ids are in the activity's getArrFar list, and lets the user call them
 * or open their details. onCreate matches those ids against the activity's full contact list to
 * build arrFar. The adapter, the row click handler and the number picker all index arrFar by
 * position. Tapping a row calls a contact with one number at once; otherwise onItemClick fills
 * llDialogNumber with one entry per number and stores the row in pos, and onClick later reads pos
 * to call the chosen number. The adapter's OnItemClick callback opens FragmentInfo for the contact
 * at that position.
 */
package special.app.photocontacts.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.adapter.AdapterFar;
import special.app.photocontacts.adapter.OnItemClick;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.item.ItemContact;

public class FragmentFar extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private MainActivity activity;
    /**
     * Contacts matched from the activity's id list in onCreate; their positions match the list
     * rows, so every click handler indexes this list directly.
     */
    private ArrayList<ItemContact> arrFar;
    private LinearLayout llDialogNumber;
    /**
     * Row whose numbers fill llDialogNumber; onItemClick sets it before the picker is shown and
     * onClick reads it back.
     */
    private int pos;
    private RelativeLayout nocontact;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(MainActivity)getActivity();
        arrFar=new ArrayList<>();
        // Keeps the order of getArrFar. An id with no matching contact is skipped, and break stops
        // at the first match. With ids [7, 3], arrFar holds contact 7 and then contact 3.
        for(int i=0;i<activity.getArrFar().size();i++){
            for(int j=0;j<activity.getArrAllContact().size();j++){
                if(activity.getArrFar().get(i)== activity.getArrAllContact().get(j).getId()){
                    arrFar.add(activity.getArrAllContact().get(j));
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_far,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llDialogNumber=view.findViewById(R.id.ll_choose_number);
        nocontact=view.findViewById(R.id.nocontact);
        // The picker container handles its own taps too, so touching it outside an entry runs
        // onClick, which hides it.
        llDialogNumber.setOnClickListener(this);
        ListView listView=view.findViewById(R.id.lv_far);
        listView.setDividerHeight(0);
        Log.e("tk", ":-------"+arrFar.size() );
        // With no contacts the list is hidden and the empty-state view is shown; the adapter is
        // still set below with the empty list.
        if(arrFar.size() == 0){
            listView.setVisibility(View.GONE);
            nocontact.setVisibility(View.VISIBLE);
        }
        else
        {
            nocontact.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // FragmentInfo reads its contact in onCreateView, so setItemContact is called before
        // showFragment.
        listView.setAdapter(new AdapterFar(getContext(), R.layout.item_far, arrFar, new OnItemClick() {
            @Override
            public void onClickItem(int position) {
                FragmentInfo fragmentInfo=new FragmentInfo();
                fragmentInfo.setItemContact(arrFar.get(position));
                activity.showFragment(fragmentInfo,19,true,true);
            }
        }));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Exactly one number calls at once; any other count, zero included, goes to the picker.
        if(arrFar.get(position).getNumber().size()==1){
            call(arrFar.get(position).getNumber().get(0));
        }else{
            // The same container is reused on every tap, so entries from the previous row are
            // cleared first.
            llDialogNumber.removeAllViews();
            pos=position;
            for(int i=0;i<arrFar.get(position).getNumber().size();i++){
                TextIOS tvNumber=new TextIOS(getContext());
                tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                tvNumber.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                tvNumber.setText(arrFar.get(position).getNumber().get(i));
                tvNumber.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // getDimension returns pixels as a float; the cast drops the fraction.
                int dp15=(int)getResources().getDimension(R.dimen.d15dp);
                int dp3=(int)getResources().getDimension(R.dimen.d3dp);
                layoutParams.setMargins(dp15,dp3,dp15,dp3);
                int dp8=(int) getResources().getDimension(R.dimen.d8dp);
                tvNumber.setPadding(dp8,dp8,dp8,dp8);
                llDialogNumber.addView(tvNumber,layoutParams);
                tvNumber.setBackgroundResource(R.drawable.sel_item_dialog);
                // The id is the number's index, which onClick matches to find the tapped number.
                // For three numbers the ids are 0, 1 and 2, and tapping id 1 calls the second
                // number.
                tvNumber.setId(i);
                tvNumber.setOnClickListener(this);
            }
            llDialogNumber.setVisibility(View.VISIBLE);
            llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_dialog));
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap here hides the picker first, whether it hit an entry or the container.
        llDialogNumber.setVisibility(View.GONE);
        llDialogNumber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_dialog));
        // Only a view whose id equals a number index places a call, using the row stored in pos.
        for(int i=0;i<arrFar.get(pos).getNumber().size();i++){
            if(v.getId()==i){
               call( arrFar.get(pos).getNumber().get(i)); break;
            }
        }
    }
    private void call(String number){
        try{
            // ACTION_CALL dials straight away and needs the call permission; Uri.encode escapes
            // characters such as # so they stay part of the tel: URI.
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
            startActivity(call);
        }catch (Exception e){
            Toast.makeText(getContext(),"Not Call",Toast.LENGTH_LONG).show();
        }
    }
}
