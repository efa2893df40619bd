/*
 * Stand-in for HorizontalCalendar (not served by Maven Central): a horizontal strip of days
 * between two dates, one of which is selected.
 */
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HorizontalCalendar {
    private final HorizontalCalendarView view;
    private final Calendar start;
    private final int count;
    private final int datesNumberOnScreen;
    private final boolean showTopText;
    private final SimpleDateFormat topFormat = new SimpleDateFormat("MMM", Locale.getDefault());
    private final SimpleDateFormat middleFormat;
    private final SimpleDateFormat bottomFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    private final int selectedColor;
    private HorizontalCalendarListener listener;
    private int selected;

    private HorizontalCalendar(Builder b) {
        view = b.rootView.findViewById(b.viewId);
        start = midnight(b.start != null ? b.start : Calendar.getInstance());
        Calendar end = midnight(b.end != null ? b.end : start);
        count = Math.max(1, daysFromStart(end) + 1);
        datesNumberOnScreen = Math.max(1, b.datesNumberOnScreen);
        showTopText = b.config.showTopText;
        middleFormat = new SimpleDateFormat(b.config.middleFormat, Locale.getDefault());
        selectedColor = resolvePrimary(view.getContext());
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(new DayAdapter());
        selected = b.defaultSelected != null ? position(b.defaultSelected) : position(Calendar.getInstance());
        view.scrollToPosition(selected);
    }

    /** Sets the listener called when a date is selected. */
    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    /** Selects today, scrolls to it (immediately or smoothly) and calls the listener. */
    public void goToday(boolean immediate) {
        int position = position(Calendar.getInstance());
        select(position);
        if (immediate) view.scrollToPosition(position);
        else view.smoothScrollToPosition(position);
        if (listener != null) listener.onDateSelected(dateAt(position), position);
    }

    private void select(int position) {
        int old = selected;
        selected = position;
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        if (adapter == null) return;
        adapter.notifyItemChanged(old);
        adapter.notifyItemChanged(position);
    }

    private Calendar dateAt(int position) {
        Calendar c = (Calendar) start.clone();
        c.add(Calendar.DAY_OF_MONTH, position);
        return c;
    }

    private int position(Calendar date) {
        return Math.max(0, Math.min(count - 1, daysFromStart(midnight(date))));
    }

    /** Whole days from the range start to the given midnight, by calendar arithmetic (DST-safe). */
    private int daysFromStart(Calendar target) {
        if (target.before(start)) return 0;
        Calendar c = (Calendar) start.clone();
        int days = 0;
        while (c.get(Calendar.YEAR) < target.get(Calendar.YEAR)) {
            days += c.getActualMaximum(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR) + 1;
            c.set(c.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        }
        return days + target.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar midnight(Calendar source) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
        return c;
    }

    private static int resolvePrimary(Context context) {
        int attr = context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
        TypedValue value = new TypedValue();
        if (attr == 0 || !context.getTheme().resolveAttribute(attr, value, true)) {
            if (!context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) return 0xFF3F51B5;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) return value.data;
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : 0xFF3F51B5;
    }

    private final class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        @Override public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(parent.getContext());
        }

        @Override public void onBindViewHolder(DayHolder holder, int position) {
            RecyclerView.LayoutManager lm = view.getLayoutManager();
            int width = lm != null && lm.getWidth() > 0 ? lm.getWidth()
                    : view.getMeasuredWidth() > 0 ? view.getMeasuredWidth()
                    : view.getResources().getDisplayMetrics().widthPixels;
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(width / datesNumberOnScreen, ViewGroup.LayoutParams.WRAP_CONTENT));
            Calendar date = dateAt(position);
            holder.top.setVisibility(showTopText ? View.VISIBLE : View.GONE);
            holder.top.setText(topFormat.format(date.getTime()));
            holder.middle.setText(middleFormat.format(date.getTime()));
            holder.bottom.setText(bottomFormat.format(date.getTime()));
            boolean isSelected = position == selected;
            holder.itemView.setBackgroundColor(isSelected ? selectedColor : Color.TRANSPARENT);
            for (TextView text : new TextView[] {holder.top, holder.middle, holder.bottom}) {
                if (isSelected) text.setTextColor(Color.WHITE);
                else text.setTextColor(holder.defaultColors);
            }
            // Only plain clicks select a day here. No long-click handler is set, and scrolling
            // reports nothing to the listener; the library can report both.
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getBindingAdapterPosition();
                if (p == RecyclerView.NO_POSITION) return;
                select(p);
                if (listener != null) listener.onDateSelected(dateAt(p), p);
            });
        }

        @Override public int getItemCount() {
            return count;
        }
    }

    private static final class DayHolder extends RecyclerView.ViewHolder {
        final TextView top, middle, bottom;
        final ColorStateList defaultColors;

        DayHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout cell = (LinearLayout) itemView;
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(0, pad, 0, pad);
            top = text(cell, 12);
            middle = text(cell, 20);
            bottom = text(cell, 12);
            defaultColors = middle.getTextColors();
        }

        private static TextView text(LinearLayout cell, float sp) {
            TextView t = new TextView(cell.getContext());
            t.setGravity(Gravity.CENTER);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            cell.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return t;
        }
    }

    public static class Builder {
        final View rootView;
        final int viewId;
        Calendar defaultSelected, start, end;
        int datesNumberOnScreen = 5;
        final ConfigBuilder config = new ConfigBuilder(this);

        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        /** Default selected date. */
        public Builder defaultSelectedDate(Calendar date) { defaultSelected = date; return this; }

        /** Number of dates visible on screen. */
        public Builder datesNumberOnScreen(int number) { datesNumberOnScreen = number; return this; }

        /** Opens the text configuration. */
        public ConfigBuilder configure() { return config; }

        /** Range of dates shown, both inclusive. */
        public Builder range(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }

        /** Builds the calendar into the view. */
        public HorizontalCalendar build() { return new HorizontalCalendar(this); }
    }

    /**
     * Only the top text's visibility and the middle pattern can be set here. The top and bottom
     * texts keep their fixed month and weekday patterns, while the library's configuration can
     * format them too.
     */
    public static class ConfigBuilder {
        private final Builder builder;
        boolean showTopText = true;
        String middleFormat = "dd";

        ConfigBuilder(Builder builder) { this.builder = builder; }

        /** Shows the top text (month name) or not. */
        public ConfigBuilder showTopText(boolean show) { showTopText = show; return this; }

        /** SimpleDateFormat pattern of the middle text. */
        public ConfigBuilder formatMiddleText(String pattern) { middleFormat = pattern; return this; }

        /** Back to the Builder. */
        public Builder end() { return builder; }
    }
}
