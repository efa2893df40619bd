/*
 * Holds the values a social item row binds to, each wrapped in an ObservableField and computed
 * once in the constructor from the item. The row's two button clicks call onClickButton1 or
 * onClickButton2, which pass the same item to the SocialItemActionListener given at construction.
 */
package app.social;

import android.text.TextUtils;

import androidx.databinding.ObservableField;

import asd.myschedule.data.model.others.social.SocialItem;

public class SocialItemViewModel {

    private final SocialItem item;
    private SocialItemActionListener listener;

    public final ObservableField title;
    public final ObservableField actionButton1;
    public final ObservableField actionButton2;
    public final ObservableField hasUrl1;
    public final ObservableField hasUrl2;
    public final ObservableField hasImage;

    public void onClickButton1() {
        listener.onButton1(item);
    }

    public void onClickButton2() {
        listener.onButton2(item);
    }

    public interface SocialItemActionListener {
        void onButton1(SocialItem socialItem);
        void onButton2(SocialItem socialItem);
    }

    public SocialItemViewModel(SocialItem item, SocialItemActionListener listener) {
        this.item = item;
        this.listener = listener;
        title = new ObservableField(item.getTitle());
        actionButton1 = new ObservableField(item.getActionButton1());
        actionButton2 = new ObservableField(item.getActionButton2());
        // True only when the item's first URL is non-empty, since TextUtils.isEmpty treats both
        // null and "" as empty. hasUrl2 and hasImage follow the same rule.
        hasUrl1 = new ObservableField(!TextUtils.isEmpty(item.getUrl1()));
        hasUrl2 = new ObservableField(!TextUtils.isEmpty(item.getUrl2()));
        hasImage = new ObservableField(!TextUtils.isEmpty(item.getLargeImageUrl()));
    }

}
