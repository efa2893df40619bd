/*
 * Stand-in for HorizontalCalendar (not served by Maven Central): the horizontal strip view
 * placed in layouts; HorizontalCalendar gives it its layout manager and adapter.
 */
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalCalendarView extends RecyclerView {
    public HorizontalCalendarView(Context context) {
        super(context);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
