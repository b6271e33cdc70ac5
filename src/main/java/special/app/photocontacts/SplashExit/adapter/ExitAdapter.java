/*
 * Supplies the rows for an AdapterView that lists AppList entries. Each row shows the app's name
 * and an icon that Glide loads from the entry's image address. getCount follows the list passed to
 * the constructor, and that list is held by reference, so changes made to it elsewhere appear once
 * the view refreshes.
 */
package special.app.photocontacts.SplashExit.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import special.app.photocontacts.R;
import special.app.photocontacts.SplashExit.modal.AppList;

public class ExitAdapter extends BaseAdapter {

    private LayoutInflater inflater =null;
    ArrayList<AppList> appLists = new ArrayList<>();
    private Activity activity;
    SparseBooleanArray mSparseBooleanArray;
    boolean isFirstList;
    boolean isExit;
    public ExitAdapter(Activity a, ArrayList<AppList> appLists, boolean isFirstList,
                       boolean isExit) {
        this.appLists = appLists;
        this.activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSparseBooleanArray = new SparseBooleanArray(appLists.size());
        this.isFirstList = isFirstList;
        this.isExit = isExit;
    }

    @Override
    public int getCount() {
        return appLists.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, boxed as an Integer, not the AppList. Callers that
        // want the entry must index appLists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores a row's child views in the row's tag, so a recycled row can be refilled without new
     * findViewById lookups.
     */
    static class ViewHolder {
        ImageView imgIcon;
        TextView txtname;
        LinearLayout llApp;
        LinearLayout card_view;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder built. Otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.exit_list_item, parent, false);
            holder = new ViewHolder();
            holder.imgIcon = convertView
                    .findViewById(R.id.ivApp);
            holder.txtname = convertView.findViewById(R.id.txtName);
            holder.card_view = convertView.findViewById(R.id.card_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtname.setText(appLists.get(position).getAppName());
        // A TextView set to marquee ellipsizing only scrolls a long name while it is selected.
        holder.txtname.setSelected(true);



        // Glide shows the launcher icon until the bitmap arrives and center-crops the result.
        // Because the target is the recycled ImageView, this load replaces any pending load for
        // the row's earlier entry.
        Glide.with(activity)
                .asBitmap()
                .load(appLists.get(position).getAppImage())
                .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                .into(holder.imgIcon);

        // setClipToOutline exists only from API 21. Older devices skip clipping the icon to its
        // outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imgIcon.setClipToOutline(true);
        }
        System.gc();
        return convertView;
    }
}
