/*
 * Shows favorite contacts as rows with a name and either a loaded photo or the name's first
 * letter. Rows come from the ArrayAdapter's list through getItem. A tap on a row's info icon goes
 * to OnItemClick with that row's position.
 */
package special.app.photocontacts.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import special.app.photocontacts.R;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.item.ItemContact;

public class AdapterFar extends ArrayAdapter<ItemContact> {
    private OnItemClick onItemClick;

    public AdapterFar(@NonNull Context context, @LayoutRes int resource, @NonNull List<ItemContact> objects,
                      OnItemClick onItemClick) {
        super(context, resource, objects);
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_far, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imInfo = convertView.findViewById(R.id.im_item_info);
            viewHolder.imPhoto = convertView.findViewById(R.id.im_item_far);
            viewHolder.tvPhoto = convertView.findViewById(R.id.tv_item_far);
            viewHolder.tvName = convertView.findViewById(R.id.tv_item_name_far);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so the listener carries this row's current position, not the position
        // from the row's earlier use.
        viewHolder.imInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onClickItem(position);
            }
        });

        ItemContact itemContact = getItem(position);
        if (itemContact != null) {
            viewHolder.tvName.setText(itemContact.getName());
            // A null or empty photo URI shows the initial letter instead. Both views have their
            // visibility set on every bind because rows are recycled. INVISIBLE keeps the hidden
            // view's space in the layout.
            if (itemContact.getPhotoUri() != null && !itemContact.getPhotoUri().isEmpty()) {
                viewHolder.imPhoto.setVisibility(View.VISIBLE);
                viewHolder.tvPhoto.setVisibility(View.INVISIBLE);

                Glide.with(getContext()).load(itemContact.getPhotoUri()).into(viewHolder.imPhoto);
            } else {
                viewHolder.imPhoto.setVisibility(View.INVISIBLE);
                viewHolder.tvPhoto.setVisibility(View.VISIBLE);
                // Precondition: the name is non-empty. For example, "Maria" shows "M".
                viewHolder.tvPhoto.setText(itemContact.getName().substring(0, 1));
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imInfo;
        CircleImageView imPhoto;
        TextIOS tvPhoto;
        TextIOS tvName;
    }

}
