/*
 * Callback through which a ScheduleActionResult is handed back to its caller.
 */
package app.callbacks;

import asd.myschedule.data.model.others.ScheduleActionResult;

public interface ScheduleActionCallback { void onResult(ScheduleActionResult scheduleActionResult); }
