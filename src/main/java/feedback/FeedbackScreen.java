/*
 * Settings screen with one row that, when tapped, opens an e-mail to the support address with the
 * feedback subject and an empty body, through IntentHelper.sendEmail.
 */
package feedback;

import android.os.Bundle;
import android.view.View;

import java.util.Collections;

import androidx.fragment.app.Fragment;

import app.util.IntentHelper;
import asd.myschedule.R;
import preferenceitems.ActionPreferenceItem;
import settings.SettingsFragment;

/**
 * Feedback: writes an e-mail to support.
 */
public class FeedbackScreen extends SettingsFragment {
    public static Fragment create() {
        return new FeedbackScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireActivity() and the strings are read inside the listener, so they are resolved at
        // tap time, not when the row is built; icon 0 is passed as the row's icon.
        showItems(Collections.singletonList(new ActionPreferenceItem(getContext(), getString(R.string.write_feedback),
                getString(R.string.write_feedback_desc), 0, row -> IntentHelper.sendEmail(requireActivity(),
                        getString(R.string.support_email_address), getString(R.string.feedback_subject), ""))));
    }
}
