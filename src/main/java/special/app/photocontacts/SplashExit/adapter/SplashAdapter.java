/*
 * A RecyclerView adapter that shows AppList entries as cards: an app name in a light Roboto font,
 * an icon loaded by Glide and one of three background images. Tapping a card opens the entry's
 * link. onCreateViewHolder inflates a card, and the holder's constructor sets the fixed parts
 * once. onBindViewHolder then writes only the name and icon for each position.
 */
package special.app.photocontacts.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import special.app.photocontacts.R;
import special.app.photocontacts.SplashExit.modal.AppList;

public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.AppListViewHolder> {
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Holds the most recently inflated card; each onCreateViewHolder call overwrites it.
     */
    View view;
    /**
     * A counter shared by all holders. It cycles 1, 2, 3, 1 as holders are created.
     */
    int bg = 1;

    public SplashAdapter(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = layoutInflater.inflate(R.layout.splash_list_item, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        holder.txtAppName.setText(appLists.get(position).getAppName());

        // Glide shows the launcher icon until the bitmap arrives, and center-crops the result. A
        // new load into a reused ImageView replaces the pending one.
        Glide.with(context)
                .asBitmap()
                .load(appLists.get(position).getAppImage())
                .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                .into(holder.ivApp);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView txtAppName;
        ImageView ivApp;
        LinearLayout card_view;
        ImageView icon_bg;


        public AppListViewHolder(View itemView) {
            super(itemView);
            txtAppName = itemView.findViewById(R.id.txtName);
            // Every holder constructor loads the typeface from assets, so each new card reads the
            // font file again.
            txtAppName.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
            txtAppName.setSelected(true);
            ivApp = itemView.findViewById(R.id.imgLogo);
            icon_bg = itemView.findViewById(R.id.icon_bg);

            // The background follows the order in which holders are created, not the position. The
            // first three holders get app1, app2 and app3, and the fourth gets app1 again. A
            // recycled holder keeps its background for whatever row it shows later.
            if (bg == 1) {
                icon_bg.setImageResource(R.mipmap.app1);
                bg = 2;
            } else if (bg == 2) {
                icon_bg.setImageResource(R.mipmap.app2);
                bg = 3;
            } else if (bg == 3) {
                icon_bg.setImageResource(R.mipmap.app3);
                bg = 1;
            }

            card_view = itemView.findViewById(R.id.card_view);
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read with getAdapterPosition at tap time, so the link
                    // matches the row the holder shows now, not the row it was created for.
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(appLists
                                .get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        // ACTION_VIEW throws ActivityNotFoundException when no installed app can
                        // handle the link. In that case a long toast is shown and the exception is
                        // not passed on.
                        Toast.makeText(context,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
