/*
 * Builds the insights screen's list of statistics by comparing a chosen period of schedule
 * instances with the preceding period of the same number of days. refresh hands loadInsights to a
 * background executor. loadInsights reads the period offsets from preferences, derives both date
 * ranges, and gathers each range's instances day by day through collectInstances, keeping only
 * those that pass the category and type filters. Seven add methods then each append one
 * InsightsItem to the shared insightsItems list, and the finished list is posted to the LiveData
 * on the main thread. The public filter and label maps are read during the load, so they must be
 * filled before a refresh.
 */
package insights;

import app.schedule.data.ScheduleService;

import app.config.AppExecutors;

import androidx.lifecycle.MutableLiveData;

import asd.myschedule.R;
import asd.myschedule.data.model.db.newdb.Instance;
import asd.myschedule.data.model.others.statistics.CompletedActivitiesCount;
import asd.myschedule.data.model.others.statistics.CompletedActivitiesHours;
import asd.myschedule.data.model.others.statistics.InsightsItem;
import asd.myschedule.data.model.others.statistics.NonProductiveTime;
import asd.myschedule.data.model.others.statistics.ProcrastinationRate;
import asd.myschedule.data.model.others.statistics.ScheduleComplianceRate;
import asd.myschedule.data.model.others.statistics.ScheduledActivitiesCount;
import asd.myschedule.data.model.others.statistics.ScheduledActivitiesHours;
import asd.myschedule.ui.common.preferences.data.PreferenceData;

import logging.Logger;

import app.base.BaseViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.annimon.stream.Stream;

import utils.DateFormatter;
import utils.TimeUtils;
import utils.MathUtils;

public class InsightsViewModel extends BaseViewModel {
    /**
     * Observed by the screen and written only through postInsights, which runs on the main thread.
     */
    private MutableLiveData<List<InsightsItem>> insightsLiveData = new MutableLiveData<>();
    /**
     * Maps a category name to an enabled flag. When it is empty, no category filtering happens;
     * otherwise an instance passes only if its category maps to TRUE, so a missing key or FALSE
     * excludes it.
     */
    public Map<String, Boolean> categoryFilter = new HashMap<>();
    /**
     * Keyed by the text taken from labels for the event, task and reminder string ids, not by the
     * raw type strings stored on instances; an empty map turns type filtering off.
     */
    public Map<String, Boolean> typeFilter = new HashMap<>();

    /**
     * Maps a string resource id to its text and supplies both the item titles and the type filter
     * keys; an id with no entry gives a null title and a null key.
     */
    public Map<Integer, String> labels = new HashMap<>();

    /**
     * The add methods append here, and loadInsights replaces the list at the start of each load,
     * so those methods only produce a usable result when called inside a load.
     */
    private List<InsightsItem> insightsItems = new ArrayList<>();



    public InsightsViewModel(ScheduleService scheduleService, AppExecutors executors) {
        super(scheduleService, executors);
    }

