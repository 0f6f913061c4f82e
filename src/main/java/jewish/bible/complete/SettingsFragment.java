/*
 * Builds the app's settings screen from a preference resource picked by SDK level, hides entries
 * that the device or stored flags rule out, and reacts to each changed key in
 * onSharedPreferenceChanged. Turning on a permission switch starts a runtime request whose result
 * comes back through EasyPermissions to onPermissionsGranted or onPermissionsDenied. The overlay
 * switch instead comes back through onActivityResult. A TextToSpeech engine created in
 * onCreatePreferences calls onInit, which fills the audio language and voice lists. The daily
 * verse time is kept as an "hours:minutes" string under "verTime" and is rescheduled with
 * helper.setAlarm from either time dialog or from a change of the repeat setting. Two stores are
 * used: the default shared preferences behind the screen, and the one from helper.getPreferences
 * for flags such as "modType" and "state".
 */
package jewish.bible.complete;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements four callback interfaces so that preference changes, the time picker result, engine
 * start-up and permission results all return to this one object, which holds the preference
 * references they update.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Mirrors "modType" from the helper's store, 1 by default and 2 when night mode is on; the
     * change handler flips this field instead of reading the switch.
     */
    int nightMode;
    // Whether an autostart settings screen exists on this device
    private boolean autostartFound = false;
    /**
     * Set in onAttach, or from FrogsPrisoners.getAppContext() when onCreatePreferences finds it
     * null, and cleared again in onDetach.
     */
    private Context mContext;
    private Activity mActivity;
    private SwitchPreference mLocationPref;
    private SwitchPreference mStatePref;
    private SwitchPreference mOverlayPref;
    private ListPreference mDailyVersesPref;
    private ListPreference mAudioLangPref;
    private ListPreference mAudioVoicesPref;
    /**
     * Last verse time read from "verTime", in "hours:minutes" form; it is refreshed before each
     * use.
     */
    private String mVerseTime;
    /**
     * Created in onCreatePreferences; stopped and shut down in onPause, onDestroyView, onDestroy
     * and onDetach.
     */
    private TextToSpeech mTts;
    /**
     * Default shared preferences, holding the screen's own keys such as "pref_audio_lang" and the
     * permission switches.
     */
    private SharedPreferences mPrefs;
    private final AppHelper helper = AppHelper.erighteousJerusalem;
    private final Analytics analytics = Analytics.erighteousJerusalem;

    /**
     * True only on API 21 and 22. Together with the API 23 check in showVerseTimeDialog, this
     * selects the spinner-based time dialog.
     */
    private static boolean isLollipop() {
        return isSdkVersionBetween(21, 22);
    }

    /**
     * Runs from onInit once the engine has started. The language list gets every installed locale
     * the engine reports as exactly LANG_AVAILABLE. The voice list gets the engine's voices whose
     * locale starts with the chosen language code. Each list is filled and enabled only when it is
     * non-empty.
     */
    private void populateAudioPrefs() {

        List<LanguageEntry> langs = new ArrayList<>();
        for (Locale loc : Locale.getAvailableLocales()) {
            if (mTts != null && mTts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
                // Capitalizes only the first character of the locale's display name, so "français
                // (France)" becomes "Français (France)".
                String displayName = loc.getDisplayName().substring(0, 1).toUpperCase() + loc.getDisplayName().substring(1);
                langs.add(new LanguageEntry(loc.toString(), displayName));
            }
        }
        // Sorted by display name, so the language list reads alphabetically by what the user sees
        // rather than by locale code.
        Collections.sort(langs, LanguageEntry.BY_LABEL);

        CharSequence[] entries = new CharSequence[langs.size()];
        CharSequence[] entryValues = new CharSequence[langs.size()];

        for (int i = 0; i < entries.length; i++) {

            entries[i] = langs.get(i).label;
            entryValues[i] = langs.get(i).key;
        }

        // An empty list leaves the preference's resource entries and enabled state as they were.
        if (entries.length > 0) {
            mAudioLangPref.setEntries(entries);
            mAudioLangPref.setEntryValues(entryValues);
            mAudioLangPref.setEnabled(true);
        }

        // On first startup, store the default language
        if (mPrefs.getString("pref_audio_lang", null) == null) {
            // setValue also persists the value, so once it has run, later calls find a stored
            // language and skip this step.
            mAudioLangPref.setValue(getString(R.string.tts_lang));
        }

        // An engine that failed to start has no voice list, and the voice setting is hidden.
        if (mTts != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mTts.getVoices() != null) {

            List<LanguageEntry> voices = new ArrayList<>();
            for (android.speech.tts.Voice voice : mTts.getVoices()) {
                // Reads the stored language, which the default step above may just have written,
                // and keeps only the code before the first underscore: "en_US" becomes "en", so
                // voices for every "en" region match the prefix test below.
                String language = PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_audio_lang", getString(R.string.tts_lang));
                if (language.contains("_")) {
                    language = language.split("_")[0];
                }
                if (voice.getLocale().toString().startsWith(language)) {
                    String displayName = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                    // The entry's key holds the semicolon-joined descriptor and its label holds
                    // the bare voice name. The loop below shows a parsed form of the name and
                    // stores the descriptor as the value.
                    voices.add(new LanguageEntry(displayName, voice.getName()));
                }
            }
            // Sorted by raw voice name, so the list order follows the names as they were before
            // the rewrites below change them into labels.
            Collections.sort(voices, LanguageEntry.BY_LABEL);

            CharSequence[] entr = new CharSequence[voices.size()];
            CharSequence[] entryVals = new CharSequence[voices.size()];

            // Turn voice names into readable labels
            for (int i = 0; i < entr.length; i++) {
                // The three rewrites run in sequence on the same string, so a later test sees the
                // result of an earlier one.
                String lang = voices.get(i).label;
                // Example: "en-us#male_2-local" splits into "en-us" and "male_2-local". It becomes
                // "en_US (" plus formatLabel("male 2 local") plus ")".
                if (lang.contains("#")) {
                    String[] parts = lang.split("#");
                    String country = parts[1].replace("_", " ");
                    country = country.replace("-", " ");
                    String[] str = parts[0].split("-");
                    lang = str[0] + "_" + str[1].toUpperCase() + " (" + helper.formatLabel(country) + ")";
                }
                // Example: "en-us-x-abc-local" splits into "en-us" and "abc-local". It becomes
                // "en_US (" plus formatLabel("abc local") plus ")".
                if (lang.contains("-x-")) {
                    String[] parts = lang.split("-x-");
                    String[] str = parts[0].split("-");
                    String country = parts[1].replace("-", " ");
                    lang = str[0] + "_" + str[1].toUpperCase() + " (" + helper.formatLabel(country) + ")";
                }
                // Two parts, as in "en-us", give "en (" plus the formatted "us" plus ")". Three
                // parts, as in "en-us-abc", give "en_us (" plus the formatted "abc" plus ")". Any
                // other count leaves the text unchanged. This test also applies to an already
                // rewritten label if formatLabel left a hyphen in it.
                if (lang.contains("-")) {
                    String[] parts = lang.split("-");
                    if (parts.length == 2) {
                        String country = parts[1];
                        lang = parts[0] + " (" + helper.formatLabel(country) + ")";
                    } else if (parts.length == 3) {
                        String country = parts[2];
                        lang = parts[0] + "_" + parts[1] + " (" + helper.formatLabel(country) + ")";
                    }
                }
                entr[i] = lang;
                // The value saved for a voice is the semicolon descriptor, not the displayed
                // label.
                entryVals[i] = voices.get(i).key;
            }

            if (entr.length > 0) {
                mAudioVoicesPref.setEntries(entr);
                mAudioVoicesPref.setEntryValues(entryVals);
                mAudioVoicesPref.setEnabled(true);
            }
        } else {
            mAudioVoicesPref.setVisible(false);
        }
    }

    /**
     * Inclusive at both ends, so isSdkVersionBetween(21, 22) is true for 21 and 22 only.
     */
    private static boolean isSdkVersionBetween(int minVersion, int maxVersion) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= minVersion && currentVersion <= maxVersion;
    }

    /**
     * Opens an editor for the daily verse time. On API 21 to 23 it builds a custom dialog with
     * 12-hour spinners. Otherwise it shows the platform TimePickerDialog in 24-hour mode, whose
     * result arrives in onTimeSet.
     */
    private void showVerseTimeDialog() {

        mVerseTime = PreferenceManager.getDefaultSharedPreferences(mContext).getString("verTime", helper.getDefaultVerseTime());
        // A stored "0:00" is treated as unset and replaced with the helper's default, so midnight
        // is never offered as the starting value.
        if (mVerseTime.equals("0:00")) {
            mVerseTime = helper.getDefaultVerseTime();
        }

        // Expects hours before the colon and minutes after. Both are parsed as integers, so a
        // padded "07" reads as 7.
        String[] time = mVerseTime.split(":");
        int minutes = Integer.parseInt(time[1]);
        int hours = Integer.parseInt(time[0]);
        String zone = "AM";
        String min;
        String hour;
        ArrayList<String> arrays_min;
        ArrayList<String> arrays_hour;
        ArrayAdapter<String> adapter_min;
        ArrayAdapter<String> adapter_hour;
        LinearLayout layout;
        Spinner HourSpinner;
        Spinner MinuteSpinner;
        Spinner TimeSpinner;

        if (isLollipop() || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {

            // Converts the stored 24-hour value for the 12-hour spinners, e.g. "18:05" shows as
            // "06", "05", "PM" and "12:00" as "12", "00", "PM". Hours under 12 stay AM unchanged.
            if (hours >= 12) {
                hours = hours > 12 ? hours - 12 : hours;
                zone = "PM";
            }
            if (hours < 10) {
                hour = "0" + hours;
            } else {
                hour = String.valueOf(hours);
            }
            if (minutes < 10) {
                min = "0" + minutes;
            } else {
                min = String.valueOf(minutes);
            }

            arrays_hour = new ArrayList<>();
            // Hour items run from "00" through "12", thirteen entries, so both a stored hour 0
            // ("00" AM) and noon ("12" PM) can be selected.
            for (int x = 0; x <= 12; x++) {
                String zeros = Integer.toString(x);
                if (x < 10) {
                    zeros = "0" + zeros;
                }
                arrays_hour.add(zeros);
            }
            adapter_hour = new ArrayAdapter<>(mContext, R.layout.spinner_item, arrays_hour);

            arrays_min = new ArrayList<>();
            // Minutes run from "00" to "59", padded the same way as the strings built above, so
            // getPosition finds an exact match.
            for (int x = 0; x <= 59; x++) {
                String zeros = Integer.toString(x);
                if (x < 10) {
                    zeros = "0" + zeros;
                }
                arrays_min.add(zeros);
            }
            adapter_min = new ArrayAdapter<>(mContext, R.layout.spinner_item, arrays_min);

            ArrayList<String> arrays_time = new ArrayList<>();
            arrays_time.add("AM");
            arrays_time.add("PM");
            ArrayAdapter<String> adapter_time = new ArrayAdapter<>(mContext, R.layout.spinner_item, arrays_time);

            // Cancelable, so both the cancel button and a back press close the dialog without
            // saving.
            final Dialog dialog = new Dialog(mContext, R.style.popupRationaleStyle);
            dialog.setCancelable(true);
            layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.time_dialog, null);

            HourSpinner = layout.findViewById(R.id.hourSpinner);
            HourSpinner.setAdapter(adapter_hour);
            MinuteSpinner = layout.findViewById(R.id.minuteSpinner);
            MinuteSpinner.setAdapter(adapter_min);
            TimeSpinner = layout.findViewById(R.id.timeSpinner);
            TimeSpinner.setAdapter(adapter_time);

            int sPosition1 = adapter_hour.getPosition(hour);
            int sPosition2 = adapter_min.getPosition(min);
            int sPosition3 = adapter_time.getPosition(zone);
            HourSpinner.setSelection(sPosition1);
            MinuteSpinner.setSelection(sPosition2);
            TimeSpinner.setSelection(sPosition3);
            final Button cancelButton = layout.findViewById(R.id.promptCancel);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button save = layout.findViewById(R.id.promptSave);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving counts "12" as 0 and adds 12 for PM, so "06" PM is stored as hour 18
                    // and "12" PM as 12. Minutes keep the spinner's padded text, as in "18:05".
                    int hours = Integer.parseInt(HourSpinner.getSelectedItem().toString()) % 12;
                    if (TimeSpinner.getSelectedItem().toString().equals("PM")) {
                        hours = hours + 12;
                    }
                    // Only "0" (daily) and "1" (weekly) schedule an alarm; with any other value,
                    // the save button just closes the dialog.
                    if (mDailyVersesPref.getValue().equals("0")) {
                        helper.setAlarm(1, hours + ":" + MinuteSpinner.getSelectedItem().toString(), mContext, "day", "GentilesStraight", 1, "verTime");
                    } else if (mDailyVersesPref.getValue().equals("1")) {
                        helper.setAlarm(1, hours + ":" + MinuteSpinner.getSelectedItem().toString(), mContext, "week", "GentilesStraight", 1, "verTime");
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);

            // getWindow can return null, so the full-width layout is applied only when a window
            // exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            dialog.show();

        } else {

            // Theme 0 selects the default theme and true selects 24-hour mode; the picker starts
            // at the stored hours and minutes.
            new TimePickerDialog(getActivity(), 0, this, hours, minutes, true).show();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so that no change callbacks reach the fragment while it is paused. The
        // engine is also shut down here, and onResume does not create a new one.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on the screen's own preference store; onCreatePreferences separately registers
        // on the default store.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Loads the resource and reads flags from the helper's store to decide which entries to hide.
     * It then checks for an autostart screen, clears the verse notification, starts the speech
     * engine and attaches the click listeners.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The two branches below look up the same toggle keys as SwitchPreference or as
        // CheckBoxPreference, to match the resource loaded here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            addPreferencesFromResource(R.xml.pref);
        } else {
            addPreferencesFromResource(R.xml.pref_low);
        }

        // onAttach normally sets mContext first; the application context is only a fallback.
        if (mContext == null) {
            mContext = FrogsPrisoners.getAppContext();
        }

        SharedPreferences settings = helper.getPreferences(mContext);
        nightMode = settings.getInt("modType", 1);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The defaults come from string resources parsed as integers; a 0 for "state" or "find"
        // hides the related entries below.
        int stateOn = settings.getInt("state", Integer.parseInt(mContext.getString(R.string.state)));
        int locationOn = settings.getInt("find", Integer.parseInt(mContext.getString(R.string.find)));
        mLocationPref = findPreference("pref_perm_location");
        mStatePref = findPreference("pref_perm_state");
        mOverlayPref = findPreference("pref_perm_overlay");
        SwitchPreference mAutostart = findPreference("pref_perm_autostart");
        mDailyVersesPref = findPreference("pref_daily_verses");
        mAudioLangPref = findPreference("pref_audio_lang");
        mAudioVoicesPref = findPreference("pref_audio_voices");

        if (Build.VERSION.SDK_INT >= 21) {
            SwitchPreference mToolbar = findPreference("pref_toolbar");
            SwitchPreference mCaller = findPreference("pref_caller");
            SwitchPreference mNightMode = findPreference("pref_night_mode");
            if (mToolbar != null) {
                int toolbar = settings.getInt("toolbar", Integer.parseInt(mContext.getString(jewish.bible.complete.R.string.toolbar_notification)));
                // A stored "toolbar" of 0 hides the toolbar switch.
                if (toolbar == 0) {
                    mToolbar.setVisible(false);
                }
            }

            // With "state" at 0, the caller switch and the two permission switches that depend on
            // it are hidden.
            if (stateOn == 0) {
                if (mCaller != null) {
                    mCaller.setVisible(false);
                }
                if (mStatePref != null) {
                    mStatePref.setVisible(false);
                }
                if (mOverlayPref != null) {
                    mOverlayPref.setVisible(false);
                }
            }

            // Only the value 2 checks the switch; for any other value the switch keeps whatever
            // state the resource gives it.
            if (nightMode == 2) {
                if (mNightMode != null) {
                    mNightMode.setChecked(true);
                }
            }

        } else {

            // Same rules as the branch above, applied to the older resource's checkbox types.
            CheckBoxPreference mToolbar = findPreference("pref_toolbar");
            CheckBoxPreference mCaller = findPreference("pref_caller");
            CheckBoxPreference mNightMode = findPreference("pref_night_mode");
            if (mToolbar != null) {
                int toolbar = settings.getInt("toolbar", Integer.parseInt(mContext.getString(jewish.bible.complete.R.string.toolbar_notification)));
                if (toolbar == 0) {
                    mToolbar.setVisible(false);
                }
            }

            if (stateOn == 0) {
                if (mCaller != null) {
                    mCaller.setVisible(false);
                }
                if (mStatePref != null) {
                    mStatePref.setVisible(false);
                }
                if (mOverlayPref != null) {
                    mOverlayPref.setVisible(false);
                }
            }

            if (nightMode == 2) {
                if (mNightMode != null) {
                    mNightMode.setChecked(true);
                }
            }
        }

        // Runtime permissions arrive with API 23, so below it the whole permission category and
        // its switches are hidden.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (mLocationPref != null) {
                mLocationPref.setVisible(false);
            }
            if (mStatePref != null) {
                mStatePref.setVisible(false);
            }
            if (mOverlayPref != null) {
                mOverlayPref.setVisible(false);
            }
            if (mAutostart != null) {
                mAutostart.setVisible(false);
            }
            PreferenceCategory mPerm = findPreference("pref_permissions");
            if (mPerm != null) {
                mPerm.setVisible(false);
            }
        } else {
            // On API 23 and above, the location switch is hidden when "find" is 0.
            if (locationOn == 0) {
                mLocationPref.setVisible(false);
            }
        }

        // Look for an autostart settings screen
        for (final Intent intent : helper.autostartIntents) {
            // MATCH_DEFAULT_ONLY counts only activities that accept the default category; the
            // first intent that resolves is enough.
            final ResolveInfo res = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (res != null) {
                autostartFound = true;
                break;
            }
        }

        if (mAutostart != null) {
            if (autostartFound) {
                mAutostart.setVisible(true);
            } else {
                mAutostart.setVisible(false);
            }
        }

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Opening the settings screen removes any notification posted under
            // GentilesStraight.NOTIFICATION_ID.
            manager.cancel(GentilesStraight.NOTIFICATION_ID);
        }

        // Uses the named engine package. Start-up is asynchronous and ends in onInit, which fills
        // the audio lists.
        mTts = new TextToSpeech(FrogsPrisoners.getAppContext(), this, "com.google.android.tts");
        analytics.logScreen(mActivity, "Settings");

        // Add listeners
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);

        Preference mSetVerseTime = findPreference("btnDateFilter");
        if (mSetVerseTime != null) {
            mSetVerseTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showVerseTimeDialog();
                    // Returning false leaves the click unconsumed, so default handling still runs
                    // after the dialog opens.
                    return false;
                }
            });
        }

        Preference subscribe = findPreference("pref_subscribe");
        if (subscribe != null) {
            subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.trackEvent(mContext, "Preferences", "Button", "Subscribe");
                    Intent myIntent = new Intent(mActivity, JeremiahsDaughters.class);
                    startActivity(myIntent);
                    // Returns true to mark the click as handled.
                    return true;
                }
            });
        }

    }

    /**
     * Reached through EasyPermissions after onRequestPermissionsResult forwards the result. 25 and
     * 35 are the request codes that onSharedPreferenceChanged uses for location and phone state.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.trackEvent(mContext, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.trackEvent(mContext, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial, both the stored switch value and the switch itself go back to false. The
        // toast is shown for any request code.
        switch (requestCode) {
            case 25:
                analytics.trackEvent(mContext, "Permission", "Location", "Denied");
                mPrefs.edit().putBoolean("pref_perm_location", false).apply();
                mLocationPref.setChecked(false);
                break;
            case 35:
                analytics.trackEvent(mContext, "Permission", "State", "Denied");
                mPrefs.edit().putBoolean("pref_perm_state", false).apply();
                mStatePref.setChecked(false);
                break;
        }
        Toast.makeText(mContext, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    /**
     * Any returned activity is treated as the overlay settings screen. On API 23 and above, a
     * missing overlay grant resets the overlay switch and shows a toast, whatever the request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mContext.getApplicationContext())) {
                mPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
                mOverlayPref.setChecked(false);
                Toast.makeText(mContext, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * The status is not checked. populateAudioPrefs skips empty lists and hides the voice setting
     * when the engine gives no voice list.
     */
    @Override
    public void onInit(int status) {
        populateAudioPrefs();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int value;
        // This is the helper's store, separate from sharedPreferences; "chinesePermission" and
        // "modType" are written here.
        SharedPreferences prefs = helper.getPreferences(FrogsPrisoners.getAppContext());
        if (key.equals("pref_perm_location")) {
            // Turning the switch on requests the permission only if it is not yet granted. Turning
            // it off cannot revoke the permission, so only a toast is shown.
            if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(helper.buildPermissionRequest(mContext, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(mContext, String.valueOf(getResources().getText(jewish.bible.complete.R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }
        if (key.equals("pref_perm_state")) {
            if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(helper.buildPermissionRequest(mContext, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(mContext, String.valueOf(getResources().getText(jewish.bible.complete.R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }
        if (key.equals("pref_perm_overlay")) {
            if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                // The outcome comes back in onActivityResult, which resets the switch if the grant
                // is missing.
                helper.requestOverlayPermission(mContext, this);
            }
        }
        // Any toggle, on or off, opens the first autostart screen that resolves and stores 1 under
        // "chinesePermission".
        if (key.equals("pref_perm_autostart")) {
            for (final Intent intent : helper.autostartIntents) {
                final ResolveInfo res = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (res != null) {
                    startActivity(intent);
                    prefs.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            // Reads the enabled state through the helper, then stops or starts the toolbar service
            // to match.
            boolean mToolbar = helper.isToolbarEnabled(mContext);
            if (!mToolbar) {
                mContext.stopService(new Intent(mContext, ToolbarService.class));
            } else {
                helper.startToolbar(mContext);
            }
            analytics.trackEvent(mContext, "Preferences", "Toolbar", String.valueOf(mToolbar));
        }
        if (key.equals("pref_caller")) {
            // The state and overlay switches are shown only while the caller option is on.
            boolean State = sharedPreferences.getBoolean("pref_caller", true);
            if (mStatePref != null) {
                mStatePref.setVisible(State);
            }
            if (mOverlayPref != null) {
                mOverlayPref.setVisible(State);
            }
        }

        if (key.equals("pref_night_mode")) {

            // Flips between 2 and 1 based on the field rather than the switch's value; any other
            // value goes to 1. These numbers match AppCompatDelegate's MODE_NIGHT_YES and
            // MODE_NIGHT_NO.
            if (nightMode == 2) {
                AppCompatDelegate.setDefaultNightMode(1);
                nightMode = 1;
            } else if (nightMode == 1) {
                AppCompatDelegate.setDefaultNightMode(2);
                nightMode = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(1);
                nightMode = 1;
            }
            value = nightMode;
            // Persists the new mode under "modType", so onCreatePreferences can check the switch
            // the next time the screen opens.
            prefs.edit().putInt("modType", value).apply();
            analytics.trackEvent(FrogsPrisoners.getAppContext(), "Preferences", "Action", "NightMode");

        }

        if (key.equals("pref_audio_voices") && mAudioVoicesPref != null) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Writes the list's current value back under its own key, only on API 21 and
                // above.
                editor.putString("pref_audio_voices", mAudioVoicesPref.getValue());
                editor.apply();
            }
        }

        if (key.equals("pref_daily_verses") && mDailyVersesPref != null) {

            // Reads the same "verTime" string as the dialog, and again replaces "0:00" with the
            // default.
            mVerseTime = sharedPreferences.getString("verTime", helper.getDefaultVerseTime());
            if (mVerseTime.equals("0:00")) {
                mVerseTime = helper.getDefaultVerseTime();
            }

            String[] time = mVerseTime.split(":");
            int minutes = Integer.parseInt(time[1]);
            int hours = Integer.parseInt(time[0]);

            // "0" means daily, "1" weekly and "2" never. The parsed numbers are joined again
            // without padding, so "07:05" is passed as "7:5".
            switch (mDailyVersesPref.getValue()) {
                case "0":
                    helper.setAlarm(1, hours + ":" + minutes, mContext, "day", "GentilesStraight", 1, "verTime");
                    analytics.trackEvent(mContext, "Alarm", "Set", "day");
                    break;
                case "1":
                    helper.setAlarm(1, hours + ":" + minutes, mContext, "week", "GentilesStraight", 1, "verTime");
                    analytics.trackEvent(mContext, "Alarm", "Set", "week");
                    break;
                case "2":
                    analytics.trackEvent(mContext, "Alarm", "Set", "never");
                    helper.setAlarm(1, hours + ":" + minutes, mContext, "never", "GentilesStraight", 1, "verTime");
                    break;
            }
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        if (mDailyVersesPref.getValue().equals("0")) {
            helper.setAlarm(1, hours + ":" + minutes, mContext, "day", "GentilesStraight", 1, "verTime");
        } else if (mDailyVersesPref.getValue().equals("1")) {
            helper.setAlarm(1, hours + ":" + minutes, mContext, "week", "GentilesStraight", 1, "verTime");
        }

    }

    @Override
    public void onDestroy() {
        // Each teardown callback shuts the engine down again if the reference is still set.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();

        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();

        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();

        }
        // Cleared after detaching; if onCreatePreferences later runs while this is null, it falls
        // back to the application context.
        mContext = null;
    }

    /**
     * Pairs a stored value with display text for the list preferences; the lists are sorted
     * through BY_LABEL.
     */
    static class LanguageEntry implements Comparable<LanguageEntry> {

        private String key;
        private String label;
        /**
         * Orders entries by label without regard to case; the toUpperCase calls do not change the
         * result of compareToIgnoreCase.
         */
        public static Comparator<LanguageEntry> BY_LABEL = new Comparator<LanguageEntry>() {

            @Override
            public int compare(LanguageEntry lhs, LanguageEntry rhs) {
                return lhs.getLabel().toUpperCase().compareToIgnoreCase(
                        rhs.getLabel().toUpperCase());
            }

        };

        LanguageEntry(String key, String label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public int compareTo(LanguageEntry another) {
            return 0;
        }

        public String getLabel() {
            return label;
        }
    }
}
