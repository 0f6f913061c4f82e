package jewish.bible.complete;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * What the screens share: preferences, share texts, installed apps, sizes, messages, opening a
 * chapter, the daily verse alarm, ads, permissions and the home-screen shortcut.
 */
public enum AppHelper {
    erighteousJerusalem;

    /** The version of the home-screen shortcut; a stored older one is offered again. */
    private static final int SHORTCUT_VERSION = 1;
    private static final int[] BACKGROUNDS = {R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3};
    private static final int OVERLAY_REQUEST = 45;

    /** Screens some phone makers use to let an app start by itself; the first that resolves is used. */
    public final Intent[] autostartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"))
    };

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The row at a list position: the one on screen, or a freshly bound one when it is not shown. */
    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        int last = first + list.getChildCount() - 1;
        if (position < first || position > last) {
            return list.getAdapter().getView(position, null, list);
        }
        return list.getChildAt(position - first);
    }

    /** The digits of a text: "3:" gives "3". */
    public String extractNumber(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /** The text with every occurrence of part drawn in color. */
    public Spannable colorText(String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(part, start + part.length());
        }
        return spannable;
    }

    /**
     * A verse to share. "FB" is the quote of a Facebook link (the store link travels apart), "WA"
     * uses WhatsApp's bold and italics, and any other target gets plain text with the app's title
     * and store link.
     */
    public String buildShareText(Context context, String target, String book, String chapter,
                                 String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        String plain = Html.fromHtml(text).toString().trim();
        String footer = "\n\n" + context.getString(R.string.title)
                + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        switch (target) {
            case "FB":
                return "\u271d " + reference + "\n\n\"" + plain + "\"";
            case "WA":
                return "\u271d *" + reference + "*\n\n_\"" + plain + "\"_" + footer;
            default:
                return "\u271d " + reference + "\n\n\"" + plain + "\"" + footer;
        }
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** Facebook's ads are served through its app. */
    public boolean isFacebookAdsEnabled(Context context) {
        return isFacebookInstalled(context);
    }

    public boolean isVolumeMuted(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /** Ads show until the ads are bought or the banner is switched off. */
    public boolean canShowAds(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return !prefs.getBoolean("isPurchased", false) && !prefs.getBoolean("noBanner", false);
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 1 Facebook native first, 2 AdMob first, 3 the web banner, 0 no ad footer. */
    public int getAdNetwork(Context context) {
        return getPreferences(context).getInt("adNetwork", 1);
    }

    /** 1 AdMob native, anything else the AdMob banner. */
    public int getAdmobFormat(Context context) {
        return getPreferences(context).getInt("admobFormat", 1);
    }

    /** The next background for the verse image in turn, so that each call gives another picture. */
    public int getBackgroundId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int backgroundId = (preferences.getInt("backgroundId", -1) + 1) % BACKGROUNDS.length;
        preferences.edit().putInt("backgroundId", backgroundId).apply();
        return backgroundId;
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        return ContextCompat.getDrawable(context, BACKGROUNDS[Math.abs(backgroundId) % BACKGROUNDS.length]);
    }

    public Bitmap getBitmapFromView(View view) {
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1080;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image as a JPEG in the app's cache and returns a Uri that other apps may read, or
     * null when it could not be written.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean isImgStored, String reference,
                              String verseText, String fileName, String folder, boolean overwrite) {
        File dir = new File(context.getCacheDir(), "shared");
        File file = new File(dir, fileName + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        if (overwrite || !file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return null;
            }
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Longer verses get smaller text, never under the given size: 2 sp less for each 40 characters. */
    public float getFitTextSize(int textSize, String text) {
        return Math.max(textSize, textSize * 2 - 2 * (text.length() / 40));
    }

    /**
     * The verse of the day: chapter count, text, book id, book name, verse, chapter, day of the
     * year and background, in that order; empty when there is no verse.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> day = new ArrayList<>();
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        BibleDatabase db = new BibleDatabase(context);
        db.open();
        ArrayList<String> verse = db.getVerse(dayOfYear);
        if (verse.size() > 0) {
            int bookId = Integer.parseInt(verse.get(1));
            day.add(String.valueOf(db.getChapterCount(bookId)));
            day.add(verse.get(4));
            day.add(verse.get(1));
            day.add(verse.get(3));
            day.add(verse.get(0));
            day.add(verse.get(2));
            day.add(String.valueOf(dayOfYear));
            day.add(String.valueOf(dayOfYear % BACKGROUNDS.length));
        }
        db.close();
        return day;
    }

    public String getDefaultVerseTime() {
        return "8:00";
    }

    public void registerStart(Context context, Analytics analytics, String source) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putInt("startCount", prefs.getInt("startCount", 0) + 1).apply();
        analytics.trackEvent(context, "Start", "Open", source);
        if ("tool".equals(source)) startToolbar(context);
    }

    /** Asks for a rating in the store. */
    public void showPromotion(final Analytics analytics, final Context context, Activity activity) {
        analytics.trackEvent(context, "Promotion", "Show", "Rate");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_rateus)
                .setMessage(R.string.promotion)
                .setPositiveButton(R.string.exit_yes, (dialog, which) -> {
                    analytics.trackEvent(context, "Promotion", "Click", "Rate");
                    rateApp(context);
                })
                .setNegativeButton(R.string.exit_no, null)
                .show();
    }

    public void rateApp(Context context) {
        if (!openUrl(context, "market://details?id=" + context.getPackageName())) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /** "str" the store and "vid" the videos: shown when the app has an address for them. */
    public boolean isFeatureEnabled(Context context, String feature) {
        return !featureUrl(context, feature).isEmpty();
    }

    public void openFeature(Context context, String feature) {
        if (isFeatureEnabled(context, feature)) {
            openUrl(context, featureUrl(context, feature));
        }
    }

    private String featureUrl(Context context, String feature) {
        return context.getString("str".equals(feature) ? R.string.store_url : R.string.video_url);
    }

    public boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public InterstitialAd loadInterstitial(Context context) {
        InterstitialAd ad = new InterstitialAd(context, context.getString(R.string.fb_interstitial));
        ad.loadAd();
        return ad;
    }

    /**
     * Uses one of the exits that may show an ad, then shows the ad; the app closes when the ad is
     * dismissed or none could be had.
     */
    public void showExitAd(int exitsLeft, final Context context) {
        getPreferences(context).edit().putInt("exits", exitsLeft - 1).apply();
        final Activity activity = (Activity) context;
        final InterstitialAd ad = new InterstitialAd(context, context.getString(R.string.fb_interstitial));
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad shown) {
            }

            @Override
            public void onInterstitialDismissed(Ad shown) {
                close();
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                close();
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                if (!ad.show()) {
                    close();
                }
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad logged) {
            }

            private void close() {
                ad.destroy();
                setAppActive(context.getApplicationContext(), false);
                activity.finishAffinity();
            }
        });
        ad.loadAd();
    }

    public void setAppActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("appActive", active).apply();
    }

    public void setActivityActive(boolean active, Activity activity) {
        getPreferences(activity).edit().putBoolean("active" + activity.getClass().getSimpleName(), active).apply();
    }

    /** True once the user has left the app from the exit dialog, until it is started again. */
    public boolean shouldFinish(Activity activity) {
        return !getPreferences(activity).getBoolean("appActive", true);
    }

    public boolean canAddShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public void addShortcut(Context context, Analytics analytics) {
        Intent start = new Intent(context, IntroActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_list))
                .setIntent(start)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
            analytics.trackEvent(context, "Shortcut", "Add", String.valueOf(SHORTCUT_VERSION));
        }
    }

    /** True when the app may already draw over other apps; otherwise the system screen is opened. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        try {
            fragment.startActivityForResult(intent, OVERLAY_REQUEST);
        } catch (ActivityNotFoundException ignored) {
        }
        return false;
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.no_permission))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** "abc 1 local" gives "Abc 1 Local". */
    public String formatLabel(String text) {
        StringBuilder label = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (label.length() > 0) label.append(' ');
            label.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return label.toString();
    }

    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void startToolbar(Context context) {
        if (isToolbarEnabled(context)) {
            context.startService(new Intent(context, ToolbarService.class));
        }
    }

    /** A book's name from its tag, such as "PSA", in the given language. */
    public String getBookName(String tag, String language) {
        BibleDatabase db = new BibleDatabase(FrogsPrisoners.getAppContext());
        db.open();
        String name = db.getBookName(tag);
        db.close();
        return convertText(name, language);
    }

    /** The bible's language; the app ships one translation, in English. */
    public String getLanguage(Context context) {
        return getPreferences(context).getString("language", "en");
    }

    /**
     * A text in the reading language. The shipped translation is already in it, so the text comes
     * back as it is.
     */
    public String convertText(String text, String language) {
        return text;
    }

    /** The app ships the system font only. */
    public void applyFont(Activity activity) {
    }

    public void animateView(View view, int duration) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        view.startAnimation(fade);
    }

    /** Fades a row's background between two colours. */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        if (view == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public void showSnackbar(Context context, View view, String message, String length) {
        Snackbar.make(view, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /** Opens a chapter in the reader at a verse; daily 1 highlights that verse. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                            int chapterCount, int daily) {
        context.startActivity(chapterIntent(context, bookName, chapter, bookId, verse, chapterCount, daily));
    }

    /** The reader's intent for a chapter at a verse, as openChapter starts it. */
    public Intent chapterIntent(Context context, String bookName, int chapter, int bookId, int verse,
                                int chapterCount, int daily) {
        Intent intent = new Intent(context, HarvestPlease.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        return intent;
    }

    public void setupWindow(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * Schedules the alarm of a receiver at "H:M" and stores that time under timeKey in the default
     * preferences. "day" repeats it daily and "week" weekly, from the next time the clock shows it;
     * "never" cancels it.
     */
    public void setAlarm(int alarmId, String time, Context context, String repeat, String receiver,
                         int type, String timeKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(timeKey, time).apply();
        Intent intent = new Intent().setComponent(new ComponentName(context, context.getPackageName() + "." + receiver));
        intent.putExtra("type", type);
        PendingIntent pending = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ("never".equals(repeat)) {
            alarms.cancel(pending);
            return;
        }
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        long interval = "week".equals(repeat) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }
}
