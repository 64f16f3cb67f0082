/*
 * Lets a TextView inside a list row open its ClickableSpan links while every other touch falls
 * through to the row. One shared instance is installed through setMovementMethod. initialize then
 * clears the focus and click flags that installing it sets. onTouchEvent hit-tests each down and
 * up against the laid-out text and passes only link hits on to LinkMovementMethod.
 */
package gesture;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that takes only the touches that land on a link. Any other touch is left
 * to the row that holds the text, so the list's item clicks and long presses keep working.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    private static ClickableMovementMethod instance;

    /**
     * Creates the shared instance on first use; this class has no fields besides instance, so one
     * object serves every row.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        // setMovementMethod makes the text focusable and clickable, which would take every tap
        // (and the list's item click) away from the row; links are still reached through
        // onTouchEvent below.
        widget.setFocusable(false);
        widget.setClickable(false);
        widget.setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll: a touch at x=40 with 16 px of total left padding and no scroll lands at
            // layout x=24.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // Down and up events over plain text return false so the row handles them; all other
            // actions always reach the superclass.
            if (buffer.getSpans(offset, offset, ClickableSpan.class).length == 0) {
                return false;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
