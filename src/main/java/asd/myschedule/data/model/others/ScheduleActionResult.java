package asd.myschedule.data.model.others;

/**
 * The result code of one schedule action plus its payload (a message String, or the delta in ms
 * as a Long for code 14), handed to ScheduleActionCallback.onResult.
 */
public class ScheduleActionResult {
    private final int resultCode;
    private final Object data;

    public ScheduleActionResult(int resultCode, Object data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getData() {
        return data;
    }
}
