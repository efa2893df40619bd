package reactive;

/**
 * One blocking read of a remote document, parsed; run it off the main thread.
 */
public interface CalendarReader {
    Object read() throws Exception;
}
