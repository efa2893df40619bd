/*
 * Maps the layout resource ids of five fragment layouts to their hand-made binding classes, whose
 * constructors look up the views. Multi-root layouts, tags and BR ids are not handled: they get
 * null or 0 from every call.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import asd.myschedule.R;

/**
 * Binds each of the app's fragment layouts to its hand-written binding class.
 */
public class AppBindingMapper extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_preferences) return new FragmentPreferencesBinding(view);
        if (layoutId == R.layout.fragment_social_search) return new FragmentSocialSearchBinding(view);
        if (layoutId == R.layout.fragment_social_list) return new FragmentSocialListBinding(view);
        if (layoutId == R.layout.fragment_calendar) return new FragmentCalendarBinding(view);
        if (layoutId == R.layout.fragment_settings) return new FragmentSettingsBinding(view);
        // Any other layout id falls through to null, so a layout left out of the chain above gets
        // no binding from this mapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
