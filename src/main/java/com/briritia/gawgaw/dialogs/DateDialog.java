/*
 * Lets the user pick a delivery date in a calendar limited to the next 30 days and rejects days
 * without delivery. On OK it writes the date into the activity's basket and enables the delivery
 * time row. onCreate copies the delivery-day and holiday lists from MainUI, so the hosting
 * activity must be a MainUI. Each tap runs checkDeliveryDay, which tests the weekday list before
 * the holidays and leaves the toast text in calendarMessage. OK runs checkDayToDay to refuse
 * same-day delivery once the day's cutoff hour has passed.
 */
package com.briritia.gawgaw.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritia.gawgaw.MainUI;
import com.briritia.gawgaw.model.DeliveryDay;
import com.briritia.gawgaw.model.DeliveryHoliday;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.qualelix.gawgaw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateDialog extends DialogFragment {

    private List<DeliveryHoliday> holidayList = new ArrayList<>();
    private List<DeliveryDay> deliveryDayList = new ArrayList<>();
    /**
     * Null until an accepted day is tapped, and reset to null when a tap is rejected. OK then only
     * closes the dialog, so the initially highlighted today counts only if tapped.
     */
    private Date dateDelivery;
    /**
     * Filled by the weekend branch of checkDeliveryDay or by checkHoliday, and shown by the
     * rejection toast.
     */
    private String calendarMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliveryDayList = ((MainUI) getActivity()).getDeliveryDayList();
        holidayList = ((MainUI) getActivity()).getHolidayList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delivery_date, null);

        final MaterialCalendarView calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);

        Calendar calendarMax = Calendar.getInstance();
        // Both ends of the range carry the current time of day.
        calendarMax.add(Calendar.DATE, 30);

        Calendar calendarMin = Calendar.getInstance();

        // material-calendarview 1.4 sets the date range through its state
        calendarView.state().edit().setMaximumDate(calendarMax).setMinimumDate(calendarMin).commit();

        final Calendar calendar = Calendar.getInstance();
        // Only highlights today; dateDelivery stays null.
        calendarView.setSelectedDate(calendar);

        // Not cancelable, so only the Cancel and OK buttons close it.
        getDialog().setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final TextView year = (TextView) view.findViewById(R.id.footerYear);
        year.setText(calendar.get(Calendar.YEAR) + "");

        final TextView nameDay = (TextView) view.findViewById(R.id.nameDay);
        nameDay.setText(getNameDay(calendar.get(Calendar.DAY_OF_WEEK)) + ", ");

        final TextView dateText = (TextView) view.findViewById(R.id.dayandmonth);
        dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + getNameMonth(calendar.get(Calendar.MONTH)));

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                if (checkDeliveryDay(date)) {

                    dateDelivery = date.getDate();

                    year.setText(date.getYear() + "");

                    nameDay.setText(getNameDay(date.getCalendar().get(Calendar.DAY_OF_WEEK)) + ", ");

                    dateText.setText(date.getCalendar().get(Calendar.DAY_OF_MONTH) + " " + getNameMonth(date.getCalendar().get(Calendar.MONTH)));

                } else {

                    Toast.makeText(getActivity(), calendarMessage, Toast.LENGTH_SHORT).show();

                    // Moves the highlight back to today, not to the last accepted day.
                    calendarView.setSelectedDate(calendar);
                    dateDelivery = null;

                }
            }
        });

        Button buttoncancel = (Button) view.findViewById(R.id.buttonCancel);
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dateDelivery != null) {

                    if (checkDayToDay()) {
                        // Produces a two-digit day and month and a four-digit year, separated by
                        // hyphens.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                        TextView textView = (TextView) getActivity().findViewById(R.id.basket_info_delivery_date_text);
                        textView.setText(dateFormat.format(dateDelivery));

                        LinearLayout deliveryTime = (LinearLayout)getActivity().findViewById(R.id.basket_info_delivery_time);
                        // The time row is enabled only once a date has been accepted here.
                        deliveryTime.setEnabled(true);

                    } else {
                        // Shown for today after the cutoff hour; the date text in the activity
                        // stays as it was.
                        Toast.makeText(getActivity(), "К сожалению, мы не cможем доставить " +
                                "товар вам сегодня, попробуйте в другой день", Toast.LENGTH_LONG).show();
                    }
                }
                // dismiss runs in every case, including a null dateDelivery or a failed same-day
                // check.
                dismiss();
            }
        });
        return view;
    }

    public String getNameMonth(int numberInput) {
        String nameMonth[] = {"Январь", "Февраль", "Март", "Апрель",
                "Май", "Июнь", "Июль", "Август",
                "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};

        // numberInput follows Calendar.MONTH, which starts at 0, so 0 gives "Январь"; any value
        // outside 0–11 throws.
        return nameMonth[numberInput];
    }

    public String getNameDay(int numberInput) {
        // Index 0 is a placeholder because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7
        // (Saturday); 2 gives "Пн".
        String dates[] = {" ", "Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб"};

        return dates[numberInput];
    }

    // Проверка на доставку сегодня
    private boolean checkDayToDay() {
        boolean flag = false;
        Date currentDate = Calendar.getInstance().getTime();

        // Only day of month and month are compared; within the 30-day range these two alone
        // identify today.
        boolean flagDay = (currentDate.getDate() == dateDelivery.getDate());
        boolean flagMon = (currentDate.getMonth() == dateDelivery.getMonth());
        if (flagDay & flagMon) {
            int numberDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            String timeDayToDay = null;
            for (DeliveryDay day : deliveryDayList) {

                // DeliveryDay ids are matched against Calendar.DAY_OF_WEEK numbering, and the last
                // matching entry wins.
                if (numberDayOfWeek == day.getId()) {
                    timeDayToDay = day.getToDaytime();
                }
            }
            // The first two characters are read as the cutoff hour, so "14:00" gives 14.
            int timeStart = Integer.parseInt(timeDayToDay.substring(0, 2));
            int currentTime = Calendar.getInstance().getTime().getHours();
            // Passes while the current hour is at most the cutoff: with a cutoff of 14, 14:59
            // passes and 15:00 fails.
            flag = currentTime > timeStart ? false : true;
            return flag;
        } else {
            // Any date other than today needs no cutoff check.
            flag = true;
        }

        return flag;
    }

    // CheckDeliveryDay
    private boolean checkDeliveryDay(CalendarDay calendarData) {

        boolean flag;
        // The weekend test runs first, so its message takes precedence over a holiday comment.
        if (checkWeekend(calendarData)) {
            flag = false;
            calendarMessage = "В этот день у нас выходной";
        } else if (checkHoliday(calendarData)) {
            // checkHoliday has already put the holiday's comment into calendarMessage.
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    // CheckHoliday
    private boolean checkHoliday(CalendarDay calendarData) {
        try {
            Date currentDate = calendarData.getDate();
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (DeliveryHoliday holiday : holidayList) {
                Date dateStart = myFormat.parse(holiday.getStart());
                Date dateEnd = myFormat.parse(holiday.getEnd());


                GregorianCalendar gcalendarStart = new GregorianCalendar();
                gcalendarStart.setTime(dateStart);
                // Widening by a day on each side turns the strict after/before test into one that
                // includes both ends. For a holiday from day A to day B, the test becomes after
                // A−1 and before B+1, so A and B themselves match.
                gcalendarStart.add(Calendar.DATE, -1);

                GregorianCalendar gcalendarEnd = new GregorianCalendar();
                gcalendarEnd.setTime(dateEnd);
                gcalendarEnd.add(Calendar.DATE, 1);

                dateStart = new Date(gcalendarStart.getTimeInMillis());
                dateEnd = new Date(gcalendarEnd.getTimeInMillis());
                if (currentDate.after(dateStart) & currentDate.before(dateEnd)) {
                    calendarMessage = holiday.getComment();
                    return true;
                }
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    // checkWeekend
    private boolean checkWeekend(CalendarDay calendarData) {
        boolean flag = false;
        int numberDayOfWeek = calendarData.getCalendar().get(Calendar.DAY_OF_WEEK);
        for (DeliveryDay day : deliveryDayList) {
            // A weekday is closed when its matching entry has delivery "0"; a weekday with no
            // entry stays open. The non-short-circuit & calls getDelivery on every entry.
            if (numberDayOfWeek == day.getId() & day.getDelivery().equals("0")) {
                flag = true;
                return flag;
            }
        }

        return flag;
    }
}
