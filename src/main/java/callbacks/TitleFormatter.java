package callbacks;

/**
 * Turns a stored value into the text of a row's title or summary.
 */
public interface TitleFormatter {
    Object apply(Object data, Object stringRes);
}
