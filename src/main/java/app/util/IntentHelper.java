/*
 * Builds intents that hand a link or an email to another app; both email helpers wrap theirs in a
 * chooser titled with the subject.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links and composes emails in other apps.
 */
public class IntentHelper {
    public static void openUrl(Context context, String url) {
        // NEW_TASK lets this be started from a context that is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void sendEmail(Activity activity, String to, String subject, String body) {
        // SENDTO with a mailto URI limits the choices to email apps and fills in the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static void sendEmailWithAttachment(Activity activity, String to, String subject, String body, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{to})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
                .putExtra(Intent.EXTRA_STREAM, attachment)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
