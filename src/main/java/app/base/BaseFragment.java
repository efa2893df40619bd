/*
 * Base of the app's screens, typed by a data-binding class and a view-model class. On attach it
 * asks the subclass to inject itself, and it skips that once viewModel holds a value. onCreateView
 * hands whatever viewModel holds to the inflated layout as its binding variable, so it must be set
 * by then for the layout to see it. Navigation, dialogs and refresh callbacks all go through the
 * host activity, which has to be MainActivity.
 */
package app.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Collection;

import app.callbacks.RefreshCallback;
import app.di.FragmentComponent;
import asd.myschedule.MyApplication;
import asd.myschedule.ui.MainActivity;

/**
 * Base of the app's screens: injected with its view model on its first attach (a retained
 * screen keeps it), it inflates its layout through its binding.
 */
public abstract class BaseFragment<B extends ViewDataBinding, V extends BaseViewModel> extends Fragment {
    public V viewModel;
    private B binding;

    public abstract void inject(FragmentComponent component);

    public abstract int getBindingVariable();

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The component is built from the application's appComponent, so the application context
        // must be MyApplication or this cast throws.
        if (viewModel == null) inject(new FragmentComponent(((MyApplication) context.getApplicationContext()).appComponent));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        binding.setVariable(getBindingVariable(), viewModel);
        return binding.getRoot();
    }

    /**
     * Null until onCreateView has run.
     */
    public B getBinding() {
        return binding;
    }

    public MainActivity mainActivity() {
        // Throws IllegalStateException while detached, and ClassCastException when the host is any
        // other activity.
        return (MainActivity) requireActivity();
    }

    public void openFragment(Fragment fragment) {
        mainActivity().openFragment(fragment);
    }

    /**
     * The screens the host reloads when the user comes back to them.
     */
    public Collection<RefreshCallback> getRefreshCallbacks() {
        return mainActivity().getRefreshCallbacks();
    }

    public void navigateTo(Fragment screen) {
        mainActivity().openFragment(screen);
    }

    public void closeScreen() {
        mainActivity().navigateUp();
    }

    public void showDialog(DialogFragment dialog) {
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Shows the dialog with its enter and exit animations.
     */
    public void showDialog(DialogFragment dialog, int enterAnim, int exitAnim) {
        // Adds the dialog through a transaction so the custom animations apply. commit runs later,
        // so the dialog is not yet showing when this returns.
        getChildFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(dialog, null).commit();
    }

    public void navigateUp() {
        mainActivity().navigateUp();
    }

    public boolean hasNetworkConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, and that case counts as
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