    /**
     * Sums end minus start, in milliseconds, over non-deleted completed instances for each period;
     * two completed one-hour tasks give 7,200,000. Any exception, such as a null start or end
     * time, is printed and this item is left out, while the load goes on.
     */
    private void addCompletedActivitiesHours(List<Instance> instances, List<Instance> previousInstances) {
        try{
            long completedActivitiesHours = Stream.of(instances)
                    .filter(entry -> isNotDeletedForCompletedHours(entry))
                    .filter(entry -> entry.getComplete())
                    .mapToLong(entry -> durationOfInstance(entry))
                    .sum();

            long previousCompletedActivitiesHours = Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForCompletedHoursPrevious(entry))
                    .filter(entry -> entry.getComplete())
                    .mapToLong(entry -> durationOfInstancePrevious(entry))
                    .sum();



            InsightsItem completedActivitiesHoursItem = new InsightsItem(new CompletedActivitiesHours( completedActivitiesHours, previousCompletedActivitiesHours), R.drawable.ic_check, labels.get(R.string.completed_activities_hours));
            insightsItems.add(completedActivitiesHoursItem);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the same millisecond sum as the completed hours, but over non-deleted instances that
     * are not complete, whether they are scheduled or not.
     */
    private void addNonProductiveTime(List<Instance> instances, List<Instance> previousInstances) {
        try{
            long nonProductiveTime = Stream.of(instances)
                    .filter(entry -> isNotDeletedForNonProductiveTime(entry))
                    .filter(entry -> isNotCompleted(entry))
                    .mapToLong(entry -> durationOfNonProductiveInstance(entry))
                    .sum();

            long previousNonProductiveTime = Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForNonProductiveTimePrevious(entry))
                    .filter(entry -> isNotCompletedPrevious(entry))
                    .mapToLong(entry -> durationOfNonProductiveInstancePrevious(entry))
                    .sum();



            InsightsItem nonProductiveTimeItem = new InsightsItem(new NonProductiveTime(nonProductiveTime, previousNonProductiveTime), R.drawable.ic_report_problem, labels.get(R.string.non_productive_time));
            insightsItems.add(nonProductiveTimeItem);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Procrastination is the share of non-deleted scheduled instances left incomplete. With 10
     * scheduled and 7 of them complete, MathUtils.rate receives 3 and 10. Deleted instances count
     * in neither the numerator nor the denominator, and the previous period is computed the same
     * way.
     */
    private void addProcrastinationRate(List<Instance> instances, List<Instance> previousInstances) {
        try{
            int completedScheduledTasks = (int) Stream.of(instances)
                    .filter(entry -> isNotDeletedForProcrastinationRateCurrent(entry))
                    .filter(entry -> entry.getComplete())
                    .filter(entry -> entry.getScheduled())
                    .count();

            int scheduledActivities = (int) Stream.of(instances)
                    .filter(entry -> isNotDeletedForProcrastinationRate(entry))
                    .filter(entry -> entry.getScheduled())
                    .count();

            int completedScheduledTasksPrevious = (int) Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForProcrastinationRatePrevious(entry))
                    .filter(entry -> entry.getComplete())
                    .filter(entry -> entry.getScheduled())
                    .count();

            int scheduledActivitiesPrevious = (int) Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForProcrastinationRatePreviousScheduled(entry))
                    .filter(entry -> entry.getScheduled())
                    .count();



            // Each argument pair is (scheduled minus completed-scheduled, scheduled), built from
            // the two counts of the same period.
            InsightsItem procrastinationRateItem = new InsightsItem(new ProcrastinationRate(MathUtils.rate(scheduledActivities - completedScheduledTasks, scheduledActivities), MathUtils.rate(scheduledActivitiesPrevious - completedScheduledTasksPrevious, scheduledActivitiesPrevious)), R.drawable.ic_access_time, labels.get(R.string.procrastination_rate));
            insightsItems.add(procrastinationRateItem);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Compliance takes the same counts as procrastination but passes the completed part. For 10
     * scheduled with 7 complete, it passes 7 and 10 to MathUtils.rate.
     */
    private void addScheduleComplianceRate(List<Instance> instances, List<Instance> previousInstances) {

        try{
            int completedScheduledTasks = (int) Stream.of(instances)
                    .filter(entry -> isNotDeletedForComplianceRate(entry))
                    .filter(entry -> entry.getComplete())
                    .filter(entry -> entry.getScheduled())
                    .count();

            int scheduledActivities = (int) Stream.of(instances)
                    .filter(entry -> isNotDeletedForScheduledCount(entry))
                    .filter(entry -> entry.getScheduled())
                    .count();

            int completedScheduledTasksPrevious = (int) Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForComplianceRateCompleted(entry))
                    .filter(entry -> entry.getComplete())
                    .filter(entry -> entry.getScheduled())
                    .count();

            int scheduledActivitiesPrevious = (int) Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForComplianceRatePreviousScheduled(entry))
                    .filter(entry -> entry.getScheduled())
                    .count();



            InsightsItem scheduleComplianceItem = new InsightsItem(new ScheduleComplianceRate(MathUtils.rate(completedScheduledTasks, scheduledActivities), MathUtils.rate(completedScheduledTasksPrevious, scheduledActivitiesPrevious)), R.drawable.ic_baseline_calendar_today_24, labels.get(R.string.schedule_compliance_rate));
            insightsItems.add(scheduleComplianceItem);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Counts non-deleted scheduled instances in each period, narrowing the long stream count to
     * int.
     */
    private void addScheduledActivitiesCount(List<Instance> instances, List<Instance> previousInstances) {


        try{
            int scheduledActivities = (int) Stream.of(instances)
                    .filter(entry -> isNotDeletedForScheduledCountCurrent(entry))
                    .filter(entry -> entry.getScheduled())
                    .count();

            int scheduledActivitiesPrevious = (int) Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForScheduledCountPrevious(entry))
                    .filter(entry -> entry.getScheduled())
                    .count();



            InsightsItem scheduledActivitiesItem = new InsightsItem(new ScheduledActivitiesCount(scheduledActivities, scheduledActivitiesPrevious), R.drawable.ic_schedule, labels.get(R.string.scheduled_activities_count));
            insightsItems.add(scheduledActivitiesItem);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sums, in milliseconds, the durations of non-deleted scheduled instances in each period,
     * whether they are complete or not.
     */
    private void addScheduledActivitiesHours(List<Instance> instances, List<Instance> previousInstances) {

        try{
            long scheduledActivitiesHours = Stream.of(instances)
                    .filter(entry -> isNotDeletedForScheduledHours(entry))
                    .filter(entry -> entry.getScheduled())
                    .mapToLong(entry -> durationOfScheduledInstance(entry))
                    .sum();

            long previousScheduledActivitiesHours = Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForScheduledHoursPrevious(entry))
                    .filter(entry -> entry.getScheduled())
                    .mapToLong(entry -> durationOfScheduledInstancePrevious(entry))
                    .sum();



            InsightsItem scheduledActivitiesHoursItem = new InsightsItem(new ScheduledActivitiesHours(scheduledActivitiesHours, previousScheduledActivitiesHours), R.drawable.ic_schedule, labels.get(R.string.scheduled_activities_hours));
            insightsItems.add(scheduledActivitiesHoursItem);

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Loads instances one calendar day at a time, starting at startDate, while the cursor is still
     * before endDate, and applies both filters to each day's result. If the start is a day start
     * and the end is the last millisecond of the day seven days later, the cursor visits 8 dates.
     * If endDate is not after startDate, the result is empty. Nothing here removes an instance
     * returned for more than one date.
     */
    private List<Instance> collectInstances(Date startDate, Date endDate) {
        Logger.forTag("dateRangeTest").log("startDate: " + DateFormatter.formatDateTime(startDate.getTime()) + "| endDate: " + DateFormatter.formatDateTime(endDate.getTime()));
        List<Instance> allInstances = new ArrayList<>();
        if (endDate.after(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate.getTime());

            Date currentDate = new Date(startDate.getTime());
            while (currentDate.before(endDate)) {
                List<Instance> instancesForDate = getDataManager().loadTasksForDate(currentDate);
                instancesForDate = Stream.of(instancesForDate)
                        .filter(i -> matchesCategoryFilter(i))
                        .filter(i -> matchesTypeFilter(i))
                        .toList();
                allInstances.addAll(instancesForDate);

                // Increment the date by one day
                calendar.add(Calendar.DATE, 1);
                // Stepping with Calendar.DATE keeps the time of day across daylight-saving
                // changes, which adding a fixed 24 hours would not. The same Date object is then
                // moved to the new day.
                currentDate.setTime(calendar.getTimeInMillis());
            }
        }
        return allInstances;
    }

    /**
     * An empty filter lets everything through; otherwise only a category mapped to TRUE passes, so
     * a null or unlisted category is excluded.
     */
    private boolean matchesCategoryFilter(Instance instance) {
        if (categoryFilter.isEmpty()) {
            return true;
        } else {
            return Boolean.TRUE.equals(categoryFilter.get(instance.getCategory()));
        }
    }

    /**
     * Maps the stored type string to its label text and checks that label in typeFilter. Once the
     * filter is non-empty, any type other than "Event", "Task" or "Reminder" is rejected.
     */
    private boolean matchesTypeFilter(Instance instance) {
        if (typeFilter.isEmpty()) {
            return true;
        }

        if ("Event".equals(instance.getType())) {
            return Boolean.TRUE.equals(typeFilter.get(labels.get(R.string.event)));
        } else if ("Task".equals(instance.getType())) {
            return Boolean.TRUE.equals(typeFilter.get(labels.get(R.string.task)));
        } else if ("Reminder".equals(instance.getType())) {
            return Boolean.TRUE.equals(typeFilter.get(labels.get(R.string.reminder)));
        }
        return false;
    }

    /**
     * Helper filter to facilitate a count operation
     */
    private static boolean isNotDeletedForCompletedCount(Instance instance) {
        return !instance.getDeleted();
    }

    /**
     * Helper filter to facilitate a count operation
     */
    private static boolean isNotDeletedForCompletedCountPrevious(Instance i) {
        return !i.getDeleted();
    }

    /**
     * Helper filter to facilitate a sum operation
     */
    private static boolean isNotDeletedForCompletedHours(Instance i) {
        return !i.getDeleted();
    }

    /**
     * Gives the duration in milliseconds, which is negative if the end comes before the start. A
     * null time throws here, and the calling add method catches it.
     */
    private static long durationOfInstance(Instance t) {
        return t.getEndTime().getTime() - t.getStartTime().getTime();
    }

    /**
     * Helper filter to facilitate a sum operation
     */
    private static boolean isNotDeletedForCompletedHoursPrevious(Instance i) {
        return !i.getDeleted();
    }

    private static long durationOfInstancePrevious(Instance t) {
        return t.getEndTime().getTime() - t.getStartTime().getTime();
    }

    /**
     * LiveData.setValue must run on the main thread, which is why loadInsights reaches this method
     * through the main-thread executor.
     */
    private void postInsights(List<InsightsItem> items) {
        getInsightsLiveData().setValue(items);
    }

    /**
     * LoadInsights should be called from a background thread. One load runs at a time.
     */
    private synchronized void loadInsights() {
        setLoading(true);

        // Each load fills a new list, so repeated refreshes do not stack items and a list already
        // posted is never changed.
        List<InsightsItem> items = insightsItems = new ArrayList<>();


        // Both offsets are milliseconds relative to now. By default the end is today and the start
        // is seven days back, so the current period covers 8 calendar days.
        long endTimeMillisRelativeToCurrentTime = getDataManager().getLong(PreferenceData.INSIGHTS_PERIOD_END_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME.toString(), 0L);
        long startTimeMillisRelativeToCurrentTime = getDataManager().getLong(PreferenceData.INSIGHTS_PERIOD_START_TIME_MILLIS_RELATIVE_TO_CURRENT_TIME.toString(), 7 * -1 * TimeUnit.DAYS.toMillis(1));
        Date startDate = startOfPeriod(startTimeMillisRelativeToCurrentTime);
        Date endDate = endOfPeriod(endTimeMillisRelativeToCurrentTime);

        // The previous period ends one second before the current start and begins the same number
        // of calendar days earlier, so the two ranges do not overlap.
        Date startDatePrevious = getPreviousPeriodStart(startTimeMillisRelativeToCurrentTime, endTimeMillisRelativeToCurrentTime);
        Date endDatePrevious = startOfPeriodMinusOneSecond(startTimeMillisRelativeToCurrentTime);

        List<Instance> instances = collectInstances(startDate, endDate);
        List<Instance> previousInstances = collectInstances(startDatePrevious, endDatePrevious);

        // This call order fixes the order of the items in the list. An add method that throws
        // contributes no item, but the ones after it still run.
        addScheduleComplianceRate(instances, previousInstances);

        addProcrastinationRate(instances, previousInstances);

        addCompletedActivitiesHours(instances, previousInstances);

        addCompletedActivitiesCount(instances, previousInstances);

        addScheduledActivitiesHours(instances, previousInstances);

        addScheduledActivitiesCount(instances, previousInstances);

        addNonProductiveTime(instances, previousInstances);

        // The post is only queued here, so the loading flag below may be cleared before observers
        // receive the list.
        getExecutors().mainThread().execute(() -> postInsights(items));

        setLoading(false);

    }

    /**
     * The predicates and duration helpers from here on are per-metric copies of three forms: not
     * deleted, not complete, and end minus start. Changing any of these rules means editing every
     * copy that applies.
     */
    private static boolean isNotDeletedForNonProductiveTime(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotCompleted(Instance i) {
        return !i.getComplete();
    }

    private static long durationOfNonProductiveInstance(Instance t) {
        return t.getEndTime().getTime() - t.getStartTime().getTime();
    }

    private static boolean isNotDeletedForNonProductiveTimePrevious(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotCompletedPrevious(Instance i) {
        return !i.getComplete();
    }

    private static long durationOfNonProductiveInstancePrevious(Instance t) {
        return t.getEndTime().getTime() - t.getStartTime().getTime();
    }

    private static boolean isNotDeletedForProcrastinationRateCurrent(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForProcrastinationRate(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForProcrastinationRatePrevious(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForProcrastinationRatePreviousScheduled(Instance o) {
        return !o.getDeleted();
    }

    private static boolean isNotDeletedForComplianceRate(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForScheduledCount(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForComplianceRateCompleted(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForComplianceRatePreviousScheduled(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForScheduledCountCurrent(Instance t) {
        return !t.getDeleted();
    }

    private static boolean isNotDeletedForScheduledCountPrevious(Instance i) {
        return !i.getDeleted();
    }

    private static boolean isNotDeletedForScheduledHours(Instance i) {
        return !i.getDeleted();
    }

    private static long durationOfScheduledInstance(Instance t) {
        return t.getEndTime().getTime() - t.getStartTime().getTime();
    }

    private static boolean isNotDeletedForScheduledHoursPrevious(Instance i) {
        return !i.getDeleted();
    }

    private static long durationOfScheduledInstancePrevious(Instance t) {
        return t.getEndTime().getTime() - t.getStartTime().getTime();
    }

    /**
     * Counts non-deleted complete instances, scheduled or not, so this count can exceed the
     * completed-scheduled count used by the two rate metrics.
     */
    private void addCompletedActivitiesCount(List<Instance> instances, List<Instance> previousInstances) {

        try{
            int completedActivities = (int) Stream.of(instances)
                    .filter(entry -> isNotDeletedForCompletedCount(entry))
                    .filter(entry -> entry.getComplete())
                    .count();

            int completedActivitiesPrevious = (int) Stream.of(previousInstances)
                    .filter(entry -> isNotDeletedForCompletedCountPrevious(entry))
                    .filter(entry -> entry.getComplete())
                    .count();



            InsightsItem completedActivitiesItem = new InsightsItem(new CompletedActivitiesCount(completedActivities, completedActivitiesPrevious), R.drawable.ic_check, labels.get(R.string.completed_activities_count));
            insightsItems.add(completedActivitiesItem);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns at once. The load runs on the background executor, and its result arrives through
     * getInsightsLiveData.
     */
    public void refresh() {
        getExecutors().background().execute(() -> loadInsights());
    }

    /**
     * Shifts the current time by the offset, takes that day's start from TimeUtils.startOfDay,
     * then adds one day minus one millisecond, landing on the last millisecond of that day. An
     * offset of 0 gives the final millisecond of today.
     */
    public Date endOfPeriod(long endTimeMillisRelativeToCurrentTime) {
        Date date = new Date();
        date.setTime(TimeUtils.startOfDay(date.getTime() + endTimeMillisRelativeToCurrentTime) + TimeUnit.DAYS.toMillis(1) - 1);
        return date;
    }

    /**
     * Each call reads the clock on its own, so the start and the end used in one load come from
     * separate clock reads.
     */
    public Date startOfPeriod(long startTimeMillisRelativeToCurrentTime) {
        Date startDate = new Date();
        startDate.setTime(TimeUtils.startOfDay(startDate.getTime() + startTimeMillisRelativeToCurrentTime));
        return startDate;
    }

    public MutableLiveData<List<InsightsItem>> getInsightsLiveData() {
        return this.insightsLiveData;
    }

    /**
     * Gives the end of the previous period, one second before the current start. For a start at
     * the beginning of the 13th, it gives 23:59:59 on the 12th.
     */
    public Date startOfPeriodMinusOneSecond(long startTimeMillisRelativeToCurrentTime) {
        Date startDate = startOfPeriod(startTimeMillisRelativeToCurrentTime);
        // Take the start date and subtract 1 second
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTime();
    }

    /**
     * Measures the current period in days, counting its final millisecond, and steps that many
     * calendar days back from its start. A period from the start of the 13th to the last
     * millisecond of the 20th spans 8 days, so the previous period starts on the 5th.
     */
    public Date getPreviousPeriodStart(long startTimeMillisRelativeToCurrentTime, long endTimeMillisRelativeToCurrentTime) {
        Date endDate = endOfPeriod(endTimeMillisRelativeToCurrentTime);
        Date startDate = startOfPeriod(startTimeMillisRelativeToCurrentTime);
        // Calculate the difference in days between the start and end dates
        // Rounded, as a period across a daylight-saving change is an hour short or long.
        int diffInDays = (int) Math.round((endDate.getTime() + 1 - startDate.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        // Take the start date and subtract the calculated difference in days
        Logger.forTag("dateRangeTest").log("diffInDays: " + diffInDays);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Calendar.DATE steps whole calendar days, so the previous start keeps the same time of
        // day as the current start.
        calendar.add(Calendar.DATE, diffInDays * -1);
        return calendar.getTime();
    }
}
