/*
 * Binds the paged CalenderItem rows that CalendarDays builds into calendar_item rows held by
 * SwipeViewHolder. Rows of type Event, Task or Reminder show their instance's time range, note,
 * completion and colour, and setItem marks them swipeable. All other rows (setting, alarm, break,
 * now, summaries) carry a preformatted time in their description and show it in the time field.
 * Taps go to the Listener when one is set.
 */
package app.calendar.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

import app.swipe.SwipeViewHolder;
import asd.myschedule.R;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.calendar.CalenderItem;

/**
 * The calendar list: one row per CalenderItem, a colour bar, time, title and description. Rows
 * of events, tasks and reminders can be swiped.
 */
public class CalendarAdapter extends PagingDataAdapter<CalenderItem, SwipeViewHolder> {
    public interface Listener {
        void onCalendarItemClick(CalenderItem item);
    }

    private Listener listener;

    public CalendarAdapter() {
        super(new DiffUtil.ItemCallback<CalenderItem>() {
            @Override
            public boolean areItemsTheSame(CalenderItem a, CalenderItem b) {
                // Rows count as the same when type, instance id and start time match. Summary rows
                // of one day stand on markers at the same start time, so only their type tells
                // them apart.
                return a.getType().equals(b.getType()) && a.getInstance().getId() == b.getInstance().getId()
                        && a.getInstance().getStartTime().equals(b.getInstance().getStartTime());
            }

            @Override
            public boolean areContentsTheSame(CalenderItem a, CalenderItem b) {
                // Contents compare only title, description and end time.
                return Objects.equals(a.getTitle(), b.getTitle()) && Objects.equals(a.getDesc(), b.getDesc())
                        && Objects.equals(a.getInstance().getEndTime(), b.getInstance().getEndTime());
            }
        });
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static boolean isInstanceRow(String type) {
        return "Event".equals(type) || "Task".equals(type) || "Reminder".equals(type);
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, int position) {
        CalenderItem item = getItem(position);
        // getItem can return null for a position not yet loaded, and such a row is left as it is.
        if (item == null) return;
        boolean instanceRow = isInstanceRow(item.getType());
        holder.setItem(item, instanceRow);
        View row = holder.itemView;
        Instance instance = item.getInstance();
        TextView time = row.findViewById(R.id.time);
        TextView title = row.findViewById(R.id.title);
        TextView summary = row.findViewById(R.id.summary);
        time.setText(instanceRow ? utils.DateFormatter.formatTimeRange(row.getContext(), instance.getStartTime(), instance.getEndTime()) : item.getDesc());
        title.setText(item.getTitle());
        // The strike-through flag is cleared as well as set because holders are reused. A row
        // recycled from a completed task would otherwise keep the line.
        title.setPaintFlags(instanceRow && instance.getComplete() ? title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        summary.setText(instanceRow ? item.getDesc() : null);
        // Hidden when empty. This covers every non-instance row, since its summary was just set to
        // null.
        summary.setVisibility(TextUtils.isEmpty(summary.getText()) ? View.GONE : View.VISIBLE);
        String color = instanceRow ? instance.getColor() : null;
        // Non-instance rows and instances without a colour get a grey bar. Any other value goes
        // through Color.parseColor, which throws IllegalArgumentException on a string it can't
        // parse.
        row.findViewById(R.id.color_bar).setBackgroundColor(TextUtils.isEmpty(color) ? Color.GRAY : Color.parseColor(color));
        // The ongoing indicator ("Now") takes no taps.
        row.setOnClickListener("ONGOING_INDICATOR_ITEM".equals(item.getType()) ? null : view -> {
            if (listener != null) listener.onCalendarItemClick(item);
        });
    }
}
