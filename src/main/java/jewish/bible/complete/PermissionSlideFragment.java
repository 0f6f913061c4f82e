/*
 * Shows one page of a permission walkthrough, picking its title, text, icon and background from
 * four parallel arrays by the slide position given to newInstance, and asks for that page's
 * permission when the icon or allow button is tapped. Location and phone-state requests go through
 * EasyPermissions with request codes 25 and 35, and their results come back through
 * onRequestPermissionsResult into onPermissionsGranted or onPermissionsDenied. A granted location
 * request starts LocationClient, whose fixes are stored in FrogsPrisoners.location. When a page
 * becomes visible it runs the action held in the application's pending-permission value when it
 * was created, then records its own title id there, and onDestroy resets that value to 0.
 */
package jewish.bible.complete;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import static android.content.pm.PackageManager.MATCH_DEFAULT_ONLY;
import static android.widget.Toast.LENGTH_LONG;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationClient.Callback {

    private final Analytics analytics = Analytics.erighteousJerusalem;
    private final AppHelper settings = AppHelper.erighteousJerusalem;
    private final WeakHandler handler = new WeakHandler(this);

    private Context context;
    private LocationClient locationClient;
    private SharedPreferences preferences;
    /**
     * Title string id of the action to run when this slide becomes visible, copied from the
     * application in onCreate; 0 matches no case in runPendingAction, so nothing runs.
     */
    private int pendingAction = 0;
    private Runnable pendingRunnable;

    /**
     * Index into the four slide arrays, 0 to 5; read from the slider-position argument in
     * onCreate, and left at 0 if there are no arguments.
     */
    private int slidePosition;

    /**
     * Title ids double as action keys: performSlideAction, runPendingAction and setUserVisibleHint
     * switch on titleIds[slidePosition], so the entry order fixes which permission each position
     * asks for, and all four arrays must keep the same length and order.
     */
    private static final int[] titleIds = {R.string.permissions_subtitle,
            R.string.location_title, R.string.phone_state_title,
            R.string.overlay_title, R.string.autostart_title,
            R.string.finish_title};

    private static final int[] descriptionIds = {R.string.permissions_desc,
            R.string.location_desc, R.string.phone_state_desc,
            R.string.overlay_desc, R.string.autostart_desc,
            R.string.finish_desc};

    private static final int[] iconIds = {R.drawable.ic_list,
            R.drawable.ic_location, R.drawable.ic_phone_state,
            R.drawable.ic_overlay, R.drawable.ic_start,
            R.drawable.ic_checked};

    /**
     * Every slide uses the same gradient; it is kept as an array so it is indexed like the others.
     */
    private static final int[] backgroundIds = {R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg,
            R.drawable.gradient_bg};

    /**
     * Asks for READ_PHONE_STATE under request code 35, which onPermissionsGranted and
     * onPermissionsDenied use to tell this result from the location one; does nothing if the
     * permission is already held.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(context, permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(settings.buildPermissionRequest(
                    context, this, 35, permission.READ_PHONE_STATE));
        }
    }

    /**
     * Packs the position into the fragment's arguments so it survives recreation; onCreate reads
     * it back into slidePosition.
     */
    public static PermissionSlideFragment newInstance(int position,
                                                      int numSlides) {
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle args = new Bundle();

        args.putInt("slider-position", position);
        args.putInt("slider-quantity", numSlides);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With coarse location held, starts LocationClient with this fragment as callback so fixes
     * arrive in onLocationResult; otherwise requests it under code 25. onPermissionsGranted calls
     * this again after a grant, which then takes the first branch.
     */
    private void requestLocationPermission() {
        if (EasyPermissions.hasPermissions(context, permission.ACCESS_COARSE_LOCATION)) {
            locationClient = LocationClient.getInstance();
            locationClient.start(context, this);
        } else {
            EasyPermissions.requestPermissions(settings.buildPermissionRequest(
                    context, this, 25, permission.ACCESS_COARSE_LOCATION));
        }
    }

    /**
     * Runs a deferred action keyed by a title string id, doing the same work as performSlideAction
     * for those ids, except that the overlay request's result is not tracked.
     */
    private void runPendingAction(int pendingAction) {
        switch (pendingAction) {
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                settings.requestOverlayPermission(context, this);
                break;
            case R.string.autostart_title:
                // Launches only the first autostart intent that resolves to an activity, records
                // the chinesePermission and pref_perm_autostart flags, then leaves the loop; if
                // none resolve, nothing is saved.
                for (Intent intent : settings.autostartIntents) {
                    if (context.getPackageManager()
                            .resolveActivity(intent, MATCH_DEFAULT_ONLY)
                            != null) {
                        startActivity(intent);
                        if (preferences != null) {
                            preferences.edit()
                                    .putInt("chinesePermission", 1).apply();
                        }

                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("pref_perm_autostart", true)
                                .apply();

                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // locationClient is set only once location is held, so it may still be null here.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A slidePosition outside 0 to 5 would throw here, since all four arrays have six entries.
        view.setBackground(requireActivity().getDrawable(backgroundIds[slidePosition]));

        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView logo = view.findViewById(R.id.logoIcon);

        subTitle.setText(titleIds[slidePosition]);
        description.setText(descriptionIds[slidePosition]);
        logo.setImageResource(iconIds[slidePosition]);

        TextView allowButton = view.findViewById(R.id.allowButton);
        if (null != allowButton) {

            // The first slide is an introduction with nothing to request, so its button is hidden;
            // the finish slide turns the button into the never-ask option.
            if (titleIds[slidePosition] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if (titleIds[slidePosition] == R.string.finish_title) {
                allowButton.setText(getString(R.string.never_permission));
            }
        }

        if (allowButton != null) {
            allowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The branch is chosen by comparing the button's current text with
                    // never_permission, so only the finish slide, whose text was set above,
                    // reaches the dialog.
                    if (allowButton.getText().toString().equals(context.getText(
                            R.string.never_permission).toString())) {
                        // Confirm before never asking for permissions again
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context, R.style.popupRationaleStyle);

                        builder.setTitle(context.getString(R.string.are_you_sure));
                        builder.setMessage(context.getString(
                                R.string.never_permission_body));
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.exit_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // neverPermissions is written only when Yes is pressed; No
                                        // just dismisses the dialog.
                                        if (preferences != null) {
                                            preferences.edit()
                                                    .putBoolean(
                                                            "neverPermissions",
                                                            true)
                                                    .apply();
                                        }

                                        analytics.trackEvent(
                                                context, "Intro", "Click",
                                                "Never permissions");
                                    }
                                });

                        builder.setNegativeButton(context.getString(R.string.exit_no), null);
                        builder.show();
                    } else {
                        performSlideAction(slidePosition);
                    }
                }
            });
        }

        // Tapping the icon goes straight to performSlideAction without the never-ask check; for
        // the first and last slides that switch hits default and does nothing.
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performSlideAction(slidePosition);
            }
        });
    }

    /**
     * Handles a direct tap by switching on the title id at the given position and starting the
     * matching request; positions 0 and 5 fall to default.
     */
    public void performSlideAction(int slidePosition) {

        handler.removeCallbacks(pendingRunnable);

        switch (titleIds[slidePosition]) {
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                // The boolean returned by requestOverlayPermission decides whether a Granted event
                // is tracked; any result later delivered to onActivityResult is checked there with
                // canDrawOverlays.
                if (settings.requestOverlayPermission(context, this)) {
                    analytics.trackEvent(
                            context, "Permission", "Overlay", "Granted");
                }
                break;
            case R.string.autostart_title:
                for (Intent intent : settings.autostartIntents) {
                    if (context.getPackageManager()
                            .resolveActivity(intent, MATCH_DEFAULT_ONLY)
                            != null) {
                        startActivity(intent);
                        if (preferences != null) {
                            preferences.edit()
                                    .putInt("chinesePermission", 1).apply();
                        }

                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("pref_perm_autostart", true)
                                .apply();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    // A requested permission was denied
    @Override
    public void onPermissionsDenied(
            int requestCode, @NonNull List<String> list) {
        // Codes 25 and 35 match those used in requestLocationPermission and
        // requestPhoneStatePermission; any other code is not tracked but still shows the toast.
        if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Denied");
        }
        Toast.makeText(context,
                String.valueOf(
                        getResources().getText(R.string.no_permission_alert)),
                LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings.canDrawOverlays exists only from API 23, so older devices skip the check; on
        // newer ones the toast shows for any request code while overlay drawing is still not
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {

                Toast.makeText(context,
                        String.valueOf(
                                getResources().getText(
                                        R.string.no_permission_alert)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLocationResult(@Nullable LocationResult result) {
        // A null result leaves the previous FrogsPrisoners.location in place.
        if (result != null) {
            FrogsPrisoners.location = result.getLastLocation();
        }
    }

    // A requested permission was granted
    @Override
    public void onPermissionsGranted(
            int requestCode, @NonNull List<String> list) {
        switch (requestCode) {
            case 25:
                // Now that location is held, this call starts LocationClient instead of asking
                // again.
                requestLocationPermission();
                analytics.trackEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.trackEvent(context, "Permission", "State", "Granted");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The context is cached once here; the click handlers and permission callbacks all use
        // this field.
        context = getContext();

        if (context != null) {
            preferences = settings.getPreferences(context);
        }

        // Reads the pending action at creation time, so it holds the value the application had
        // when this fragment was created, not when it becomes visible.
        pendingAction = ((FrogsPrisoners) requireActivity().getApplication()).getPendingPermission();

        // Read this slide's position from the arguments
        if (getArguments() != null) {
            slidePosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        // Handing the result to EasyPermissions is what routes it to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.things_destroy, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(pendingRunnable);
        // Clears both the local and the application-wide pending action so a fragment created
        // later does not replay it.
        pendingAction = 0;
        ((FrogsPrisoners) requireActivity().getApplication()).setPendingPermission(0);
    }

    // When the slide becomes visible, run the pending action and remember this slide's permission
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Position 0 never runs or records an action. Example: when the phone-state slide at
        // position 2 becomes visible with pendingAction equal to location_title, location is
        // requested first, then phone_state_title is stored for fragments created afterwards.
        if (isVisibleToUser && slidePosition > 0) {
            runPendingAction(pendingAction);
            switch (titleIds[slidePosition]) {
                case R.string.location_title:
                    ((FrogsPrisoners) requireActivity().getApplication()).setPendingPermission(
                            R.string.location_title);
                    break;
                case R.string.phone_state_title:
                    ((FrogsPrisoners) requireActivity().getApplication()).setPendingPermission(
                            R.string.phone_state_title);
                    break;
                case R.string.overlay_title:
                    ((FrogsPrisoners) requireActivity().getApplication()).setPendingPermission(
                            R.string.overlay_title);
                    break;
                case R.string.autostart_title:
                    ((FrogsPrisoners) requireActivity().getApplication()).setPendingPermission(
                            R.string.autostart_title);
                    break;
                default:
                    break;
            }
        }
    }

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionSlideFragment parent) {
            new WeakReference<>(parent);
        }
    }
}
