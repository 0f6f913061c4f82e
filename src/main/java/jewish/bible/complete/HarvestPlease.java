/*
 * Shows one chapter of verses in a list and lets the reader mark, favourite, annotate, copy,
 * share, hear and search them. onCreate reads the book, chapter and verse from the intent extras,
 * builds the list with a header and a VerseAdapter subclass, and starts loader 112, whose cursor
 * from WrittenMaster.CONTENT_URI reaches the adapter in onLoadFinished; mark and favourite edits
 * restart that loader to redraw the list. Moving to another chapter starts a new HarvestPlease
 * with fresh extras, while display toggles save a preference and recreate the activity. Speech
 * uses a TextToSpeech built in onResume and shut down by stopSpeech. Ads try Facebook and Admob
 * formats in a chain that shares the adAttempt counter, falling back to a web banner once it
 * passes 6.
 */
package jewish.bible.complete;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.SearchView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HarvestPlease extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Counts ad loads tried across the Facebook/Admob fallback chain, starting at 1. Each ad
     * loader proceeds only while it is 6 or less; once increments push it to 7, whichever loader
     * runs next shows the web banner instead.
     */
    private int adAttempt = 1;
    /**
     * searching is true while the search view is expanded or after a query is submitted, and it
     * blocks both speech methods. The three show flags are read from preferences in onCreate and
     * stay fixed until a toggle recreates the activity.
     */
    private boolean ttsReady, searching, showComments, showNotes, showNumbers;
    private String bookName, language, ttsLanguage, ttsVoices;
    /**
     * Speed and pitch multipliers for TextToSpeech, computed in onResume from tenths stored in the
     * default preferences.
     */
    private double speechRate, speechPitch;
    private SpeechProgressListener progressListener;
    private TextToSpeech tts;
    private Context context;
    private SharedPreferences prefs;
    private BibleDatabase bibleDatabase;
    private VerseAdapter verseAdapter;
    private ListView verseList;
    private RelativeLayout loadingLayout;
    /**
     * Boxed values taken from the intent extras; dailyFlag is 1 when the chapter was opened from
     * the daily verse notification. chapterNumber and chapterCount are compared with equals,
     * because == between two Integer objects compares identity, not value.
     */
    private Integer dailyFlag, verseNumber, bookId, bookIndex, chapterNumber, chapterCount;
    /**
     * bookTotal comes from the bookTotal preference and bounds forward navigation; fontSize 0
     * keeps the layout's own text sizes; imageBackground is forwarded with image shares.
     */
    private int bookTotal, fontSize, imageBackground;
    /**
     * Colours cached once in onCreate so the row renderer does not resolve resources for these on
     * every row.
     */
    private int whiteColor, blackColor, markColor, primaryColor, yellowColor;
    private LinearLayout topMenu, adContainer;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    private TextView titleView;
    /**
     * Created by showMarkDialog for each mark request and dismissed by coffspringGreat after an
     * action.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdContainer;
    private LinearLayout nativeAdLayout;
    private AdView bannerAdView;
    private UnifiedNativeAdView unifiedAdView;
    private MediaView adMediaView;
    private WebView bannerWebView;
    /**
     * Set to this activity in onCreate so anonymous listeners can pass it to
     * LoaderManager.getInstance.
     */
    private AppCompatActivity loaderOwner;
    /**
     * The dialogs are built with the activity at field initialisation and are given chapter data
     * only when shown.
     */
    private final FontSizeDialog fontSizeDialog = new FontSizeDialog(this);
    private final ChapterDialog chapterDialog = new ChapterDialog(this);
    private final NoteDialog noteDialog = new NoteDialog(this);
    private final Analytics analytics = Analytics.erighteousJerusalem;
    private final AppHelper helper = AppHelper.erighteousJerusalem;
    /**
     * Cursor columns bound by the adapter, paired by index with viewIds: _id goes to ver_id,
     * numero to ver_numero, texto to ver_texto, mark to ver_mark and bis to ver_bis. The row
     * renderer and both menus read these views back to learn which verse a row holds.
     */
    private final String[] columnNames = new String[]
            {"_id", "numero", "texto", "mark", "bis"};
    private final int[] viewIds = new int[]
            {R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};

    /**
     * Load Admob native ad
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Tries an Admob native ad while adAttempt is 6 or less, else shows the web banner. With
        // Admob off or no ad container, the attempt is counted and the Facebook native loader
        // runs, so the two networks alternate until the counter passes 6.
        if (adAttempt <= 6) {
            if ((FrogsPrisoners.admobEnabled) && (adContainer != null)) {
                // Format 1 means native; any other format goes straight to the Admob banner
                // without counting an attempt.
                if (helper.getAdmobFormat(context) == 1) {
                    AdLoader adLoader = new AdLoader.Builder(context.getApplicationContext(),
                            getString(R.string.admob_native))
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflated with no parent and added to the container only
                                    // after it is populated, so the template enters the layout
                                    // only with ad content in it.
                                    unifiedAdView = (UnifiedNativeAdView) getLayoutInflater()
                                            .inflate(R.layout.themselves_shortened, null);
                                    populateNativeAdView(unifiedNativeAd, unifiedAdView);
                                    adContainer.addView(unifiedAdView);
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    analytics.trackEvent(context, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.trackEvent(context, "Admob", "Native", "Closed");
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    // The view is removed and the count raised before
                                    // loadAdmobBanner runs, so the banner sees the new value: with
                                    // adAttempt at 6 here it becomes 7 and the banner call shows
                                    // the web banner.
                                    adContainer.removeView(unifiedAdView);
                                    analytics.trackEvent(context, "Admob", "Native", "Error: " + adError.toString());
                                    incrementAdAttempt();
                                    loadAdmobBanner();
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                                    .build())
                            .build();
                    // The location held in FrogsPrisoners.location, when present, is attached to
                    // the request; with none, the request goes without a location.
                    AdRequest.Builder builder = new AdRequest.Builder();
                    Location p = FrogsPrisoners.location;
                    if (p != null) builder.setLocation(p);
                    adLoader.loadAd(builder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                // Counting this hop keeps the chain finite when one or both networks are disabled:
                // each pass through a disabled branch adds one until the limit sends control to
                // the web banner.
                incrementAdAttempt();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void loadWebBanner() {
        // Runs only when helper.canShowAds allows it and the layout has an iframe_banner view;
        // otherwise nothing is shown.
        if (helper.canShowAds(this)) {
            bannerWebView = findViewById(R.id.iframe_banner);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 19) {
                    // chromium, enable hardware acceleration
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    // older android version, disable hardware acceleration
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= 21) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(bannerWebView, true);
                }

                // JavaScript, DOM storage, app cache and multiple windows are enabled for the page
                // loaded as the banner.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market URLs clicked inside the banner are handed to
                        // helper.openUrl and kept out of the WebView by returning true; a null URL
                        // or any other scheme returns false and loads inside the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            helper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The page address is the server_url string followed by "a/", the package name and
                // ".banner.html", so each app package loads its own banner page.
                String s = getResources().getString(R.string.server_url) + "a/"
                        + getPackageName() + ".banner.html";
                bannerWebView.loadUrl(s);
            }
        }

    }

    /**
     * Stop speech
     */
    private void stopSpeech() {
        // stop then shutdown releases the engine, and nulling the field lets the null checks
        // elsewhere see that no engine exists until onResume builds a new one. It runs on pause,
        // stop, back and destroy, so it often runs with tts already null and then does nothing.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // Only the reference is dropped; onResume attaches a fresh listener to the new engine.
        if (progressListener != null) {
            progressListener = null;
        }
    }

    /**
     * Populate AdmobNative Template
     *
     * @param nativeAd       : Native
     * @param adView:Layout
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {

        // Kept in adMediaView so onDestroy can clear its children.
        adMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(adMediaView);

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // When the ad has no icon, the first of its images, if there is one, fills the icon view;
        // with neither, the icon view keeps what the layout gave it.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> nativeAdImages = nativeAd.getImages();
            if (nativeAdImages.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAdImages.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE rather than GONE keeps the template's spacing when the body or call to action
        // is absent.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Register the native ad with the populated view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Increment add attempt
     */
    private void incrementAdAttempt() {
        // The only place adAttempt changes; every failed load and every disabled-network hop that
        // counts goes through here.
        adAttempt++;
    }

    /**
     * Load FacebookNativeAd
     */
    private void loadFacebookNativeAd() {
        // Same limit as the Admob loaders: above 6 the web banner is shown. The Facebook ad is
        // built only when both the helper and FrogsPrisoners enable Facebook ads and the layout
        // has an ad container; otherwise the attempt is counted and Admob native is tried.
        if (adAttempt <= 6) {
            if ((helper.isFacebookAdsEnabled(this)) && (FrogsPrisoners.facebookEnabled) && (adContainer != null)) {
                nativeBannerAd = new NativeBannerAd(context.getApplicationContext(),
                        getString(R.string.fb_native));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A load error removes any layout from an earlier load, counts the attempt
                        // and hands control to the Admob native loader.
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdLayout);
                        incrementAdAttempt();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // unregisterView clears an earlier view registration before the same ad
                        // object is bound to a newly inflated layout.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();

                            // Add the Ad view into the ad container.
                            nativeAdContainer = findViewById(R.id.native_banner_ad_container);
                            LayoutInflater inflater = LayoutInflater.from(HarvestPlease.this);

                            nativeAdContainer.setVisibility(View.VISIBLE);

                            // Inflate the Ad view.
                            nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.scoffing_away, nativeAdContainer, false);

                            if (nativeAdLayout != null && nativeAdContainer != null) {
                                nativeAdContainer.addView(nativeAdLayout);

                                // Create native UI using the ad metadata.
                                com.facebook.ads.MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                // Add the AdOptionsView
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The options icon is tied to the ad and the container and placed
                                // first in ad_choices_container after that container is cleared,
                                // so repeated loads do not stack icons.
                                AdOptionsView adOptionsView = new AdOptionsView(HarvestPlease.this, nativeBannerAd, nativeAdContainer);
                                adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context,
                                        R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the views to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Registers the icon, title, body and button as clickable; the
                                // icon view is also passed as the ad's icon view.
                                nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // A null ad is logged as an error and Admob native is tried without
                            // raising adAttempt.
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdLayout);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };
                // Loading is asynchronous; the listener above handles the result, including the
                // fallback on error.
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            } else {
                incrementAdAttempt();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }


    /**
     * Converts the display width from pixels to dp for an anchored adaptive banner: a
     * 1080-pixel-wide display at density 2.75 gives 392.7, and the int cast makes it 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Load AdView
     */
    private void loadAdmobBanner() {
        // Shows an Admob anchored banner while adAttempt is 6 or less, else the web banner. With
        // Admob off or no container it moves on to the Facebook native ad without counting an
        // attempt.
        if (adAttempt <= 6) {
            if ((FrogsPrisoners.admobEnabled) && (adContainer != null)) {

                // Created with the application context, added to adContainer before loading, and
                // kept in bannerAdView so onPause, onResume and onDestroy can reach it.
                bannerAdView = new AdView(context.getApplicationContext());

                bannerAdView.setAdSize(getAdSize());
                bannerAdView.setAdUnitId(getString(R.string.admob_banner));
                // Centres the banner when the adaptive size is narrower than the container.
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                Location p = FrogsPrisoners.location;
                if (p != null) builder.setLocation(p);
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd(builder.build());

                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    // On failure the banner is removed and the count raised before the Facebook
                    // loader runs, so that loader checks the new value.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adContainer.removeView(bannerAdView);
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        incrementAdAttempt();
                        loadFacebookNativeAd();

                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }
                });

            } else {
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }


    }

    /**
     * Toolbar up action goes back
     *
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves as back, so it also stops speech and plays the slide-right
        // transition.
        onBackPressed();
        return true;
    }

    /**
     * Enable or disable comments
     */
    public void toggleComments() {
        // Writes the inverse of the current flag: showComments true stores false, false stores
        // true. The icon tint set here only lasts until recreate, which reruns onCreate and tints
        // the icon from the new value.
        boolean comments = true;
        if (showComments) {
            comments = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // onCreate run by recreate already reads the new value.
        prefs.edit().putBoolean("showComments", comments).apply();
        //refresh verse list
        this.recreate();
    }

    /**
     * Text to speech Chapter
     */
    public void speakVerses(Cursor c) {
        if (analytics != null)
            analytics.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);

        //show snackbar
        if (helper.isVolumeMuted(context)) {
            // The muted-volume hint is shown even when speech then cannot start.
            helper.showSnackbar(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)),
                    "SHORT");
        }
        // Speaks only after onInit reported success and while no search is active; otherwise the
        // adapter's cursor could be a filtered search result rather than the chapter.
        if ((ttsReady) && (!searching)) {
            HashMap<String, String> speechParams = new HashMap<String, String>();
            speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            // A tap while speaking only stops speech and restores the primary icon tint.
            if ((tts != null) && (tts.isSpeaking())) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                // Queues the book and chapter title, a one-second pause, then each verse followed
                // by 800 ms of silence; QUEUE_ADD keeps them in order behind each other.
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // The do/while exits through the break after one pass, so the cursor is walked
                // once from its first row; a null, closed or empty cursor leaves only the title
                // and pause queued.
                do {
                    if ((c != null) && (!c.isClosed())) {
                        if (c.moveToFirst()) {
                            do {
                                String t = c.getString(c.getColumnIndex("texto"));
                                // Each verse carries the "id" utterance id;
                                // SpeechProgressListener.onDone tints the icon primary when an
                                // utterance finishes.
                                tts.speak(t, TextToSpeech.QUEUE_ADD, speechParams);
                                tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                            } while (c.moveToNext());
                        }
                    }
                    break;
                } while (true);
            }
        }
    }


    /**
     * Show menu for marks
     *
     * @param v        : verse
     * @param position : position of verse
     * @param color    : prior color of the verse
     */
    public void showMarkDialog(String v, int position, int color, String verseNumber, String verseText) {
        // Saves the chosen verse under five keys; coffspringGreat reads them back to know which
        // verse id, list row, prior colour, number and text the sheet's action applies to.
        SharedPreferences.Editor edit = prefs.edit();
        //Save verse action for animate color and bottom sheet bg
        edit.putString("ver_id_color", v);
        edit.putInt("ver_position_color", position);
        edit.putInt("ver_prior_color", color);
        edit.putString("ver_number", verseNumber);
        edit.putString("ver_text", verseText);
        edit.apply();
        View view;
        // Lollipop and later use one sheet layout, older versions another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view = getLayoutInflater().inflate(R.layout.hebron_flight, null);
        } else {
            view = getLayoutInflater().inflate(R.layout.produce_there, null);
        }
        //Create bottom sheet dialog
        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        // A new dialog is created on each call and kept in bottomSheet so coffspringGreat can
        // dismiss it.
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Enable or disable verse numbers
     */
    public void toggleNumbers() {
        // Same pattern as toggleComments, for the showNumbers key.
        boolean numbers = true;
        if (showNumbers) {
            numbers = false;
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNumbers", numbers).apply();
        //refresh verse list
        this.recreate();
    }

    /**
     * Navigate to next prev chapter
     *
     * @param action prev or next
     */
    public void navigateChapter(String action) {
        // Builds an intent for the neighbouring chapter, crossing book boundaries, saves it as
        // that book's last-read chapter and starts a new HarvestPlease. Any action other than
        // "prev" or "next" returns at once. Speech is stopped first so the old chapter is not read
        // after the switch.
        int anim;
        int backAnim;
        Intent i = null;
        String bN;
        int chapQuant;
        int book;
        switch (action) {
            case "prev":
                if ((tts != null) && (tts.isSpeaking())) tts.stop();
                // Chapter 1 steps back to the previous book's last chapter: from book 5 chapter 1
                // it opens book 4 at chapter getChapterCount(4). Book 1 chapter 1 gives book 0 and
                // returns.
                if (chapterNumber == 1) {
                    book = bookId - 1;
                    if (book == 0)
                        return;
                    bN = bibleDatabase.getBookName(book);
                    // The name is converted for the current language before it is used in the
                    // last-chapter key and as the new BookName extra.
                    bN = helper.convertText(bN, language);
                    chapQuant = bibleDatabase.getChapterCount(book);
                    //get last chap and save
                    SharedPreferences.Editor edit = prefs.edit();
                    // Stored as a string under "last" plus the book name, the same key shape
                    // onCreate writes for daily opens.
                    edit.putString("last" + bN, String.valueOf(chapQuant));
                    edit.apply();
                    i = new Intent(this, HarvestPlease.class);
                    i.putExtra("Book", book);
                    i.putExtra("Chap", chapQuant);
                    i.putExtra("ChapQuant", chapQuant);
                    i.putExtra("BookName", bN);
                } else {
                    // Inside a book: same book, chapter minus one, same chapter count; chapter 3
                    // of 10 opens chapter 2 with ChapQuant 10 and stores "2".
                    book = bookId;
                    //get last chap and save
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    edit.apply();
                    //init chapter
                    i = new Intent(this, HarvestPlease.class);
                    i.putExtra("Book", book);
                    i.putExtra("Chap", chapterNumber - 1);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                }
                anim = R.anim.slide_out_right;
                backAnim = R.anim.slide_in_left;
                break;
            case "next":
                if ((tts != null) && (tts.isSpeaking())) tts.stop();
                // At the last chapter the next book opens at chapter 1 with its own chapter count,
                // unless bookId + 1 exceeds bookTotal.
                if (chapterNumber.equals(chapterCount)) {
                    book = bookId + 1;
                    // With bookTotal 10, book 10 gives 11 and returns; with bookTotal 0, every
                    // move into the next book returns here.
                    if (book > bookTotal) return;

                    bN = bibleDatabase.getBookName(book);
                    bN = helper.convertText(bN, language);
                    chapQuant = bibleDatabase.getChapterCount(book);
                    //get last chap and save
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("last" + bN, String.valueOf(1));
                    edit.apply();
                    //init chapter
                    i = new Intent(this, HarvestPlease.class);
                    i.putExtra("Book", book);
                    i.putExtra("Chap", 1);
                    i.putExtra("ChapQuant", chapQuant);
                    i.putExtra("BookName", bN);
                } else {
                    // Inside a book: chapter plus one in the same book; chapter 3 opens chapter 4
                    // and stores "4" as last.
                    book = bookId;
                    //get last chap and save
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    edit.apply();
                    //init chapter
                    i = new Intent(this, HarvestPlease.class);
                    i.putExtra("Book", book);
                    i.putExtra("Chap", chapterNumber + 1);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                }
                anim = R.anim.slide_out_left;
                backAnim = R.anim.slide_in_right;
                break;
            default:
                return;
        }
        // When dailyFlag is non-zero this instance finishes so only the new chapter remains;
        // otherwise chapters stack and back returns to the previous one.
        if (i != null) {
            if (dailyFlag != 0) finish();
            startActivity(i);
        }
        // The first argument animates the entering screen and the second the leaving one: prev
        // slides in from the left and out to the right, next the opposite way.
        overridePendingTransition(backAnim, anim);
    }

    /**
     * Menu chooser color, share, favorites, copy
     *
     * @param view : View
     */
    public void coffspringGreat(View view) {
        // Reads the verse saved by showMarkDialog: id, number, text, list position and prior
        // background. The defaults ("1", "", 0, white) apply only when nothing was stored yet.
        String _idSave = prefs.getString("ver_id_color", "1");
        String nVerse = prefs.getString("ver_number", "1");
        String tVerse = prefs.getString("ver_text", "");
        int verId = prefs.getInt("ver_position_color", 0);
        int priorMark = prefs.getInt("ver_prior_color", whiteColor);

        // The on-screen row is found from the stored list position so the colour change can be
        // animated on it.
        View myView = helper.getViewByPosition(verId, verseList);
        String verseText = helper.buildShareText(context, "Other",
                bookName, String.valueOf(chapterNumber), nVerse, tVerse);

        // Ten mark colours; the chosen one is stored in the verse's mark column, which the row
        // renderer later paints as the row background.
        int gray_mark = getResources().getColor(R.color.ofallenWorthless);
        int blue_mark = getResources().getColor(R.color.dcarnallyWhich);
        int green_mark = getResources().getColor(R.color.nnicodemusDedication);
        int sky_mark = getResources().getColor(R.color.qlistenCommanded);
        int marine_mark = getResources().getColor(R.color.festablishedAuthority);
        int pink_mark = getResources().getColor(R.color.tenchantersLord);
        int yellow_mark = getResources().getColor(R.color.fplannedMountains);
        int orange_mark = getResources().getColor(R.color.kwhichRemember);
        int violete_mark = getResources().getColor(R.color.xhouseholdTurban);
        int brown_mark = getResources().getColor(R.color.tthousandMeshezabel);
        switch (view.getId()) {
            case R.id.gray:
                // setMark's result picks the direction: true fades from the prior colour to the
                // new mark and confirms with a snackbar; false fades from the mark back to the
                // prior colour. The other nine colour cases repeat this with their own colour.
                if (bibleDatabase.setMark(_idSave, gray_mark)) {
                    helper.animateBackground(context, myView, priorMark, gray_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, gray_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (bibleDatabase.setMark(_idSave, yellow_mark)) {
                    helper.animateBackground(context, myView, priorMark, yellow_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, yellow_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (bibleDatabase.setMark(_idSave, orange_mark)) {
                    helper.animateBackground(context, myView, priorMark, orange_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, orange_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.blue:
                if (bibleDatabase.setMark(_idSave, blue_mark)) {
                    helper.animateBackground(context, myView, priorMark, blue_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, blue_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (bibleDatabase.setMark(_idSave, marine_mark)) {
                    helper.animateBackground(context, myView, priorMark, marine_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, marine_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (bibleDatabase.setMark(_idSave, violete_mark)) {
                    helper.animateBackground(context, myView, priorMark, violete_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, violete_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (bibleDatabase.setMark(_idSave, pink_mark)) {
                    helper.animateBackground(context, myView, priorMark, pink_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, pink_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (bibleDatabase.setMark(_idSave, sky_mark)) {
                    helper.animateBackground(context, myView, priorMark, sky_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, sky_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (bibleDatabase.setMark(_idSave, brown_mark)) {
                    helper.animateBackground(context, myView, priorMark, brown_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, brown_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (bibleDatabase.setMark(_idSave, green_mark)) {
                    helper.animateBackground(context, myView, priorMark, green_mark, 300, dailyFlag);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, myView, green_mark, priorMark, 300, dailyFlag);
                }
                break;
            case R.id.btn_note:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Bottom menu", "Notes");
                // Verse ids are numeric, so the stored id string parses to the note's key; a
                // non-numeric value would throw.
                noteDialog.show(Integer.parseInt(_idSave));
                break;
            case R.id.btn_share:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                break;
            // The image-share screen receives the verse, book, chapter, count and background; the
            // action is set to the current time so each launch carries a distinct action string.
            case R.id.btn_img:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Share as img");
                Intent i = new Intent(context, RecompenseAfterward.class);
                i.putExtra("ChapQuant", chapterCount);
                i.putExtra("v_text", tVerse);
                i.putExtra("b_name", bookName);
                // parseInt throws on a non-numeric value, so the stored verse number must be
                // digits.
                i.putExtra("v_number", Integer.parseInt(nVerse));
                i.putExtra("c_number", chapterNumber);
                i.putExtra("b_id", bookId);
                i.putExtra("imgBg", imageBackground);
                i.putExtra("ref", "Verses");
                i.putExtra("from", "verse");
                i.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i);
                break;
            case R.id.btn_copy:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Copy");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    // Copies the raw verse text only, whereas the context menu's copy puts the
                    // built share text with its reference on the clipboard.
                    clipboard.setText(tVerse);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;

            case R.id.btn_favorites:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Bottom menu", "Favorites");

                // toggleFavorite's result tells which way it went: true means the verse is now a
                // favourite, false means it was removed.
                if (bibleDatabase.toggleFavorite(_idSave)) {
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                break;

        }
            //update verse list
            view.setSelected(true);
            // Runs after every case, including share and copy, so the list reloads from the
            // database and shows new marks and favourites; the sheet is then dismissed if one
            // exists.
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            if(bottomSheet != null) bottomSheet.dismiss();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loading overlay added in onCreate is hidden, not removed, when a cursor arrives;
        // later restarts leave it hidden.
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor hands the new cursor to the adapter without closing the old one; the loader
        // owns and closes the cursors it delivers.
        verseAdapter.swapCursor(cursor);
    }

    /**
     * Enable or disable notes
     */
    public void toggleNotes() {
        // Same pattern as toggleComments, for the showNotes key.
        boolean notas = true;
        if (showNotes) {
            notas = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNotes", notas).apply();
        //refresh verse list
        this.recreate();
    }

    /**
     * Speak one verse
     *
     * @param verse  : Text verse
     * @param number verse number
     */
    public void speakVerse(String verse, String number) {
        //show snackbar
        if (helper.isVolumeMuted(context)) {
            helper.showSnackbar(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)),
                    "SHORT");
        }
        // Queues the book, chapter and verse number, a one-second pause and the verse text; a tap
        // while speaking only stops speech.
        if ((ttsReady) && (!searching)) {
            HashMap<String, String> speechParams = new HashMap<>();
            speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if ((tts != null) && (tts.isSpeaking())) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                // The icon turns black while speaking, and SpeechProgressListener.onDone tints it
                // primary again when an utterance finishes.
                if (tts != null) {
                    tts.speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(verse, TextToSpeech.QUEUE_ADD, speechParams);
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
            }
        }
    }


    /**
     * onBackPress
     */
    @Override
    public void onBackPressed() {
        // The transition is set before super so leaving plays the slide animation, and speech
        // stops so the chapter is not read on after leaving.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopSpeech();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info points at the long-pressed row; its ver_id, ver_numero, ver_texto,
        // ver_mark and ver_bis views hold the values the adapter bound, which is how this handler
        // learns which verse was chosen.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int listPosition = info.position;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;

        TextView v_idView = relativeLayout.findViewById(R.id.ver_id);
        TextView v_numberView = relativeLayout.findViewById(R.id.ver_numero);
        TextView v_verseView = relativeLayout.findViewById(R.id.ver_texto);
        TextView v_markView = relativeLayout.findViewById(R.id.ver_mark);
        TextView v_bisView = relativeLayout.findViewById(R.id.ver_bis);

        String marked = String.valueOf(v_markView.getText()),
                _idSave = String.valueOf(v_idView.getText()),
                nVerse = String.valueOf(v_numberView.getText()),
                tVerse = String.valueOf(v_verseView.getText());

        // Three share texts are built up front, one per target style, though each case uses at
        // most one of them.
        String verseTextFb = helper.buildShareText(context, "FB",
                bookName, String.valueOf(chapterNumber), nVerse, tVerse);
        String verseText = helper.buildShareText(context, "Other",
                bookName, String.valueOf(chapterNumber), nVerse, tVerse);
        String verseTextWhats = helper.buildShareText(context, "WA",
                bookName, String.valueOf(chapterNumber), nVerse, tVerse);
        switch (item.getItemId()) {
            case R.id.listen:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Menu", "Listen");
                speakVerse(tVerse, nVerse);
                return true;
            case R.id.note:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Notes");
                noteDialog.show(Integer.parseInt(_idSave));
                return true;
            case R.id.whats:
                // The intent is sent only when the helper reports the app installed; if no
                // activity takes it, the exception is caught and nothing happens.
                if (helper.isWhatsAppInstalled(context)) {
                    Intent sendIntent;
                    try {
                        if (analytics != null)
                            analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, verseTextWhats);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {

                    }
                }
                return true;
            case R.id.face:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Facebook");
                // The Facebook share dialog gets the verse as its quote and the app's store page,
                // with referrer parameters, as its content URL.
                ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
                shareLinkContent.setQuote(verseTextFb);
                shareLinkContent.setContentUrl((Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())));
                ShareLinkContent shared = shareLinkContent.build();
                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(shared);
                return true;
            case R.id.share:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.share_as_img:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Share with img");
                Intent i = new Intent(context, RecompenseAfterward.class);
                i.putExtra("ChapQuant", chapterCount);
                i.putExtra("v_text", tVerse);
                i.putExtra("b_name", bookName);
                i.putExtra("v_number", Integer.parseInt(nVerse));
                i.putExtra("c_number", chapterNumber);
                i.putExtra("b_id", bookId);
                i.putExtra("imgBg", imageBackground);
                i.putExtra("ref", "Verses");
                i.putExtra("from", "verse");
                i.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(i);
                return true;
            case R.id.copy:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Copy");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    // Here the full share text, with its reference, goes to the clipboard.
                    clipboard.setText(verseText);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.fav:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Favorites");
                if (bibleDatabase.toggleFavorite(_idSave)) {
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                //refresh verse list
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;

            case R.id.mark:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Menu", "Mark");

                // The background is read as a ColorDrawable because the adapter sets every row's
                // background with setBackgroundColor.
                int priorMark = ((ColorDrawable) relativeLayout.getBackground()).getColor();
                // An unmarked verse ("0") opens the colour sheet; a marked one is cleared to 0 and
                // faded to white at once. Either way loader 112 restarts to redraw the list.
                if (marked.equals("0")) {
                    showMarkDialog(_idSave, listPosition, priorMark, nVerse, tVerse);
                } else {
                    bibleDatabase.setMark(_idSave, 0);
                    helper.animateBackground(context, relativeLayout, priorMark, whiteColor, 300, 0);
                    helper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                //refresh verse list
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Lifecycle onCreate
     *
     * @param savedInstanceState : Bundle
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zererah_relatives);
        context = this;
        loaderOwner = this;
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();


        //set Status Bar
        helper.setupWindow(context, getWindow());
        //Top menu
        topMenu = findViewById(R.id.menuTop);
        //Ads layout
        adContainer = findViewById(R.id.adLayout);
        //Set font type
        helper.applyFont(this);

        // The background id is forwarded with image shares.
        imageBackground = helper.getBackgroundId(context);

        //Configure toolbar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.little_nakedness, null);
            titleView = mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        //get vars
        prefs = helper.getPreferences(context);
        language = helper.getLanguage(context);
        // fontSize 0 keeps the XML sizes; a positive value sets sp sizes relative to it: at 16 the
        // header is 29, verse numbers 18, verse text 16, comments and notes 12 and headings 19.
        fontSize = prefs.getInt("fontSize", 0);
        // bookTotal bounds forward navigation and greys the next button at the last book's last
        // chapter.
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        int modType = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int shorcutInstalled = prefs.getInt("ShorcutInstalled", 0);

        //add shortcut to desktop
        FrogsPrisoners.visitCount++;
        // visitCount is held in FrogsPrisoners and incremented on every chapter screen; from the
        // second one on, a shortcut is added when the saved ShorcutInstalled value differs from
        // the helper's shortcut version and the helper allows it.
        if ((FrogsPrisoners.visitCount >= 2) && (shorcutInstalled != helper.getShortcutVersion(context)) && (helper.canAddShortcut(context))) {
            helper.addShortcut(context, analytics);
        }

        //Track in Analytics
        if (analytics != null) analytics.logScreen(this, "Verses");


        LinearLayout footer = findViewById(R.id.footer);
        LinearLayout adLayout = findViewById(R.id.contenido);

        //Add ads
        if ((helper.canShowAds(context)) && (!noBanner) && (!isPurchased)) {
            // Ads load only when the helper allows them and neither noBanner nor isPurchased is
            // set. The network id picks the first loader: 1 Facebook native, 2 Admob native, 3 web
            // banner; any other value loads nothing.
            int adId = helper.getAdNetwork(this);
            switch (adId) {
                case 1:
                    //Facebook
                    loadFacebookNativeAd();
                    break;
                case 2:
                    //Admob
                    loadAdmobNativeAd();
                    break;
                case 3:
                    //Web
                    loadWebBanner();
                    break;
                // Case 0 clears the ad container, hides the footer and removes the content padding
                // when a container exists, and still starts the Facebook loader.
                case 0:
                    //No ad footer
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        footer.setVisibility(View.GONE);
                        adLayout.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookNativeAd();
                    break;
            }

        }
        //if is purchased remove ads container
        if ((noBanner) || (isPurchased)) {
            // With noBanner or a purchase the footer and its padding go, whatever the network
            // setting.
            footer.setVisibility(View.GONE);
            adLayout.setPadding(0, 0, 0, 0);
        }

        //Get Colors
        whiteColor = getResources().getColor(R.color.colorWhite);
        blackColor = getResources().getColor(R.color.colorBlack);
        markColor = getResources().getColor(R.color.colorMark);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        yellowColor = getResources().getColor(R.color.colorYellow);

        //set dark mode
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);

        // All chapter setup below runs only when extras exist; any missing key reads as 0, or null
        // for BookName.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            // Ver is the verse to scroll to and highlight; 0 means none.
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");

            dailyFlag = extras.getInt("Daily");
            // A daily open saves this chapter as the book's last and the book as lastBook, then
            // cancels the daily notification by its id.
            if (dailyFlag == 1) {
                //get last chap and save
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last" + bookName, String.valueOf(chapterNumber));
                edit.putInt("lastBook", bookId);
                edit.apply();
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) mNotificationManager.cancel(GentilesStraight.NOTIFICATION_ID);
            }


            // Text filtering is turned on for the list; the FilterQueryProvider set below runs the
            // actual queries.
            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            //Create Loading screen
            loadingLayout = new RelativeLayout(this);
            // A white overlay holding a centred 100-by-100-pixel spinner covers the content until
            // onLoadFinished hides it; the same spinner is also set as the list's empty view.
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar loadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            loadingProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingProgressBar.setIndeterminate(true);
            verseList.setEmptyView(loadingProgressBar);

            RelativeLayout.LayoutParams prgLp = new RelativeLayout.LayoutParams(100, 100);
            prgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(loadingProgressBar, prgLp);
            ViewGroup list = findViewById(android.R.id.content);
            list.addView(loadingLayout);

            //init loader
            LoaderManager.getInstance(this).initLoader(112, null, this);

            //init database manager for marks, favorites, notes
            bibleDatabase = new BibleDatabase(this);
            // The database is opened here for marks, favourites, notes, headings and comments, and
            // closed in onDestroy.
            bibleDatabase.open();

            titleView.setText(bookName + " " + chapterNumber);

            // bookIndex, not bookId, keys the heading, comment and note lookups in getView.
            bookIndex = bibleDatabase.getBookIndex(bookId);

            //Set HeaderView
            LinearLayout myLayout = new LinearLayout(this);
            myLayout.setOrientation(LinearLayout.VERTICAL);
            //set the properties for your custom TextView
            TextView headerTextView = new TextView(this);
            headerTextView.setText(bookName + " " + chapterNumber);
            // The header is 13 sp above fontSize, or 34 sp when no size is set.
            if (fontSize > 0) {
                headerTextView.setTextSize(fontSize + 13);
            } else {
                headerTextView.setTextSize(34);
            }
            headerTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
            headerTextView.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15),
                    0, helper.dpToPx(context, 15));
            headerTextView.setGravity(Gravity.START);
            //Layout
            AbsListView.LayoutParams param = (AbsListView.LayoutParams) myLayout.getLayoutParams();
            if (param != null) {
                param.width = AbsListView.LayoutParams.MATCH_PARENT;
                param.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }
            myLayout.setPadding(0, helper.dpToPx(context, 10), 0, 0);
            myLayout.setLayoutParams(param);
            myLayout.addView(headerTextView);

            // Added as a non-selectable header at position 0, so verse rows start at position 1;
            // tapping its text opens the chapter dialog.
            verseList.addHeaderView(myLayout, null, false);
            headerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Abre Dialog capítulos
                    chapterDialog.show(bookId, chapterCount, bookName);

                }
            });


            // The subclass restyles each row after the base adapter fills the five mapped views,
            // reading those views back as strings.
            verseAdapter = new VerseAdapter(this,
                    R.layout.commanded_everyone,
                    null,
                    columnNames,
                    viewIds,
                    0) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    //Verse views
                    View row = super.getView(position, convertView, parent);

                    TextView tNumber = row.findViewById(R.id.ver_id);
                    TextView tText = row.findViewById(R.id.ver_texto);
                    TextView vNumero = row.findViewById(R.id.ver_numero);
                    TextView markText = row.findViewById(R.id.ver_mark);
                    TextView bisText = row.findViewById(R.id.ver_bis);
                    TextView comText = row.findViewById(R.id.ver_com);
                    TextView not = row.findViewById(R.id.ver_nota);
                    TextView head = row.findViewById(R.id.ver_head);
                    ImageView ver_menu = row.findViewById(R.id.ver_menu);
                    ImageView shareFb = row.findViewById(R.id.share_fb);

                    // Verse text may contain HTML markup, which Html.fromHtml renders.
                    String verText = String.valueOf(tText.getText());
                    tText.setText(Html.fromHtml(verText));
                    ver_menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    shareFb.setColorFilter(getResources().getColor(R.color.colorFB));

                    String marca = String.valueOf(markText.getText());
                    String letra = String.valueOf(bisText.getText());
                    // The number and id columns must hold integers; parseInt throws on anything
                    // else.
                    int verseNum = Integer.parseInt(vNumero.getText().toString());
                    int _id = Integer.parseInt(tNumber.getText().toString());

                    // Built per row and captured by the share button's listener below.
                    String verseTextFb = helper.buildShareText(context, "FB",
                            bookName, String.valueOf(chapterNumber), String.valueOf(verseNum),
                            verText);
                    //Show headers
                    String h = getResources().getString(R.string.headers);
                    // Each feature string resource is "1" to enable it: headings for headers,
                    // commentary for commentaries, notes for notary. Every branch sets the view's
                    // visibility because list rows are reused for other verses.
                    if (h.equals("1")) {
                        String headers = bibleDatabase.getHeader(bookIndex, chapterNumber, verseNum);
                        if(headers != null) {
                            head.setVisibility(View.VISIBLE);
                            head.setText(headers);
                            if (fontSize > 0)
                                head.setTextSize(fontSize + 3);
                        }else{
                            head.setVisibility(View.GONE);
                        }


                    } else {
                        head.setVisibility(View.GONE);
                    }

                    //Show comments
                    h = getResources().getString(R.string.commentaries);
                    if (h.equals("1")) {
                        // Links inside commentary are made clickable through
                        // VerseLinkMovementMethod.
                        comText.setMovementMethod(VerseLinkMovementMethod.getInstance());
                        String comments = bibleDatabase.getComment(bookIndex, chapterNumber, verseNum);
                        if ((comments != null) && (showComments)) {
                            comText.setVisibility(View.VISIBLE);
                            comText.setText(Html.fromHtml(comments));
                            if (fontSize > 0)
                                comText.setTextSize(fontSize - 4);
                        } else {
                            comText.setVisibility(View.GONE);
                        }
                    } else {
                        comText.setVisibility(View.GONE);
                    }

                    //Show notes
                    h = getResources().getString(R.string.notary);
                    if (h.equals("1")) {
                        String notes = bibleDatabase.getNote(bookIndex, chapterNumber, verseNum);
                        if ((notes != null) && (showNotes)) {
                            not.setVisibility(View.VISIBLE);
                            // Only the text before the first "|" is shown: "first|rest" displays
                            // "first".
                            not.setText(notes.split("\\|")[0]);
                            if (fontSize > 0)
                                not.setTextSize(fontSize - 4);
                        } else {
                            not.setVisibility(View.GONE);
                        }
                    } else {
                        not.setVisibility(View.GONE);
                    }

                    //Highlight the daily verse if opened from the daily notification
                    if ((dailyFlag == 1) && (verseNum == verseNumber) && (marca.equals("0"))) {
                        // The daily verse is highlighted only while unmarked; a marked daily verse
                        // falls to the else branch and shows its mark colour.
                        row.setBackgroundColor(primaryColor);
                        tText.setTextColor(whiteColor);
                        vNumero.setTextColor(yellowColor);
                        ver_menu.setColorFilter(yellowColor);
                        shareFb.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        row.setBackgroundColor(whiteColor);
                        tText.setTextColor(blackColor);
                        vNumero.setTextColor(primaryColor);
                        ver_menu.setColorFilter(primaryColor);
                        shareFb.setColorFilter(getResources().getColor(R.color.colorFB));
                        // The mark column holds "0" for none, "1" for the default markColor, or a
                        // stored colour int; "0" paints white, "1" paints colorMark, and any other
                        // value is painted as that colour.
                        int num = Integer.parseInt(marca);
                        if (num == 1) {
                            num = markColor;
                        }
                        row.setBackgroundColor((marca.equals("0") ? whiteColor : num));
                    }
                    //italic verses
                    if (letra.equals("1")) {
                        // bis "1" sets italic; every other value resets to normal, which reused
                        // rows need.
                        tText.setTypeface(null, Typeface.ITALIC);
                    } else {
                        tText.setTypeface(null, Typeface.NORMAL);
                    }
                    //Set fontsize
                    if (fontSize > 0) {
                        vNumero.setTextSize(fontSize + 2);
                        tText.setTextSize(fontSize);
                    }
                    // INVISIBLE keeps the number's space, so verse text stays aligned when numbers
                    // are hidden; the number stays, since sharing and listening read it.
                    if (!showNumbers) {
                        vNumero.setVisibility(View.INVISIBLE);
                    }
                    //Open dialog notas
                    not.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // _id is captured per row, so a tap on a note opens that verse's note.
                            noteDialog.show(_id);
                        }
                    });
                    ver_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The menu icon opens the list's context menu for this row.
                            openContextMenu(view);
                        }
                    });
                    shareFb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (analytics != null)
                                analytics.trackEvent(context, "Verse", "Menu", "Facebook");
                            ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
                            shareLinkContent.setQuote(verseTextFb);
                            shareLinkContent.setContentUrl((Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())));
                            ShareLinkContent shared = shareLinkContent.build();
                            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(HarvestPlease.this);
                            shareDialog.show(shared);
                        }
                    });
                    return row;

                }
            };

            verseList.setAdapter(verseAdapter);

            //scroll to verse if apply
            if (verseNumber != 0) {
                // setSelection is posted so it runs after the list has its adapter and layout;
                // because the header takes position 0, verse n sits at position n when verses are
                // numbered from 1 without gaps.
                verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(verseNumber);
                    }
                });
            }
            //Home
            ImageView init = findViewById(R.id.home);
            //Set actions
            init.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(HarvestPlease.this, HomeActivity.class);
                    startActivity(i);
                }
            });

            //Footer
            ImageView prevButton;
            prevButton = findViewById(R.id.prev);
            ImageView nextButton;
            nextButton = findViewById(R.id.next);

            //prev button matched
            prevButton.setColorFilter((bookId == 1) && (chapterNumber.equals(1))
                    ? getResources().getColor(R.color.colorGray)
                    : getResources().getColor(R.color.colorPrimary));
            // Prev greys at book 1 chapter 1 and next at the last book's last chapter; both
            // buttons still respond, and navigateChapter returns at those ends.
            nextButton.setColorFilter((bookId == bookTotal) && (chapterNumber.equals(chapterCount))
                    ? getResources().getColor(R.color.colorGray)
                    : getResources().getColor(R.color.colorPrimary));
            prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });
            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passes the adapter's current cursor; speakVerses declines while a search is
                    // active.
                    speakVerses(verseAdapter.getCursor());
                }
            });

            commentsIcon = findViewById(R.id.comments);
            String h = getResources().getString(R.string.commentaries);
            // With the feature off the icon is hidden and gets no listener.
            if (h.equals("0")) {
                commentsIcon.setVisibility(View.GONE);
            } else {
                commentsIcon.setColorFilter(
                        showComments ? getResources().getColor(R.color.colorPrimary) :
                                getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }
            notesIcon = findViewById(R.id.notes);
            h = getResources().getString(R.string.notary);
            if (h.equals("0")) {
                notesIcon.setVisibility(View.GONE);
            } else {
                notesIcon.setColorFilter(
                        showNotes ? getResources().getColor(R.color.colorPrimary) :
                                getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }
            numbersIcon = findViewById(R.id.numbers);
            numbersIcon.setColorFilter(
                    showNumbers ? getResources().getColor(R.color.colorPrimary) :
                            getResources().getColor(R.color.colorBlack));
            numbersIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleNumbers();
                }
            });
            ImageView fontIcon = findViewById(R.id.text);
            fontIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            fontIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (analytics != null)
                        analytics.trackEvent(context, "Chapter", "Click", "Font");
                    // The font dialog receives this chapter's verse, book, chapter, count, name
                    // and daily flag.
                    fontSizeDialog.show(verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                }
            });


            //Motrar mark menu por menu contextual
            registerForContextMenu(verseList);
            // A tap toggles a mark: unmarked opens the colour sheet, marked clears to 0 and fades
            // to white; loader 112 then restarts.
            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // Reads the verse fields from the row's ver_holder, the same views the adapter
                    // bound.
                    RelativeLayout row = v.findViewById(R.id.ver_holder);
                    String _idSave = String.valueOf(((TextView) row.findViewById(R.id.ver_id)).getText());
                    String marked = String.valueOf(((TextView) row.findViewById(R.id.ver_mark)).getText());
                    String tVerse = String.valueOf(((TextView) row.findViewById(R.id.ver_texto)).getText());
                    String nVerse = String.valueOf(((TextView) row.findViewById(R.id.ver_numero)).getText());
                    // priorMark comes from the row's ColorDrawable background so the fade starts
                    // from what is on screen.
                    int priorMark = ((ColorDrawable) v.getBackground()).getColor();
                    if (marked.equals("0")) {
                        showMarkDialog(_idSave, position, priorMark, nVerse, tVerse);
                    } else {
                        bibleDatabase.setMark(_idSave, 0);
                        helper.animateBackground(context, row, priorMark, whiteColor, 300, dailyFlag);
                        helper.showSnackbar(context, findViewById(android.R.id.content),
                                String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    v.setSelected(true);

                    //refresh verse list
                    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HarvestPlease.this);
                }
            });
        }
        /*
         * Filter verses by search text
         */
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // An empty query returns the adapter's current cursor, one character reloads the whole
            // chapter, and two or more run searchVerses within this book and chapter: "a" shows
            // every verse, "ab" filters.
            public Cursor runQuery(CharSequence str) {
                // Search for verses which match the search string
                if ((str == null) || (str.length() == 0)) {
                    return verseAdapter.getCursor();
                } else {
                    if (str.length() > 1) {
                        return bibleDatabase.searchVerses(bookId, chapterNumber, str.toString());
                    } else {
                        return bibleDatabase.getVerses(bookId, chapterNumber);
                    }
                }
            }
        });

        // The toolbar title opens the same chapter dialog as the list header.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre Dialog capítulos
                chapterDialog.show(bookId, chapterCount, bookName);
            }
        });

        //set swipeslistener verse
        verseList.setOnTouchListener(new SwipeListener(this) {
            // Swiping right goes to the previous chapter and left to the next; up hides the top
            // menu and down shows it.
            @Override
            public void onSwipeRight() {
                navigateChapter("prev");

            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeUp() {
                topMenu.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeDown() {
                topMenu.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Context menu
     *
     * @param menu     contextmenu
     * @param v        : View
     * @param menuInfo : ContextMenu info
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Built on each long-press of a verse row; the row's ver_id decides the favourite title.
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.husband_heart, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The mark title depends only on the row background: white offers marking, any other
        // colour, the daily highlight included, offers removal.
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        //Get data
        TextView v_idView = relativeLayout.findViewById(R.id.ver_id);
        String _idSave = String.valueOf(v_idView.getText());
        //Show or hide "note" and "whatsapp" in context menu
        String h = getResources().getString(R.string.notary);
        // The note item is hidden when notes are disabled; the messaging item shows only when the
        // helper finds that app.
        if (h.equals("0")) {
            noteItem.setVisible(false);
        }
        if (helper.isWhatsAppInstalled(context)) {
            whatsItem.setVisible(true);
        } else {
            whatsItem.setVisible(false);
        }
        //Set title in context menu favorites
        if (bibleDatabase.isFavorite(_idSave)) {
            // A verse that is already a favourite gets the fav_del title in place of the menu's
            // own.
            favItem.setTitle(getResources().getText(R.string.fav_del));
        }
        //Get color to selected
        int color = ((ColorDrawable) relativeLayout.getBackground()).getColor();
        //set title for single or multiple
        markItem.setTitle(color == whiteColor ?
                getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));
    }

    /**
     * Create top menu
     *
     * @param menu : Menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menu resources go into one menu with group dividers enabled.
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.counted_greatly, menu);
        inflater.inflate(R.menu.didnt_bodies, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The hint reads as the search_verse text, then the book name and chapter number, then
        // "...".
        String searchHint = getResources().getString(R.string.search_verse) + " "
                + bookName + " " + chapterNumber + "...";
        searchView.setQueryHint(searchHint);
        // The query listener is attached only when the search service exists; without it, submits
        // never reach onQueryTextSubmit.
        if (searchManager != null) {
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        menu.findItem(R.id.notes);
        MenuItem menuComen = menu.findItem(R.id.comen);
        MenuItem menuNota = menu.findItem(R.id.note);
        MenuItem menuNum = menu.findItem(R.id.numbers);
        // Items switch to "hide" wording for features currently shown; the toggles recreate the
        // activity, which rebuilds this menu with new titles.
        if (showComments) {
            menuComen.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        if (showNotes) {
            menuNota.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        if (showNumbers) {
            menuNum.setTitle(getResources().getString(R.string.hide_num));
        }
        androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchItem,
                new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        if (analytics != null)
                            analytics.trackEvent(context, "Chapter", "Click", "Search");
                        // Expanding search sets searching, which blocks speech, and greys the
                        // sound icon.
                        searching = true;
                        soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        //****** collapsing action bar **********//
                        searching = false;
                        soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                        // Collapsing clears searching and restarts loader 112, replacing any
                        // filtered cursor with the full chapter.
                        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HarvestPlease.this);
                        return true;
                    }
                });
        return true;
    }

    /**
     * Lifecycle onDestroy
     */
    @Override
    public void onDestroy() {
        // Speech, all ad views and the database are released before super.onDestroy.
        stopSpeech();
        // Each ad object is destroyed only if its loader created it; the database closes last,
        // before super.
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        if (unifiedAdView != null) unifiedAdView.destroy();
        if (bannerAdView != null) bannerAdView.destroy();
        if (bannerWebView != null) bannerWebView.destroy();
        if (adContainer != null) adContainer.removeAllViews();
        if (adMediaView != null) adMediaView.removeAllViews();
        if (bibleDatabase != null) bibleDatabase.close();
        super.onDestroy();
    }

    /**
     * Opciones top menu
     *
     * @param item: Menu opcion
     * @return selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that set i launch that screen after the switch, cases that act in place return
        // true directly, and unknown ids go to super.
        Intent i = null;
        switch (item.getItemId()) {
            case R.id.init:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Home");
                i = new Intent(HarvestPlease.this, HomeActivity.class);
                break;

            case R.id.listen:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Listen");
                speakVerses(verseAdapter.getCursor());
                return true;
            case R.id.numbers:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
                toggleNumbers();
                return true;
            case R.id.comen:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;

            case R.id.note:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;

            case R.id.text_size:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Text size");
                fontSizeDialog.show(verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                return true;

            case R.id.highlighted:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
                i = new Intent(HarvestPlease.this, HighlightedActivity.class);
                break;

            case R.id.notes:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Notes");
                i = new Intent(HarvestPlease.this, NotesActivity.class);
                break;

            case R.id.chapters:
                if (analytics != null)
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
                chapterDialog.show(bookId, chapterCount, bookName);
                return true;

            case R.id.favorites:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Favorites");
                i = new Intent(HarvestPlease.this, ShekelsAshamed.class);
                break;

            case R.id.menu_settings:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Settings");
                i = new Intent(HarvestPlease.this, WedlockFifty.class);
                break;
            case R.id.menu_ads:
                if (analytics != null) analytics.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
                i = new Intent(HarvestPlease.this, JeremiahsDaughters.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (i != null) startActivity(i);

        return true;
    }


    /**
     * Lifecycle onPause
     */
    @Override
    public void onPause() {
        // Speech stops and the engine is shut down on every pause; onResume builds a new engine.
        stopSpeech();
        if (helper.canShowAds(this)) {
            if (bannerWebView != null)
                bannerWebView.onPause();
        }
        // The Admob banner is paused here and resumed in onResume, as is the web banner when ads
        // are allowed.
        if (bannerAdView != null) bannerAdView.pause();
        super.onPause();
    }

    /**
     * Lifecycle onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) { bannerAdView.resume(); }
        if (helper.canShowAds(this)) {
            if (bannerWebView != null)
                bannerWebView.onResume();
        }
        // Speech settings are read on every resume, so changes made in settings apply on return.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = sharedPref.getString("pref_audio_lang", getString(R.string.tts_lang));
        ttsVoices = sharedPref.getString("pref_audio_voices", null);
        speechRate = sharedPref.getInt("pref_audio_speed", 0);
        speechPitch = sharedPref.getInt("pref_audio_voice", 0);
        // Stored values are tenths and 0 means unset: speed 0 gives 1.1 and 15 gives 1.5; pitch 0
        // gives 0.8 and 12 gives 1.2.
        speechRate = speechRate == 0 ? 1.1 : ((float) speechRate / 10.0f);
        speechPitch = speechPitch == 0 ? 0.8 : ((float) speechPitch / 10.0f);


        // A new engine is built on every resume with the engine package given as the third
        // argument; it is configured in onInit, which runs later, and ttsReady becomes true only
        // then.
        tts = new TextToSpeech(context.getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int initStatus) {
                        if (initStatus == TextToSpeech.SUCCESS) {
                            ttsReady = true;
                            try {
                                // A tag like "en_US" becomes "en-US", the form forLanguageTag
                                // parses.
                                tts.setLanguage(Locale.forLanguageTag(ttsLanguage.replace('_', '-')));
                                tts.setPitch((float) speechPitch);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // A saved voice is a ";"-separated record of name, locale,
                                    // quality, latency, network need and bracketed features. For
                                    // "v1;en_US;400;200;false;[a,b]" the voice is v1 with locale
                                    // en/US, quality 400, latency 200, no network and features {a,
                                    // b}.
                                    if ((ttsVoices != null) && (ttsVoices.contains(";"))) {
                                        String[] vA = ttsVoices.split(";");
                                        String[] vLoc = vA[1].split("_");
                                        // substring drops the first and last characters, the
                                        // brackets, before the features are split on commas.
                                        String[] vFeat = (vA[5].substring(1, vA[5].length() - 1)).split(",");
                                        Set<String> featureSet = new HashSet<>(Arrays.asList(vFeat));
                                        // "female" is tested first because every name containing
                                        // it also contains "male".
                                        if(vA[0].contains("female"))featureSet.add("female");
                                        else if(vA[0].contains("male"))featureSet.add("male");
                                        Voice v = new Voice(vA[0], //name
                                                new Locale(vLoc[0], vLoc[1]), //Locale
                                                Integer.parseInt(vA[2]), //quality
                                                Integer.parseInt(vA[3]), //latency
                                                Boolean.parseBoolean(vA[4]), //requires network connection
                                                featureSet); //features
                                        tts.setVoice(v);
                                    }
                                }
                                // The rate is set after the voice; a NullPointerException anywhere
                                // in this block is caught and ends it, leaving the remaining
                                // settings unapplied.
                                tts.setSpeechRate((float) speechRate);
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                },
                "com.google.android.tts"
        );
        // The listener is attached right after construction, before onInit may have run.
        progressListener = new SpeechProgressListener();
        tts.setOnUtteranceProgressListener(progressListener);

    }

    /**
     * onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        // stopSpeech does nothing when onPause has already shut the engine down.
        stopSpeech();
        super.onStop();
    }

    /**
     * Search query handler: filters the verse list
     *
     * @param query : Query search
     * @return true
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters through the FilterQueryProvider set in onCreate; searching stays true
        // until the search view collapses.
        searching = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * Load data from database
     *
     * @param id     : Loader ID
     * @param bundle : Bundle
     * @return Loader chapters
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri baseUri;
        // The provider receives the chapter number in the selection argument and the book id in
        // the sort-order argument; projection and selection args are null.
        baseUri = WrittenMaster.CONTENT_URI;
        //load all verses from intent data
        return new CursorLoader(this, baseUri,
                null,
                String.valueOf(chapterNumber), null,
                String.valueOf(bookId));
    }

    /**
     * Search query handler that does nothing
     *
     * @param query : Query search
     * @return false
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves typing to the search view; only a submit filters the list.
        return false;
    }


    /**
     * Call loader reset
     *
     * @param loader: Loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor when the loader resets.
        verseAdapter.swapCursor(null);
    }

    /**
     * Change TTS icon when finished
     */
    public class SpeechProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // Progress callbacks arrive off the main thread, so the icon tint is posted to the UI
            // thread.
            runOnUiThread(() -> soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary)));
        }

        @Override
        public void onError(String utteranceId) {
        }
    }


}
