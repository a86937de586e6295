package com.briritia.gawgaw.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qualelix.gawgaw.R;

/**
 * EditText that keeps its text in the shape of a mask, e.g. "+7(###)###-##-##": typed digits fill
 * the placeholders (char_representation) in order, and placeholders not yet filled show mask_fill.
 * Text given to setText is read against the mask the same way, so "9261234567",
 * "79261234567" and "7(926)123-45-67" all give "+7(926)123-45-67".
 */
public class MaskedEditText extends EditText {
    private String mask = "";
    private char placeholder = '#';
    private char fill = '_';
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        String value = a.getString(R.styleable.MaskedEditText_mask);
        if (value != null) mask = value;
        value = a.getString(R.styleable.MaskedEditText_char_representation);
        if (value != null && value.length() > 0) placeholder = value.charAt(0);
        value = a.getString(R.styleable.MaskedEditText_mask_fill);
        if (value != null && value.length() > 0) fill = value.charAt(0);
        a.recycle();
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if (formatting) return;
                formatting = true;
                String masked = format(s.toString());
                s.replace(0, s.length(), masked);
                int end = masked.indexOf(fill);
                setSelection(end < 0 ? masked.length() : end);
                formatting = false;
            }
        });
        setText("");
    }

    private String format(String input) {
        StringBuilder out = new StringBuilder();
        int m = 0;
        for (int i = 0; i < input.length() && m < mask.length(); i++) {
            char ch = input.charAt(i);
            // literals of the mask that the input repeats are taken as they are
            while (m < mask.length() && mask.charAt(m) != placeholder && mask.charAt(m) != ch) {
                out.append(mask.charAt(m++));
            }
            if (m == mask.length()) break;
            if (mask.charAt(m) == ch) {
                out.append(mask.charAt(m++));
            } else if (Character.isDigit(ch)) {
                out.append(ch);
                m++;
            }
        }
        for (; m < mask.length(); m++) {
            out.append(mask.charAt(m) == placeholder ? fill : mask.charAt(m));
        }
        return out.toString();
    }
}
