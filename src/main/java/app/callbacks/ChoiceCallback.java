package app.callbacks;

/**
 * Receives the index chosen in a list dialog.
 */
public interface ChoiceCallback {
    void onChoice(Object choice);
}
