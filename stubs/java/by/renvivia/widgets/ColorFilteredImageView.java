// Stand-in for the by.renvivia widgets library's ColorFilteredImageView (not served by any
// registry): the app only tints it with ImageView's own setColorFilter.
package by.renvivia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorFilteredImageView extends ImageView {
    public ColorFilteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
