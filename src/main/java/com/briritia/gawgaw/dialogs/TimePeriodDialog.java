/*
 * Shows a dialog listing whole-hour times for picking the start or end of a delivery window, and
 * writes the chosen hour into one of two TextViews supplied by the caller. On creation it takes
 * the delivery day list from the hosting MainUI activity. Building the view reads the delivery
 * date shown in the activity, matches its weekday to a DeliveryDay id, and derives the hour
 * entries from that day's period and minimum interval. setStartTime, setEndTime and setType must
 * be called before the dialog is shown, because the list building and the click handler read them.
 */
package com.briritia.gawgaw.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritia.gawgaw.MainUI;
import com.briritia.gawgaw.adapters.TimePeriodAdapter;
import com.briritia.gawgaw.model.DeliveryDay;
import com.qualelix.gawgaw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePeriodDialog extends DialogFragment{

    private List<DeliveryDay> deliveryDayList = new ArrayList<>();

    public void setStartTime(TextView startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(TextView endTime) {
        this.endTime = endTime;
    }

    private TextView startTime;
    private TextView endTime;

    public void setType(boolean type) {
        this.type = type;
    }

    /**
     * Also selects which hour range calculetePeriodTime builds.
     */
    private boolean type; //true - "from", false - "to"

    public TimePeriodDialog() {
    }


    public static TimePeriodDialog newInstance() {
        TimePeriodDialog fragment = new TimePeriodDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MainUI, or this cast throws.
        deliveryDayList = ((MainUI) getActivity()).getDeliveryDayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_period_time, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ArrayList<String> periodTime = calculetePeriodTime();

        ListView listPeriod = (ListView) view.findViewById(R.id.listPeriodTime);

        TimePeriodAdapter periodTimeAdapter = new TimePeriodAdapter(getActivity(), periodTime);

        listPeriod.setAdapter(periodTimeAdapter);

        listPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a new start clears the end, because the end choices are computed from
                // the start.
                if (type) {
                    startTime.setText(periodTime.get(position));
                    endTime.setText("");
                    dismiss();
                } else {
                    endTime.setText(periodTime.get(position));
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Parses the activity's date text as dd-MM-yyyy and returns the DeliveryDay whose id equals
     * Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday). If parsing fails, the calendar
     * keeps the current time, so today's weekday is used. Returns null when no id matches.
     */
    public DeliveryDay getDayOfWeek() {
        DeliveryDay selectedDay = null;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String deliiverydate = ((TextView) getActivity().findViewById(R.id.basket_info_delivery_date_text)).getText()
                .toString();

        try {
            calendar.setTime(dateFormat.parse(deliiverydate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        for (DeliveryDay day : deliveryDayList) {
            if (day.getId() == dayOfWeek) {
                selectedDay = day;
                break;
            }
        }
        return selectedDay;
    }

    public ArrayList<String> calculetePeriodTime() {
        DeliveryDay selectedDay = getDayOfWeek();
        ArrayList<String> periodTime = new ArrayList<>();

        // Only the first two characters of the period strings are read, as the hour.
        int firstTime = Integer.parseInt(selectedDay.getStartPeriod().substring(0,2));
        int minInterval = Integer.parseInt(selectedDay.getMinInterval());
        int lastTime = Integer.parseInt(selectedDay.getEndPeriod().substring(0,2));


        // Example: a period of 09:00 to 18:00 with minInterval 2 gives "from" choices 09:00 to
        // 16:00, which leaves room for the minimum interval before the end.
        if (type) {
            for (int i = firstTime; i <= lastTime-minInterval; i++)
                periodTime.add(String.format("%02d:00", i));
        } else if (!type & startTime.getText().toString().equals("")) {
            for (int i = firstTime; i <= lastTime; i++) {
                periodTime.add(String.format("%02d:00", i));
            }
        } else if (!type) {
            // With a start of 11:00 and minInterval 2, the end choices begin at 13:00.
            firstTime = Integer.parseInt(startTime.getText().toString().substring(0,2));
            for (int i = firstTime+minInterval; i <= lastTime; i++)
                periodTime.add(String.format("%02d:00", i));
        }
        return  periodTime;
    }

}
