/*
 * Shows one tag's items as a list page inside the social search tabs. newInstance stores the tag
 * and items in the arguments. onCreate reads them back, attaches this fragment to its
 * TagSearchPresenter, registers it as the adapter's listener and starts a tag search. Once the
 * view exists, setupRecycler fills the adapter from the stored items. A tapped row button reaches
 * handleAction, which opens the item's URL, starts a support email with an optional device-info
 * attachment, or shows a toast.
 */
package app.social;

import app.util.DeviceInfo;

import app.util.FileHelper;

import app.util.IntentHelper;

import app.util.PermissionHelper;

import app.dialogs.DialogUtils;

import app.databinding.FragmentSocialListBinding;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import asd.myschedule.data.model.others.social.SocialItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.di.FragmentComponent;

import app.base.BaseFragment;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SocialListFragment extends BaseFragment<FragmentSocialListBinding, TagSearchPresenter> implements TagSearchView, SocialItemAdapter.OnItemActionListener {

    /**
     * This fragment's items, read from its arguments in onCreate and added by setupRecycler.
     */
    List<SocialItem> sharedItems;
    public static SocialListFragment newInstance(String tag, List<SocialItem> items) {
        Bundle args = new Bundle();
        SocialListFragment fragment = new SocialListFragment();
        args.putString("tag", tag);
        // The items travel in the arguments as one Serializable under "data", next to the tag
        // under "tag". onCreate reads both keys back.
        args.putSerializable("data", (Serializable) items);
        fragment.setArguments(args);
        FirebaseCrashlytics.getInstance().log(SocialListFragment.class.getSimpleName());
        return fragment;
    }

    private String tag;
    SocialItemAdapter adapter;
    FragmentSocialListBinding binding;

    @Override
    public void inject(FragmentComponent injector) {
        injector.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = (String) getArguments().get("tag");
        sharedItems = (List<SocialItem>) getArguments().get("data");
        // attachView comes before searchTag because the presenter reports a failure through
        // getView(), cast to TagSearchView.
        viewModel.attachView(this);
        adapter.setListener(this);
        viewModel.searchTag(tag);
        // A retained instance keeps its adapter, and so its rows, when the activity is recreated.
        // setupRecycler checks for this before adding items.
        setRetainInstance(true);
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return 2131558479;
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = getBinding();
        setupRecycler();
    }

    private void setupRecycler() {
        binding.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recycler.setItemAnimator(new DefaultItemAnimator());
        binding.recycler.setAdapter(adapter);
        // A retained fragment's adapter keeps its items when the view is built again.
        if (adapter.getItemCount() == 0) adapter.addItems(sharedItems);
    }

    @Override
    public void onActionButton1Clicked(String actionType, SocialItem actionItem) {
        // The item's own first button label and first URL are used here, not the actionType
        // argument, which the adapter fills with that same label.
        handleAction(actionItem.getActionButton1(), actionItem.getUrl1());
        onItemAction(actionItem);
    }

    @Override
    public void onActionButton2Clicked(String actionType, SocialItem actionItem) {
        handleAction(actionItem.getActionButton2(), actionItem.getUrl2());
        onItemAction(actionItem);
    }

    private void onItemAction(SocialItem actionItem) {

    }

    private void handleAction(String action, String url) {
        // Matching ignores case and works by substring, so a label such as "Please email us"
        // counts as an email action.
        boolean isEmailUs = action.toLowerCase().contains("Email Us".toLowerCase());
        boolean isMarkAsFinished = action.toLowerCase().contains("Mark As Finished".toLowerCase());
        // A URL is opened only for labels that are neither the email action nor the
        // mark-as-finished action. For example, "Mark As Finished" with a non-empty URL still only
        // shows the toast.
        boolean hasUrl = !TextUtils.isEmpty(url) && !isEmailUs && !isMarkAsFinished;
        if(hasUrl) {
            IntentHelper.openUrl(getContext(), url);
        } else if(isEmailUs) {
            if(!PermissionHelper.isGranted(mainActivity(), PermissionHelper.PERMISSION)) {
                // Without the permission a dialog asks first, and sendEmail is not called on this
                // path.
                viewModel.getExecutors().mainThread().execute(this::requestPermission);
            } else {
                sendEmail(null);
            }
        } else if(isMarkAsFinished) {
            Toast.makeText(getContext(), "Marked as finished!", Toast.LENGTH_SHORT).show();
        } else {
            // Reached when the label matches neither action and the URL is null or empty.
            Toast.makeText(getContext(), getString(2131952547), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendEmail(String message) {
        message = message != null ? message : "";

        // A null URI means the device-info file could not be built, so the mail goes out without
        // an attachment.
        Uri attachmentUri = buildDebugInfoUri();
        if(attachmentUri != null) {
            IntentHelper.sendEmailWithAttachment(mainActivity(), getString(2131951893), "Regarding " + getString(2131951702) + " app", buildEmailBody(message), attachmentUri);
        } else {
            IntentHelper.sendEmail(mainActivity(), getString(2131951893), "Regarding " + getString(2131951702) + " app", buildEmailBody(message));
        }
    }

    public String buildEmailBody(String message) {
        String app = getString(2131951702);
        String version = "3.232.489.5-scheduleify";
        String versionCode = "974";
        String flavor = "scheduleify";
        String apiLevel = Build.VERSION.SDK_INT + "";
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String networkConnectivity = DeviceInfo.getConnectionType();

        // The ten values fill the placeholders of a format string resource in this order, with the
        // message first. sendEmail passes "" when it was given null.
        return getString(2131951918, message, app, version, versionCode, flavor, apiLevel, device, model, product, networkConnectivity);
    }

    private Uri buildDebugInfoUri() {
        try {
            // Returns null without writing anything when the fragment has no activity or the
            // external "debug" directory is unavailable.
            if(getActivity() == null || getActivity().getExternalFilesDir("debug") == null) return null;
            String appName = getString(2131951702);
            int osApiLevel = Build.VERSION.SDK_INT;
            String device = Build.DEVICE;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            String manufacturer = Build.MANUFACTURER;
            String serialNumber = Build.SERIAL;
            float screenDensity = getResources().getDisplayMetrics().density;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            String locale = getResources().getConfiguration().locale + "";
            boolean networkConnectivity = hasNetworkConnection();
            String debugDir = getActivity().getExternalFilesDir("debug").toString();

            File file = new File(debugDir + "/app_and_device_info.txt");
            FileHelper.writeText(file.getAbsolutePath(), "App and device details:\n------------------------------\n" +
                    "App name: " + appName + "\n" +
                    "App version: 3.232.489.5-scheduleify\n" +
                    "Version code: 974\n" +
                    "Flavor: scheduleify\n" +
                    "OS API Level: " + osApiLevel + "\n" +
                    "Device: " + device + "\n" +
                    "Model: " + model + "\n" +
                    "Product: " + product + "\n" +
                    "Manufacturer: " + manufacturer + "\n" +
                    "Serial number: " + serialNumber + "\n" +
                    "Screen density: " + screenDensity + "\n" +
                    "Screen resolution: " + screenWidth + "x" + screenHeight + "\n" +
                    "Locale: " + locale + "\n" +
                    "Network connectivity: " + networkConnectivity + "\n");


            String packageName = getContext().getApplicationContext().getPackageName();

            // The file is shared as a content URI from the FileProvider whose authority is the
            // package name plus ".provider". getUriForFile throws if the file lies outside that
            // provider's configured paths, which ends up in the catch below.
            return FileProvider.getUriForFile(getContext(), packageName + ".provider", file);
        } catch(Exception e) {
            // Any failure shows its message as a toast and returns null, so sendEmail falls back
            // to a mail without an attachment.
            e.printStackTrace();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void requestPermission() {
        // The alert's callback reports whether the user confirmed. Only a confirmation goes on to
        // PermissionHelper.proceed.
        DialogUtils.showAlert(mainActivity(), getString(2131952760), getString(2131951887), getString(2131952759), getString(2131952723), 2131231568,
                (confirmed -> onPermissionResult(confirmed)));
    }

    private void onPermissionResult(Boolean confirmed) {
        if(confirmed) {
            PermissionHelper.proceed(mainActivity(), PermissionHelper.PERMISSION);
        }
    }

}
