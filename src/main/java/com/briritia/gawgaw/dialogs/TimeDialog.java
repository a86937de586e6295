/*
 * Collects a delivery time range. Tapping the start or end field opens a TimePeriodDialog, which
 * receives both text views and a flag saying which end is being picked. OK refuses to close while
 * either field is empty; otherwise it writes "start - end" into the activity's delivery time text.
 * Cancel just closes. A single onClick handles all four views by their id.
 */
package com.briritia.gawgaw.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelix.gawgaw.R;

public class TimeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Kept as fields so onClick can read them and hand them to each TimePeriodDialog.
     */
    private TextView startTime;
    private TextView endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not cancelable, so only Cancel, or OK with both times filled, closes it.
        getDialog().setCancelable(false);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delivery_time, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View startTimePicker = view.findViewById(R.id.dialog_start_time);
        startTimePicker.setOnClickListener(this);

        View endTimePicker = view.findViewById(R.id.dialog_end_time);
        endTimePicker.setOnClickListener(this);

        startTime = (TextView) view.findViewById(R.id.dialog_start_time_text);
        // The end text view has the id dialog_start_end_text.
        endTime = (TextView) view.findViewById(R.id.dialog_start_end_text);

        Button buttonOK = (Button) view.findViewById(R.id.buttonOK);
        Button buttonCanceel = (Button) view.findViewById(R.id.buttonCancel);


        buttonOK.setOnClickListener(this);
        buttonCanceel.setOnClickListener(this);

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonOK: {

                // The non-short-circuit | checks both fields, and either one empty keeps the
                // dialog open.
                if ((startTime.getText().toString().equals(""))
                        | (endTime.getText().toString().equals(""))) {

                    Toast.makeText(getActivity(), "Вы не выбрали время", Toast.LENGTH_SHORT).show();

                } else {
                    TextView textView = (TextView) getActivity().findViewById(R.id.basket_info_delivery_time_text);
                    // For example, "10:00" and "12:00" give "10:00 - 12:00".
                    textView.setText(startTime.getText().toString() + " - " + endTime.getText().toString());
                    dismiss();
                }
                break;
            }
            case R.id.buttonCancel:
                dismiss();
                break;
            case R.id.dialog_start_time: {
                TimePeriodDialog timePeriodDialogStart = new TimePeriodDialog();
                timePeriodDialogStart.setStartTime(startTime);
                timePeriodDialogStart.setEndTime(endTime);
                // setType(true) here and setType(false) for the end field are the only difference
                // between the two picker cases.
                timePeriodDialogStart.setType(true);
                // Both pickers are shown under the same fragment tag.
                timePeriodDialogStart.show(getActivity().getSupportFragmentManager(), "timePeriodDialog");
                break;
            }
            case R.id.dialog_end_time: {
                TimePeriodDialog timePeriodDialogEnd = new TimePeriodDialog();
                timePeriodDialogEnd.setStartTime(startTime);
                timePeriodDialogEnd.setEndTime(endTime);
                timePeriodDialogEnd.setType(false);
                timePeriodDialogEnd.show(getActivity().getSupportFragmentManager(), "timePeriodDialog");
                break;
            }
        }
    }

}
