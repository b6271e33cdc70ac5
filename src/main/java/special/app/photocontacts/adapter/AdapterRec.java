/*
 * Shows call history entries, each with a direction icon, the name or number, and a relative or
 * calendar date. Rows come from the ArrayAdapter's list. Each bind picks the icon and text color
 * from the call type and formats the entry's time with longToString against the current clock.
 * Taps on the info icon go to OnItemClick with the row's position.
 */
package special.app.photocontacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import special.app.photocontacts.R;
import special.app.photocontacts.custom.TextIOS;
import special.app.photocontacts.item.ItemHistory;

public class AdapterRec extends ArrayAdapter<ItemHistory> {
    private OnItemClick onItemClick;

    public AdapterRec(@NonNull Context context, @LayoutRes int resource,
                      @NonNull List<ItemHistory> objects, OnItemClick onItemClick) {
        super(context, resource, objects);
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_history, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imInfo = convertView.findViewById(R.id.im_history_info);
            viewHolder.imType = convertView.findViewById(R.id.im_type);
            viewHolder.tvName = convertView.findViewById(R.id.tv_history_name);
            viewHolder.tvDate = convertView.findViewById(R.id.tv_history_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemHistory itemHistory = getItem(position);
        if (itemHistory != null) {
            // An entry with an empty name shows its number instead. getName must not return null
            // here.
            if (itemHistory.getName().isEmpty()) {
                viewHolder.tvName.setText(itemHistory.getNum());
            } else {
                viewHolder.tvName.setText(itemHistory.getName());
            }
            // Any type other than incoming and outgoing is shown as missed, in red. Every branch
            // sets the color because rows are recycled.
            if (itemHistory.getType() == CallLog.Calls.INCOMING_TYPE) {
                viewHolder.imType.setImageResource(R.drawable.ic_call_in);
                viewHolder.tvName.setTextColor(Color.BLACK);
            } else if (itemHistory.getType() == CallLog.Calls.OUTGOING_TYPE) {
                viewHolder.imType.setImageResource(R.drawable.ic_call_out);
                viewHolder.tvName.setTextColor(Color.BLACK);
            } else {
                viewHolder.imType.setImageResource(R.drawable.ic_call_miss);
                viewHolder.tvName.setTextColor(Color.RED);
            }
            // The text is computed once per bind, so "5minute ago" does not change until the row
            // is bound again.
            viewHolder.tvDate.setText(longToString(itemHistory.getDate().getTime()));
        }

        viewHolder.imInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onClickItem(position);
            }
        });
        return convertView;
    }

    /**
     * Uses the largest unit below a day and drops the remainder. A delta of 150000 ms is under an
     * hour, so it gives 150000 / 60000 = 2 and the text "2minute ago", with no space between
     * number and unit. A time a day or more in the past is shown in dd/MM/yy form. A future time
     * gives a negative delta, falls into the first branch and shows a negative second count.
     */
    private String longToString(long dateLong) {
        long curDate = System.currentTimeMillis();
        long delta = curDate - dateLong;
        if (delta < 1L * DateUtils.MINUTE_IN_MILLIS) {
            return (delta / DateUtils.SECOND_IN_MILLIS) + "second ago";
        } else if (delta < 60L * DateUtils.MINUTE_IN_MILLIS) {
            return (delta / DateUtils.MINUTE_IN_MILLIS) + "minute ago";
        } else if (delta < 24L * DateUtils.HOUR_IN_MILLIS) {
            return (delta / DateUtils.HOUR_IN_MILLIS) + "hour ago";
        }
        // SimpleDateFormat here uses the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
        return df.format(new Date(dateLong));
    }

    private class ViewHolder {
        ImageView imInfo, imType;
        TextIOS tvName, tvDate;
    }
}
