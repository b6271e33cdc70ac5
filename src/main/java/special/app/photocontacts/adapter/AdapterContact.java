/*
 * Backs a contact list with sticky headers and fast scrolling. Each row shows a name and a
 * favorite icon, each header shows a first letter, and the section arrays map letters to row
 * positions. The displayed list, arrContact, is a copy of the constructor's list; the original is
 * kept as arrFilter, the full source. filter rebuilds arrContact from arrFilter and then
 * recomputes the sections. Taps on the favorite icon are reported by position through OnItemClick,
 * and the caller decides what changes.
 */
package special.app.photocontacts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import special.app.photocontacts.R;
import special.app.photocontacts.item.ItemContact;

public class AdapterContact extends ArrayAdapter<ItemContact> implements StickyListHeadersAdapter, SectionIndexer {
    private ArrayList<ItemContact> arrContact;
    private ArrayList<ItemContact> arrFilter;
    private Context context;
    private int[] mSectionIndices;
    private Character[] mSectionLetters;
    private OnItemClick likeOnClick;

    public AdapterContact(Context context, int resource, ArrayList<ItemContact> arrContact,
                          OnItemClick likeOnClick) {
        // The superclass receives the caller's list. getCount, getItem and getView are overridden
        // to read arrContact, so the displayed rows come from the copy.
        super(context, resource, arrContact);
        this.likeOnClick = likeOnClick;
        this.context = context;
        // This copy can be cleared and refilled by filter while arrFilter keeps every contact.
        // arrFilter is the caller's own list, so the caller's later edits to it show up at the
        // next filter call.
        this.arrContact = new ArrayList<>(arrContact);
        this.arrFilter = arrContact;
        // Order matters here: getSectionLetters reads mSectionIndices, so the indices must be
        // computed first.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        Log.e("arrContact", ":====" + this.arrContact.size());

    }

    /**
     * Returns the start index of each run of equal first characters. For example, Anna, Alex, Bob,
     * Carl gives [0, 2, 3]. An empty list gives no sections. The comparison is case-sensitive, so
     * "adam" and "Anna" fall into separate sections.
     */
    private int[] getSectionIndices() {
        // Precondition: every name is non-empty, because substring(0, 1) is taken from each one.
        if (arrContact.size() <= 0) {
            return new int[0];
        }
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        char lastFirstChar = arrContact.get(0).getName().substring(0, 1).charAt(0);
        sectionIndices.add(0);
        // The loop starts at 0, but the first name matches lastFirstChar, so index 0 is not added
        // twice.
        for (int i = 0; i < arrContact.size(); i++) {
            if (arrContact.get(i).getName().substring(0, 1).charAt(0) != lastFirstChar) {
                lastFirstChar = arrContact.get(i).getName().substring(0, 1).charAt(0);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * One letter per section; the example above gives [A, B, C].
     */
    private Character[] getSectionLetters() {
        // Any exception leaves the letters null, and getSections then returns null.
        try {
            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = arrContact.get(mSectionIndices[i]).getName().charAt(0);
            }
            return letters;
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            vHolder.tvName = convertView.findViewById(R.id.tv_item_contact);
            vHolder.imLike = convertView.findViewById(R.id.im_item_far);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set an image because a recycled row would otherwise keep the previous
        // contact's icon.
        if (arrContact.get(position).isLike()) {
            vHolder.imLike.setImageResource(R.drawable.ic_far);
        } else {
            vHolder.imLike.setImageResource(R.drawable.ic_favorites_normal);
        }

        vHolder.tvName.setText(arrContact.get(position).getName());
        // Each bind sets a new listener that captures the current position, replacing the one from
        // the row's earlier use.
        vHolder.imLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeOnClick.onClickItem(position);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return arrContact.size();
    }

    @Override
    public ItemContact getItem(int i) {
        return arrContact.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        TextView tvName;
        ImageView imLike;
    }


    //Header View..............................
    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every lookup goes to row 0. A section number out of range is clamped
        // to the first or last section, so with starts [0, 2, 3], section 5 maps to row 3.
        if (mSectionIndices.length == 0) {
            return 0;
        }

        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }

        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start is at or before the position. With starts [0, 2,
        // 3], position 1 stops at i = 1 and gives 0, while position 3 passes every start and gives
        // 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header_list, parent, false);
            headerViewHolder.tvHeader = convertView.findViewById(R.id.tv_header_list);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        headerViewHolder.tvHeader.setText(arrContact.get(position).getName().subSequence(0, 1));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the first character's code, so rows that share a first letter share a
        // header. For example, 'A' gives 65 and 'a' gives 97, so the two get separate headers.
        return arrContact.get(position).getName().subSequence(0, 1).charAt(0);
    }

    public void filter(String charText) {
        arrContact.clear();
        // An empty query restores every contact. Otherwise the match is a case-insensitive prefix
        // test, so "an" keeps Anna and ANDY but not Dan.
        if (charText.isEmpty()) {
            arrContact.addAll(arrFilter);
        } else {
            for (int i = 0; i < arrFilter.size(); i++) {
                if (arrFilter.get(i).getName().toLowerCase().startsWith(charText.toLowerCase())) {
                    arrContact.add(arrFilter.get(i));
                }
            }
        }
        // The sections follow the filtered list, so fast scroll jumps within it.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        // The list then asks again for getCount and getView and draws the new rows.
        notifyDataSetChanged();
    }

    private class HeaderViewHolder {
        TextView tvHeader;
    }
}
