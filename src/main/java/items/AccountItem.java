/*
 * Account row: the name as title, or the not-signed-in text when the name is empty, the e-mail as
 * summary, and the photo loaded with Glide into the icon view. Taps go to the listener supplied by
 * the caller.
 */
package items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import asd.myschedule.R;
import base.PreferenceItem;

/**
 * The signed-in account: name, e-mail and photo; a tap opens the about sheet.
 */
public class AccountItem extends PreferenceItem {
    private final String name;
    private final String email;
    private final String photoUrl;
    private final View.OnClickListener listener;

    public AccountItem(Context context, String name, String email, String photoUrl, View.OnClickListener listener) {
        // Has no preference key, so the row stores no value; the account-circle icon is what shows
        // when there is no photo.
        super(null, 0, R.drawable.ic_account_circle);
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.listener = listener;
    }

    @Override
    protected CharSequence getTitle(Context context) {
        return TextUtils.isEmpty(name) ? context.getString(R.string.not_signed_in) : name;
    }

    @Override
    protected CharSequence getSummary(Context context) {
        return email;
    }

    @Override
    public void bind(View row) {
        super.bind(row);
        // Runs after super.bind, so Glide loads into the icon view after the base binding; an
        // empty URL leaves that binding as it is.
        if (!TextUtils.isEmpty(photoUrl)) Glide.with(row.getContext()).load(photoUrl).into((ImageView) row.findViewById(R.id.icon));
    }

    @Override
    protected void onClick(View row) {
        // The listener is used without a null check, so callers must supply one.
        listener.onClick(row);
    }
}
