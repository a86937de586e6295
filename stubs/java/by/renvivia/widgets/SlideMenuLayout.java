// Stand-in for the by.renvivia widgets library's SlideMenuLayout (not served by any registry):
// the members the app calls. The last child is the menu, shown over the others while expanded.
package by.renvivia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideMenuLayout extends FrameLayout {
    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(SlideMenuLayout view, boolean expand);
    }

    private boolean expanded;
    private OnExpandStateChangeListener listener;

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menu().setVisibility(View.GONE);
    }

    private View menu() {
        return getChildAt(getChildCount() - 1);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        menu().setVisibility(expand ? View.VISIBLE : View.GONE);
        if (listener != null) listener.onExpandStateChanged(this, expand);
    }
}
