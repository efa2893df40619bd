package asd.myschedule.data.model.others.schedule;

/**
 * A span of one day, in epoch ms, with status "Available" or "Busy". The getters return primitive
 * long because the scheduler compares them with ==.
 */
public class Slot {
    private final long startTime;
    private final long endTime;
    private String status;

    public Slot(long startTime, long endTime, String status) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
