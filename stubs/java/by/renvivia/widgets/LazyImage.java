// Stand-in for the by.renvivia widgets library's LazyImage (not served by any registry): an
// ImageView that loads the url given to setImage through Picasso and keeps it in its options.
package by.renvivia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class LazyImage extends ImageView {
    public static class Options {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private final Options options = new Options();

    public LazyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        options.url = url;
        Picasso.with(getContext()).load(url).into(this);
    }

    public Options getOptions() {
        return options;
    }
}
