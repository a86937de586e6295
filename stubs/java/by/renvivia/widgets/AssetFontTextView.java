// Stand-in for the by.renvivia widgets library's AssetFontTextView (not served by any registry):
// setFont loads the typeface from the app's assets.
package by.renvivia.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AssetFontTextView extends TextView {
    public AssetFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(String asset) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), asset));
    }
}
