/*
 * Shows the call history as a list with two filters: all calls, or missed calls only. The history
 * is loaded once in the background and cached in MainActivity, so later views of this fragment
 * reuse the cache instead of loading again. initView copies the cache into arrHis, which backs
 * AdapterRec. The filter buttons refill that copy, and tapping a row opens FragmentInfoHistory for
 * the item at that position.
 */
package special.app.photocontacts.fragment;

import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.adapter.AdapterRec;
import special.app.photocontacts.adapter.OnItemClick;
import special.app.photocontacts.item.ItemHistory;
import special.app.photocontacts.loaddata.LoadAllHistory;

public class FragmentRec extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imAll;
    private ImageView imMiss;
    private ArrayList<ItemHistory> arrHis;
    private AdapterRec adapterRec;
    /**
     * True while arrHis holds only missed calls; a repeated tap on the filter already active skips
     * refilling the list.
     */
    private boolean isMiss;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null cache means no load has finished yet; LoadAllHistory is given the activity's
        // contact list along with the context.
        if(activity.getArrAllHistory()==null)
            new LoadAllHistory(getContext(), activity.getArrAllContact()){
                @Override
                protected void onPostExecute(ArrayList<ItemHistory> arrayList) {
                    super.onPostExecute(arrayList);
                    // The loaded list is reversed once before caching, so every later view shows
                    // the same order without reversing again.
                    Collections.reverse(arrayList);
                    FragmentRec.this.activity.setArrAllHistory(arrayList);
                    // A tab left before the load ends has no list to fill; its next view reads
                    // the cache.
                    if(isAdded()) FragmentRec.this.initView(view);
                }
            }.execute();
        else initView(view);
    }

    private void initView(View view){
        // arrHis is a separate copy owned by the adapter. Filtering clears and refills it without
        // changing the cached history. A new view starts on the full list, as its buttons show.
        arrHis=new ArrayList<>();
        arrHis.addAll(activity.getArrAllHistory());
        isMiss=false;

        imAll=view.findViewById(R.id.im_all_history);
        imAll.setOnClickListener(this);
        imMiss=view.findViewById(R.id.im_miss_call);
        imMiss.setOnClickListener(this);
        ListView lv=view.findViewById(R.id.lv_history);
        adapterRec =new AdapterRec(getContext(), R.layout.item_history, arrHis, new OnItemClick() {
            @Override
            public void onClickItem(int i) {
                FragmentInfoHistory f=new FragmentInfoHistory();
                // i indexes arrHis as currently filtered, so it matches the row that was tapped.
                f.setItemHistory(arrHis.get(i));
                activity.showFragment(f, 19, true, true);
            }
        });
        lv.setDividerHeight(0);
        lv.setAdapter(adapterRec);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_all_history:
                // Button images switch on every tap, but the list is refilled only when the filter
                // actually changes.
                imAll.setImageResource(R.drawable.ic_all_press);
                imMiss.setImageResource(R.drawable.ic_miss);
                if(isMiss){
                    isMiss=false;
                    arrHis.clear();
                    arrHis.addAll(activity.getArrAllHistory());
                    adapterRec.notifyDataSetChanged();
                }
                break;
            case R.id.im_miss_call:
                imAll.setImageResource(R.drawable.ic_all);
                imMiss.setImageResource(R.drawable.ic_miss_press);
                if(!isMiss){
                    isMiss=true;
                    arrHis.clear();
                    for(ItemHistory his:activity.getArrAllHistory()){
                        // Keeps only entries whose type equals CallLog.Calls.MISSED_TYPE; all
                        // other call types are left out of the copy.
                        if(his.getType()==CallLog.Calls.MISSED_TYPE)
                            arrHis.add(his);
                    }
                    adapterRec.notifyDataSetChanged();
                }
                break;

        }
    }
}
