/*
 * Drives the settings screen under Robolectric and checks what each preference changes outside
 * that screen. It covers the default night mode and its stored number, the alarm behind the daily
 * verse and its stored time, and the text-to-speech language, voice, rate and pitch that the
 * reader then applies. It also covers the location permission request and the purchase screen.
 * Each test opens the screen through settings(), acts on preferences found by key, then reads back
 * shared preferences, the shadow AlarmManager, the shadow TextToSpeech or the next started intent.
 * The time-picker test forges Build.VERSION.SDK_INT and puts it back in a finally block.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts the host activity, then idles the main looper so pending work has run and the
     * fragment sits in the content container before it is looked up by that container id.
     */
    private static SettingsFragment settings() {
        WedlockFifty screen = start(WedlockFifty.class, new Intent());
        idle();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The shadow of this service records the alarms the settings set, which the tests peek at.
     */
    private static AlarmManager alarms() {
        return app().getSystemService(AlarmManager.class);
    }

    @Test
    public void nightModeFlipsAndIsStored() {
        SettingsFragment settings = settings();
        SwitchPreference night = settings.findPreference("pref_night_mode");
        // One click turns night mode on, expecting MODE_NIGHT_YES and a stored modType of 2; the
        // second click turns it off, expecting MODE_NIGHT_NO and modType 1.
        night.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("modType", 0));
        night.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, AppHelper.erighteousJerusalem.getPreferences(app()).getInt("modType", 0));
    }

    @Test
    public void theDailyVerseIsScheduledWeeklyOrNeverAndAtThePickedTime() {
        SettingsFragment settings = settings();
        ListPreference daily = settings.findPreference("pref_daily_verses");
        // Value "1" must leave a repeating alarm with a seven-day interval, and value "2" no alarm
        // at all, while verTime already reads "8:0" though no time was picked.
        daily.setValue("1");
        assertEquals(7 * AlarmManager.INTERVAL_DAY, shadowOf(alarms()).peekNextScheduledAlarm().interval);
        daily.setValue("2");
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertEquals("8:0", PreferenceManager.getDefaultSharedPreferences(app()).getString("verTime", ""));

        daily.setValue("0");
        // Value "0" with onTimeSet(null, 7, 5) must store "7:5", without zero padding, and a daily
        // alarm whose trigger falls at 07:05 in the default time zone read by
        // Calendar.getInstance.
        settings.onTimeSet(null, 7, 5);
        assertEquals("7:5", PreferenceManager.getDefaultSharedPreferences(app()).getString("verTime", ""));
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(java.util.Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms()).peekNextScheduledAlarm().interval);

        // API 21 to 23 pick the time with 12-hour spinners: 12 PM is noon.
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Forging level 23 makes the time preference open the spinner dialog; SDK_INT is a static
        // field, so the finally block restores the real value for the code that runs afterwards.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 23);
        try {
            settings.findPreference("btnDateFilter").performClick();
            android.app.Dialog spinners = ShadowDialog.getLatestDialog();
            ((Spinner) spinners.findViewById(R.id.hourSpinner)).setSelection(12);
            ((Spinner) spinners.findViewById(R.id.timeSpinner)).setSelection(1);
            // Hour position 12 with the second am/pm entry, and the minute spinner left untouched,
            // must save "12:05", with two-digit minutes unlike the "7:5" from onTimeSet.
            spinners.findViewById(R.id.promptSave).performClick();
            assertEquals("12:05", PreferenceManager.getDefaultSharedPreferences(app()).getString("verTime", ""));
            settings.findPreference("btnDateFilter").performClick();
            // Reopening the dialog must select PM again, so noon read back from "12:05" is not
            // shown as midnight.
            assertEquals("PM", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.timeSpinner)).getSelectedItem());
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void theAudioLanguageAndVoiceListsComeFromTheEngineAndTheReaderUsesThem() {
        // The engine reports US and France as available and one voice for each; the lists are
        // filled from these once init succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-abc-local", Locale.FRANCE, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, Collections.emptySet()));
        SettingsFragment settings = settings();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The settings screen made the latest engine instance, and its init listener is fired by
        // hand with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference language = settings.findPreference("pref_audio_lang");
        assertTrue(language.isEnabled());
        // The language entries must include fr_CA, a locale not registered above.
        assertTrue(java.util.Arrays.asList(language.getEntryValues()).contains("fr_CA"));
        ListPreference voices = settings.findPreference("pref_audio_voices");
        // Before a language is picked, only the US voice is listed; its name en-us-x-sfg-local is
        // shown as "en_US (Sfg Local)".
        assertArrayEquals(new CharSequence[]{"en_US (Sfg Local)"}, voices.getEntries());
        language.setValue("fr_CA");
        // A voice value holds the Voice constructor's arguments joined by semicolons: name,
        // locale, quality 400, latency 200, network flag and features.
        voices.setValue("fr-fr-x-abc-local;fr_FR;400;200;false;[]");
        ((SeekBarPreference) settings.findPreference("pref_audio_speed")).setValue(15);
        ((SeekBarPreference) settings.findPreference("pref_audio_voice")).setValue(12);

        // A reader on book 19, chapter 23 makes a new engine; after its init it must use the
        // stored voice and the fr_CA language, and turn speed 15 and pitch 12 into engine params
        // 150 and 120, ten times the seek bar values.
        reader(19, 23, "Psalms");
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("fr-fr-x-abc-local", shadowOf(speech).getCurrentVoice().getName());
        assertEquals(Locale.CANADA_FRENCH, shadowOf(speech).getCurrentLanguage());
        // Rate and pitch are read from the engine's mParams bundle by reflection.
        android.os.Bundle engine = ReflectionHelpers.getField(speech, "mParams");
        assertEquals(150, engine.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, engine.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // An engine that failed to start has no voices, as the real one answers unbound.
        SettingsFragment failed = settings();
        // A second settings screen gets an engine whose getVoices returns null; onInit with ERROR
        // must then hide the voice preference.
        ReflectionHelpers.setField(failed, "mTts", new TextToSpeech(app(), status -> { }) {
            @Override
            public java.util.Set<Voice> getVoices() {
                return null;
            }
        });
        failed.onInit(TextToSpeech.ERROR);
        assertFalse(failed.findPreference("pref_audio_voices").isVisible());
    }

    @Test
    public void permissionSwitchesAskAndSubscribeOpensThePurchase() {
        SettingsFragment settings = settings();
        // The location switch must request coarse location and nothing else.
        settings.findPreference("pref_perm_location").performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(settings.requireActivity()).getLastRequestedPermission().requestedPermissions);
        // A denial reported with request code 25 must leave the switch unchecked.
        settings.onPermissionsDenied(25, Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertFalse(((SwitchPreference) settings.findPreference("pref_perm_location")).isChecked());

        settings.findPreference("pref_subscribe").performClick();
        // The subscribe preference must start JeremiahsDaughters, read from the next started
        // intent.
        assertEquals(JeremiahsDaughters.class.getName(), next(settings.requireActivity()).getComponent().getClassName());
    }
}
