package repository;

import app.config.AppExecutors;
import app.schedule.data.ScheduleService;

/**
 * The data service together with the executors its callers run it on.
 */
public interface DataManager extends ScheduleService {
    AppExecutors getExecutors();
}
