/*
 * Binds one social list row. The constructor finds its views, and setViewModel copies the view
 * model's current title, image flag and button labels into them and wires the two buttons' clicks
 * back to the view model. Each observable's value is read once per call, so later changes show
 * only after setViewModel is called again.
 */
package app.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.social.SocialItemViewModel;
import asd.myschedule.R;

/**
 * Binding of layout social_item, written by hand: the title, the thumbnail when there is an
 * image, and each action button shown only when it has a label.
 */
public class SocialItemBinding extends BaseBinding {
    public final ImageView thumbnail;
    public final TextView description;
    private final TextView title;
    private final Button button1;
    private final Button button2;

    public SocialItemBinding(View root) {
        super(root);
        thumbnail = root.findViewById(R.id.thumbnail);
        description = root.findViewById(R.id.description);
        title = root.findViewById(R.id.title);
        button1 = root.findViewById(R.id.button1);
        button2 = root.findViewById(R.id.button2);
    }

    /**
     * Inflates the row layout and wraps the view that inflate returns. With attachToParent true,
     * the inflater returns the parent, and the lookups then run on the parent.
     */
    public static SocialItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new SocialItemBinding(inflater.inflate(R.layout.social_item, parent, attachToParent));
    }

    public void setViewModel(SocialItemViewModel viewModel) {
        title.setText((CharSequence) viewModel.title.get());
        // Only a hasImage of TRUE shows the thumbnail. False or null hides it with GONE, which
        // also frees its space.
        thumbnail.setVisibility(Boolean.TRUE.equals(viewModel.hasImage.get()) ? View.VISIBLE : View.GONE);
        bindButton(button1, (String) viewModel.actionButton1.get(), v -> viewModel.onClickButton1());
        bindButton(button2, (String) viewModel.actionButton2.get(), v -> viewModel.onClickButton2());
    }

    private static void bindButton(Button button, String label, View.OnClickListener listener) {
        button.setText(label);
        // A null or empty label hides the button, so a row with only one action shows a single
        // button.
        button.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
