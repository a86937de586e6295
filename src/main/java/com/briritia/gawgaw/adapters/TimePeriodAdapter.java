/*
 * Supplies a list of time-period strings to an adapter view, one row per string built from the
 * item_list_period layout. A row passed back as convertView is reused rather than inflated again,
 * and each row is tagged with its current position.
 */
package com.briritia.gawgaw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelix.gawgaw.R;

import java.util.ArrayList;

public class TimePeriodAdapter extends BaseAdapter {

    private ArrayList<String> timePeriod;
    private LayoutInflater layoutInflater;
    private Context context;

    public TimePeriodAdapter (Context context, ArrayList<String> timePeriod){
        this.context = context;
        this.timePeriod = timePeriod;

        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return timePeriod.size();
    }

    @Override
    public Object getItem(int position) {
        return timePeriod.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating with a null parent means the row root's layout_ attributes are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.item_list_period, null, false);
        }

        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setText(timePeriod.get(position));

        // The tag is overwritten with the new position each time a row is reused.
        convertView.setTag(position);

        return convertView;
    }
}
