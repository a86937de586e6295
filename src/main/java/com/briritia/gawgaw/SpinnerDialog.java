/*
 * Shows an untitled dialog with a transparent background that lists the given Selector items as
 * rows with a radio view. Tapping a row marks as selected every Selector whose text equals that
 * row's tag and clears the rest. It then writes that text into the activity's delivery or payment
 * text view, chosen by from, and closes the dialog. show() only displays what the constructor
 * built, and afterRequest is left to subclasses.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelix.gawgaw.R;

import java.util.ArrayList;

public abstract class SpinnerDialog {
    private android.app.Dialog dialog;
    private Activity activity;
    private ArrayList< MainUI.Selector > list;
    private String from;
    /**
     * activity and list must be set before init runs, since init inflates through the activity and
     * iterates over the list.
     */
    public SpinnerDialog( Activity activity , String from,  ArrayList< MainUI.Selector > list ){
        this.activity = activity;
        this.from = from;
        this.list = list;
        init();
    }
    public SpinnerDialog( ){
        init();
    }
    private void init(){
        dialog = new android.app.Dialog( activity );
        // requestFeature has to come before setContentView below, as Android refuses window
        // features once content is added.
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
        dialog.setContentView(R.layout.spinner_dialog);
        LinearLayout container = (LinearLayout)dialog.findViewById(R.id.container);
        View view;
        LayoutInflater lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for( MainUI.Selector s: list ){
            view = lInflater.inflate(R.layout.spinner_item, container, false);
            container.addView(view);
            ((TextView)view.findViewById(R.id.text)).setText(s.getText());
            view.findViewById(R.id.radio).setSelected(s.isSelected());
            // The row text is kept as its tag and compared with each Selector's text on click, so
            // two Selectors with equal text would both become selected.
            view.setTag(s.getText());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for( MainUI.Selector s: list ){
                        if ( s.getText().equals( "" + v.getTag() )){
                            s.setSelect( true );
                        }else{
                            s.setSelect( false );
                        }
                    }
                    // Any from value other than "DELIVERY" updates the payment text instead.
                    if( from.equals( "DELIVERY" ) )   ((TextView)activity.findViewById(R.id.basket_info_delivery_text)).setText(  "" + v.getTag()  );
                    else                              ((TextView)activity.findViewById(R.id.basket_info_payment_text)).setText(  "" + v.getTag()  );
                    dialog.cancel();
                }
            });
        }
    }
    public void show(){
        dialog.show();
    }
    abstract protected void afterRequest(String str);
}
