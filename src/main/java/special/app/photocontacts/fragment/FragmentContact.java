/*
 * Shows the host activity's contact list in a list with sticky headers, a search box and a header
 * row for the user's own profile. An AdapterContact is built directly over
 * activity.getArrAllContact(). Typing in the search box calls the adapter's filter with the full
 * current text. A row's own OnItemClick callback toggles the contact's like flag and keeps the
 * activity's favourites id list in step, saving that list through getShareUltil. Tapping a row
 * opens FragmentInfo for that contact. The header row opens FragmentInfo for a profile built from
 * stored preferences. The add button opens FragmentEditAdd in new-contact mode. All of this needs
 * the host to be a MainActivity.
 */
package special.app.photocontacts.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import special.app.photocontacts.MainActivity;
import special.app.photocontacts.R;
import special.app.photocontacts.adapter.AdapterContact;
import special.app.photocontacts.adapter.OnItemClick;
import special.app.photocontacts.custom.EdtIOS;
import special.app.photocontacts.item.ItemContact;

public class FragmentContact extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Host activity, cast in onCreate. It supplies the contact list, the favourites id list,
     * preference access and fragment navigation.
     */
    private MainActivity activity;
    private AdapterContact adapterContact;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into the bundle before the superclass saves state, so the
        // bundle always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableStickyListHeadersListView stickyListHeadersListView = view.findViewById(R.id.lv_contact);
        stickyListHeadersListView.setDividerHeight(0);
        Log.e("Array", ":=====" + activity.getArrAllContact().size());
        Log.e("getContext", ":=====" + getContext());
        // The adapter works on the activity's own list, not a copy, so the activity and this list
        // see the same ItemContact objects.
        adapterContact = new AdapterContact(getContext(), R.layout.item_contact, activity.getArrAllContact(), new OnItemClick() {
            @Override
            public void onClickItem(int position) {
                ItemContact itemContact = adapterContact.getItem(position);
                if (itemContact != null) {
                    // Flips the like flag first, so the branch below reads the new state: now
                    // unliked means remove the id, now liked means append it.
                    itemContact.setLike(!itemContact.isLike());
                    if (!itemContact.isLike()) {
                        // Only the first matching id is removed; the loop stops at the first hit.
                        for (int i = 0; i < activity.getArrFar().size(); i++) {
                            if (activity.getArrFar().get(i) == itemContact.getId()) {
                                activity.getArrFar().remove(i);
                                break;
                            }
                        }
                    } else {
                        activity.getArrFar().add(itemContact.getId());
                    }
                    // The whole favourites list is saved after every toggle, then the rows are
                    // redrawn to show the new flag.
                    activity.getShareUltil().putArrFar(activity.getArrFar());
                    adapterContact.notifyDataSetChanged();
                }
            }
        });
        stickyListHeadersListView.setAdapter(adapterContact);
        stickyListHeadersListView.setOnItemClickListener(this);

        view.findViewById(R.id.im_add_contact).setOnClickListener(this);

        EdtIOS edtSearch = view.findViewById(R.id.edt_search_contact);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke with the whole field text, so clearing the box filters
                // with an empty string.
                adapterContact.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.ll_header).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_add_contact:
                // No contact or number is set on the new fragment, so it opens as "New Contact"
                // with one empty number field.
                activity.showFragment(new FragmentEditAdd(), 19, true, true);
                break;
            case R.id.ll_header:
                ArrayList<String> arrNum = new ArrayList<>();
                arrNum.add(activity.getShareUltil().getMyNumber());
                // Builds a one-number contact from stored preferences with id -1. FragmentEditAdd
                // treats that id as the user's own profile and saves it back to preferences
                // instead of the contacts provider.
                ItemContact itemContact = new ItemContact(-1, activity.getShareUltil().getAvatar(), activity.getShareUltil().getMyName(), arrNum, false,activity.getShareUltil().getMyEmail(),0, "");
                FragmentInfo fragmentInfo = new FragmentInfo();
                fragmentInfo.setItemContact(itemContact);
                activity.showFragment(fragmentInfo, 19, true, true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the contact at the tapped adapter position and opens its detail screen. It uses
        // the same navigation arguments as the other two entry points.
        ItemContact itemContact = adapterContact.getItem(position);
        FragmentInfo fragmentInfo = new FragmentInfo();
        fragmentInfo.setItemContact(itemContact);
        activity.showFragment(fragmentInfo, 19, true, true);
    }
}
