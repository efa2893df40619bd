package dialogs;

import java.util.List;

import base.PreferenceItem;

/**
 * Builds the sheets that show a title, an optional message and preference rows.
 */
public class DialogFactory {
    public static PreferenceSheet createDialog(int titleRes, List<PreferenceItem> items) {
        return createDialogWithMessage(titleRes, 0, items);
    }

    public static PreferenceSheet createDialogWithMessage(int titleRes, int messageRes, List<PreferenceItem> items) {
        PreferenceSheet sheet = new PreferenceSheet();
        sheet.titleRes = titleRes;
        sheet.messageRes = messageRes;
        sheet.items = items;
        return sheet;
    }
}
