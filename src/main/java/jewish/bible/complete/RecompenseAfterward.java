/*
 * Shows one Bible verse on a background image, lets the user share that card as a JPEG, and fills
 * an ad area beneath it. onCreate takes the verse from intent extras, then saved state, then the
 * database, and starts one ad source chosen by helper.getAdNetwork. The Facebook native, AdMob
 * native and AdMob banner loaders hand off to one another on failure and share the adAttempts
 * counter; once it passes 6, a web banner page is loaded instead. Share buttons go through an
 * EasyPermissions storage check whose callbacks still share when permission is denied. The
 * lifecycle methods pause, resume and release the ad and web views.
 */
package jewish.bible.complete;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class RecompenseAfterward extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	private Context context;
	private RelativeLayout verseImageLayout;
	private LinearLayout adContainer;
	/**
	 * adAttempts starts at 1 and is shared by all three ad loaders; each one gives up to
	 * loadWebContent once it exceeds 6. The two layout ids start at the mid-size layouts and may
	 * be replaced by heightCheckTask before an ad is inflated.
	 */
	private int verseNumber, bookId, chapterNumber, chapterCount,
			backgroundId, textSize, adAttempts = 1, nativeAdLayoutId, fbAdLayoutId;
	private String verseText, bookName, shareFileName, reference, referrer;
	private AdView admobBannerView;
	private UnifiedNativeAdView admobNativeAdView;
	private MediaView admobMediaView;
	private WebView webView;
	/**
	 * Set only when the verse came from the database, so the reload button knows not to pass the
	 * current verse and lets a fresh one be read.
	 */
	private boolean usingDefaultVerse;
	private final Analytics analytics = Analytics.erighteousJerusalem;
	private final AppHelper helper = AppHelper.erighteousJerusalem;
	private NativeAd fbNativeAd;
	private NativeAdListener fbAdListener;
	private NativeAdLayout fbAdContainer;
	private LinearLayout fbAdView;
	private com.facebook.ads.MediaView fbMediaView, fbIconView;
	/**
	 * Kept in a field so onPause and onDestroy can remove it from adContainer's queue if it has
	 * not run yet.
	 */
	private Runnable heightCheckTask;


	@Override
	public boolean onSupportNavigateUp() {
		// Reuses the referrer-based back logic, so the action bar's up arrow and the back key end
		// up on the same screen.
		onBackPressed();
		return true;
	}

	/**
	 * Third link in the ad chain, usually reached from loadAdmobNative. On failure it removes its
	 * view, counts an attempt and goes back to Facebook native. When AdMob is off it calls
	 * loadFacebookNative without counting, because that loader counts when it is disabled too.
	 */
	private void loadAdmobBanner() {
		if(adAttempts <= 6) {
			if (FrogsPrisoners.admobEnabled && adContainer != null) {
				/* ADMOB ADAPTIVE BANNER */
				admobBannerView = new AdView(getApplicationContext());
				// The adaptive size must be set before loadAd; it is derived from the screen width
				// in dp.
				admobBannerView.setAdSize(buildBannerAdSize());
				admobBannerView.setAdUnitId(context.getString(R.string.admob_banner));

				adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				final AdRequest.Builder builder = new AdRequest.Builder();
				if (FrogsPrisoners.location != null) {
					// Location is only attached when the shared FrogsPrisoners.location has been
					// filled elsewhere; otherwise the request carries none.
					builder.setLocation(FrogsPrisoners.location);
				}
				// The view is attached before loading so the banner can draw once it arrives;
				// onAdFailedToLoad takes it out again.
				adContainer.addView(admobBannerView);
				admobBannerView.loadAd(builder.build());
				admobBannerView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						adContainer.removeView(admobBannerView);
						analytics.trackEvent(context, "Admob", "Banner", "Error: " + error.toString());
						incrementAttempts();
						loadFacebookNative();
					}

					@Override
					public void onAdClosed() {
						analytics.trackEvent(context, "Admob", "Banner", "Closed");
					}

					@Override
					public void onAdClicked() {
						analytics.trackEvent(context, "Admob", "Banner", "Click");
					}
				});
			} else {
				loadFacebookNative();
			}
		} else {
			loadWebContent();
		}
	}

	/**
	 * Second link in the ad chain. getAdmobFormat decides between native (1) and banner (any other
	 * value), and the banner path is taken without counting an attempt. If AdMob is off or there
	 * is no container, the attempt is counted and Facebook is tried again, so two disabled
	 * networks still end. For example, starting at 1: fb 1→2, admob 2→3, fb 3→4, admob 4→5, fb
	 * 5→6, admob 6→7, then fb sees 7 and loads the web page.
	 */
	private void loadAdmobNative() {
		if(adAttempts <= 6) {
			if (FrogsPrisoners.admobEnabled && adContainer != null) {
				final int admobLogic = helper.getAdmobFormat(context);
				if (admobLogic == 1) {
					// Instantiate AdLoader for the native ad.
					final AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native))
							.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
								@Override
								public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
									// nativeAdLayoutId is read here, when the ad arrives, so it
									// uses whatever size heightCheckTask chose by then.
									admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
									bindAdmobNativeAd(unifiedNativeAd, admobNativeAdView);
									adContainer.addView(admobNativeAdView);
								}
							})
							.withAdListener(new AdListener() {
								@Override
								public void onAdFailedToLoad(LoadAdError error) {
									// A failure can arrive before any native view has been
									// inflated. In that case admobNativeAdView is still null or
									// belongs to an earlier ad.
									adContainer.removeView(admobNativeAdView);
									analytics.trackEvent(context, "Admob", "Native", "Error: " + error.toString());
									incrementAttempts();
									loadAdmobBanner();
								}

								@Override
								public void onAdClosed() {
									analytics.trackEvent(context, "Admob", "Native", "Closed");
								}

								@Override
								public void onAdClicked() {
									analytics.trackEvent(context, "Admob", "Native", "Click");
								}
							})
							.withNativeAdOptions(new NativeAdOptions.Builder()
									.setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
									.build())
							.build();

					final AdRequest.Builder builder = new AdRequest.Builder();
					if (FrogsPrisoners.location != null) {
						builder.setLocation(FrogsPrisoners.location);
					}
					adLoader.loadAd(builder.build());
				} else {
					loadAdmobBanner();
				}
			} else {
				incrementAttempts();
				loadFacebookNative();
			}
		} else {
			loadWebContent();
		}
	}

	/**
	 * Builds the EasyPermissions request with the app's own rationale text, yes/no labels and
	 * popup style; r is the request code that the permission callbacks later switch on.
	 */
	private PermissionRequest buildPermissionRationale(int r, String p) {
		final PermissionRequest.Builder builder = new PermissionRequest.Builder(RecompenseAfterward.this, r, p);
		builder.setRationale(context.getString(R.string.no_permission))
				.setPositiveButtonText(context.getString(R.string.exit_yes))
				.setNegativeButtonText(context.getString(R.string.exit_no))
				.setTheme(R.style.popupRationaleStyle);
		return builder.build();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebContent() {
		// With no network nothing is shown, and the web view stays in its layout state.
		if(helper.isNetworkAvailable(this)) {
			webView = findViewById(R.id.iframe_view);
			if(webView != null) {
				webView.setVisibility(View.VISIBLE);

				// Hardware layers are used from KitKat on; older devices fall back to software
				// rendering.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				final WebSettings webSettings = webView.getSettings();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Third-party cookies must be allowed per WebView from Lollipop on; earlier
					// versions have no such switch.
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Web, https and Play Store links are handed to helper.openUrl, and
						// returning true stops the WebView from navigating there itself. Other
						// schemes return false and load inside the view.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
							helper.openUrl(RecompenseAfterward.this.context, url);
							return true;
						} else {
							return false;
						}
					}
				});

				// The page address is server_url + "a/" + package name + ".banner.html". For the
				// package jewish.bible.complete this ends in
				// "a/jewish.bible.complete.banner.html".
				webView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
			}
		}
	}

	/**
	 * Registers the layout's sub-views with the ad view first, then fills them from the ad.
	 * setNativeAd comes last so the SDK sees views that are already populated.
	 */
	private void bindAdmobNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		admobMediaView = adView.findViewById(R.id.admobnativead_media);
		adView.setMediaView(admobMediaView);
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

		// With no icon, the first ad image is used instead; with neither, the icon view keeps its
		// layout drawable.
		if (nativeAd.getIcon() == null) {
			final List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
			if(images.size() > 0) {
				((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
			}
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
		}
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

		// INVISIBLE rather than GONE keeps the missing body's space, so the layout does not shift.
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

		admobMediaView.setMediaContent(nativeAd.getMediaContent());
		admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

		adView.setNativeAd(nativeAd);
	}

	private void incrementAttempts() {
		adAttempts++;
	}

	/**
	 * Renders the given view to a bitmap and saves it through helper.saveShareImage. isImgStored
	 * is true when storage permission was granted. If no Uri comes back, nothing is shared.
	 */
	private void shareImage(final View verseImageLayout, boolean isImgStored, String app) {
		final Bitmap bm = helper.getBitmapFromView(verseImageLayout);
		final Uri fileUri = helper.saveShareImage(context, bm, isImgStored, reference, verseText, shareFileName, "", true);

		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		if (fileUri != null) {
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

			// app selects a target: "wp", "fb" and "ig" pin the intent to that app's package when
			// it is installed. "all", or a missing app, leaves the package unset so the chooser
			// lists every image receiver.
			switch (app) {
				case "wp":
					if (helper.isWhatsAppInstalled(context)) {
						try {
							if (analytics != null) {
								analytics.trackEvent(context, "After", "Share image", "Whatsapp");
							}
							share.setPackage("com.whatsapp");
						} catch (ActivityNotFoundException ignored) {
						}
					}
					break;
				case "fb":
					if (helper.isFacebookInstalled(context)) {
						if (analytics != null) {
							analytics.trackEvent(context, "After", "Share image", "Facebook");
						}
						String packageName;
						// The Facebook packages are checked in this order and the first one
						// installed wins; if none match, the intent is left open to any app.
						if (helper.isPackageInstalled(context, "com.facebook.katana")) {
							packageName = "com.facebook.katana";
						} else if (helper.isPackageInstalled(context, "com.facebook.orca")) {
							packageName = "com.facebook.orca";
						} else if (helper.isPackageInstalled(context, "com.facebook.android")) {
							packageName = "com.facebook.android";
						} else if (helper.isPackageInstalled(context, "com.facebook.lite")) {
							packageName = "com.facebook.lite";
						} else {
							packageName = "";
						}
						if (!packageName.equals("")) {
							share.setPackage(packageName);
						}
					}
					break;
				case "ig":
					if (helper.isInstagramInstalled(context)) {
						try {
							if (analytics != null) {
								analytics.trackEvent(context, "After", "Share image", "Instagram");
							}
							share.setPackage("com.instagram.android");
						} catch (ActivityNotFoundException ignored) {
						}
					}
					break;
			}
			// The chooser wraps the intent even when a package is set; with a package it offers
			// only that app's targets.
			startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
		}
	}

	/**
	 * First link of the chain for ad networks 0 and 1. It needs the Facebook app installed,
	 * Facebook ads enabled and a container. Otherwise it counts an attempt and moves to AdMob
	 * native. An error also counts an attempt and moves to AdMob native.
	 */
	private void loadFacebookNative() {
		if(adAttempts <= 6) {
			if (helper.isFacebookInstalled(this) && FrogsPrisoners.facebookEnabled && adContainer != null) {
				fbNativeAd = new NativeAd(this, getString(R.string.fb_native));

				fbAdListener = new NativeAdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
						adContainer.removeView(fbAdView);
						incrementAttempts();
						loadAdmobNative();
					}

					@Override
					public void onAdLoaded(Ad ad) {
						if (fbNativeAd != null) {
							// Clears any earlier view registration before this ad is bound to a
							// new inflated view.
							fbNativeAd.unregisterView();
							// Add the Ad view into the ad container.
							fbAdContainer = findViewById(R.id.native_banner_ad_container);
							fbAdContainer.setVisibility(View.VISIBLE);
							final LayoutInflater inflater = LayoutInflater.from(RecompenseAfterward.this);
							// Inflate the Ad view.
							fbAdView = (LinearLayout) inflater.inflate(fbAdLayoutId, fbAdContainer, false);
							if (fbAdView != null && fbAdContainer != null) {
								fbAdContainer.addView(fbAdView);

								// Create native UI using the ad metadata.
								fbIconView = fbAdView.findViewById(R.id.native_ad_icon);
								final TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
								final TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
								fbMediaView = fbAdView.findViewById(R.id.native_ad_media);
								final Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);

								// Set the Text.
								nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
								nativeAdBody.setText(fbNativeAd.getAdBodyText());
								nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

								// Add adChoices icon
								final LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
								final AdOptionsView adOptionsView = new AdOptionsView(RecompenseAfterward.this, fbNativeAd, fbAdContainer);
								adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
								adOptionsView.setSingleIcon(true);
								adOptionsView.setIconSizeDp(15);
								// The container is emptied first so a reload does not leave two
								// AdChoices icons.
								adChoicesContainer.removeAllViews();
								adChoicesContainer.addView(adOptionsView, 0);

								// Register the icon, title, body and CTA button to listen for clicks.
								final List<View> clickableViews = new ArrayList<>();
								clickableViews.add(fbIconView);
								clickableViews.add(nativeAdTitle);
								clickableViews.add(nativeAdBody);
								clickableViews.add(nativeAdCallToAction);
								// Only the icon, title, body and call-to-action button are
								// registered as clickable; the rest of the ad view does not open
								// the ad.
								fbNativeAd.registerViewForInteraction(fbAdView, fbMediaView, fbIconView, clickableViews);
							}
						} else {
							// This path retries AdMob without counting an attempt, unlike onError.
							analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
							adContainer.removeView(fbAdView);
							loadAdmobNative();
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
						analytics.trackEvent(context, "Facebook", "Native", "Click");
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}

					@Override
					public void onMediaDownloaded(Ad ad) {
					}
				};

				fbNativeAd.loadAd(
						fbNativeAd.buildLoadAdConfig()
								.withAdListener(fbAdListener)
								.build());
			} else {
				incrementAttempts();
				loadAdmobNative();
			}
		} else {
			loadWebContent();
		}
	}

	/**
	 * Converts the screen width in pixels to dp for the adaptive banner; for example, 1080 px at
	 * density 3.0 gives a width of 360.
	 */
	@SuppressWarnings("deprecation")
	private AdSize buildBannerAdSize() {
		final Display display = getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Click handler for the card and its buttons, bound by id. The card and book name go to
	 * HomeActivity, and reload restarts this screen. Each share button shares at once when storage
	 * permission is held; otherwise it asks with its own request code (12 all, 13 Facebook, 14
	 * WhatsApp, 15 Instagram).
	 */
	public void afterClick(final View v) {
		RelativeLayout v1 = null;
		String shareViaApp = "all";
		int requestId;
		int animIn = 0, animOut = 0;
		switch (v.getId()) {
			case R.id.imgVerse:
			case R.id.bibleName:
				startActivity(new Intent(this, HomeActivity.class));
				animIn = R.anim.slide_in_left;
				animOut = R.anim.slide_out_right;
				break;
			case R.id.btn_reload:
				final Intent reloadVerse = new Intent(this, RecompenseAfterward.class);
				// CLEAR_TOP together with finish() makes the new instance replace this one rather
				// than stacking on it.
				reloadVerse.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// A database verse is not passed on, so the new instance takes the database path
				// again. A passed verse is kept, with the background switched to the helper's
				// current id.
				if(!usingDefaultVerse) {
					reloadVerse.putExtra("ChapQuant", chapterCount);
					reloadVerse.putExtra("v_text", verseText);
					reloadVerse.putExtra("b_name", bookName);
					reloadVerse.putExtra("v_number", verseNumber);
					reloadVerse.putExtra("c_number", chapterNumber);
					reloadVerse.putExtra("b_id", bookId);
					reloadVerse.putExtra("imgBg", helper.getBackgroundId(context));
				}
				startActivity(reloadVerse);
				finish();
				animIn = android.R.anim.fade_in;
				animOut = android.R.anim.fade_out;
				break;
			case R.id.btn_share: {
				v1 = verseImageLayout;
				// If user gave the permission to Write External Storage
				if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(v1, true, shareViaApp);
				} else {
					requestId = 12;
					EasyPermissions.requestPermissions(buildPermissionRationale(requestId, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				}
				break;
			}
			case R.id.btn_whats: {
				v1 = verseImageLayout;
				shareViaApp = "wp";
				// If user gave the permission to Write External Storage
				if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(v1, true, shareViaApp);
				} else {
					requestId = 14;
					EasyPermissions.requestPermissions(buildPermissionRationale(requestId, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				}
				break;
			}
			case R.id.btn_face: {
				v1 = verseImageLayout;
				shareViaApp = "fb";
				// If user gave the permission to Write External Storage
				if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(v1, true, shareViaApp);
				} else {
					requestId = 13;
					EasyPermissions.requestPermissions(buildPermissionRationale(requestId, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				}
				break;
			}
			case R.id.btn_ig: {
				v1 = verseImageLayout;
				shareViaApp = "ig";
				// If user gave the permission to Write External Storage
				if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					shareImage(v1, true, shareViaApp);
				} else {
					requestId = 15;
					EasyPermissions.requestPermissions(buildPermissionRationale(requestId, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				}
				break;
			}
		}
		// Only the home and reload cases set both animations, so the share cases keep the default
		// transition.
		if(animIn != 0 && animOut != 0) {
			overridePendingTransition(animIn, animOut);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		analytics.trackEvent(context, "Permission", "Write external", "Denied");
		switch (requestCode) {
			case 12:
				shareImage(verseImageLayout, false, "all");
				break;
			case 13:
				shareImage(verseImageLayout, false, "fb");
				break;
			case 14:
				shareImage(verseImageLayout, false, "wp");
				break;
			case 15:
				shareImage(verseImageLayout, false, "ig");
				break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		analytics.trackEvent(context, "Permission", "Write external", "Granted");
		switch (requestCode) {
			case 12:
				shareImage(verseImageLayout, true, "all");
				break;
			case 13:
				shareImage(verseImageLayout, true, "fb");
				break;
			case 14:
				shareImage(verseImageLayout, true, "wp");
				break;
			case 15:
				shareImage(verseImageLayout, true, "ig");
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no referrer (null or empty), back opens HomeActivity and clears the
		// activities above it. In both cases this screen finishes.
		if (referrer == null || referrer.equals("")) {
			final Intent myIntent = new Intent(this, HomeActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = RecompenseAfterward.this;
		// Pre-Lollipop devices get the yoke_children layout; later versions use morning_pilate.
		// Both must contain every id looked up below.
		setContentView(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.layout.yoke_children : R.layout.morning_pilate);
		final ActionBar supportActionBar = getSupportActionBar();
		helper.setupWindow(context, getWindow());
		verseImageLayout = findViewById(R.id.verseImg);
		adContainer = findViewById(R.id.afterAds);
		final ThemselvesBecause verseTitle = findViewById(R.id.verseTitle);
		final TextView verseNumberView = findViewById(R.id.verseNumber);
		final TextView versePkgName = findViewById(R.id.pkgName);
		versePkgName.setText(context.getPackageName());
		// DEFAULT LAYOUTS
		nativeAdLayoutId = R.layout.rezeph_figures;
		fbAdLayoutId = R.layout.daughters_jehoiada;
		textSize = 12;
		textSize = 15;
		if (supportActionBar != null) {
			supportActionBar.hide();
		}
		if (analytics != null) {
			analytics.logScreen(this, "After");
		}

		final SharedPreferences afterSettings = helper.getPreferences(context);
		final boolean isPurchased = afterSettings.getBoolean("isPurchased", false);
		final boolean noBanner = afterSettings.getBoolean("noBanner", false);
		// Ads load only with a network connection, when the noBanner preference is unset and
		// nothing is purchased. An ad network value other than 0 to 3 loads nothing.
		if(helper.isNetworkAvailable(context) && !noBanner && !isPurchased) {
			final int planSup = helper.getAdNetwork(this);
			switch (planSup) {
				case 0:
					if (adContainer != null) {
						// Network 0 differs from 1 only in clearing the container before the
						// Facebook load.
						adContainer.removeAllViews();
					}
					loadFacebookNative();
					break;

				case 1:
					loadFacebookNative();
					break;

				case 2:
					loadAdmobNative();
					break;

				case 3:
					loadWebContent();
					break;
			}
		}

		final Bundle extras = getIntent().getExtras();
		// Intent extras take priority over saved state, so a recreated activity that still holds
		// its launch extras reads them again. The saved-state branch uses the same keys that
		// onSaveInstanceState writes.
		if (extras != null) {
			verseText = extras.getString("v_text");
			bookName = extras.getString("b_name");
			verseNumber = extras.getInt("v_number");
			chapterNumber = extras.getInt("c_number");
			bookId = extras.getInt("b_id");
			chapterCount = extras.getInt("ChapQuant");
			backgroundId = extras.getInt("imgBg");
			referrer = extras.getString("ref");
			final String from = extras.getString("from");


		} else if (savedInstanceState != null) {
			verseText = savedInstanceState.getString("v_text");
			bookName = savedInstanceState.getString("b_name");
			verseNumber = savedInstanceState.getInt("v_number");
			chapterNumber = savedInstanceState.getInt("c_number");
			bookId = savedInstanceState.getInt("b_id");
			chapterCount = savedInstanceState.getInt("ChapQuant");
			backgroundId = savedInstanceState.getInt("imgBg");
			referrer = savedInstanceState.getString("ref");
		} else {
			// getVerse returns columns in this order: 0 verse number, 1 book id, 2 chapter, 3 book
			// name, 4 text. If it returns an empty list, the verse fields keep their defaults of
			// null and 0.
			usingDefaultVerse = true;
			final BibleDatabase db = new BibleDatabase(context);
			db.open();
			final ArrayList<String> column = db.getVerse();
			if (column.size() > 0) {
				verseText = column.get(4);
				bookName = column.get(3);
				verseNumber = Integer.parseInt(column.get(0));
				chapterNumber = Integer.parseInt(column.get(2));
				bookId = Integer.parseInt(column.get(1));
				chapterCount = db.getChapterCount(bookId);
				backgroundId = helper.getBackgroundId(context);
			}
			db.close();
		}

		String verseFile = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
		// The ints are joined without separators; for example, book 1, chapter 12, verse 3 gives
		// "<package>_1123".
		shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

		verseImageLayout.setBackground(helper.getBackgroundDrawable(context, backgroundId));
		final Animation fadeVerse = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		verseImageLayout.startAnimation(fadeVerse);
		final String quotedVerse = "\"" + verseText + "\"";
		reference = bookName + " " + chapterNumber + ":" + verseNumber;
		// getFitTextSize receives textSize at this moment, before the posted height check has had
		// a chance to change it.
		verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.getFitTextSize(textSize, quotedVerse));
		verseTitle.setText(quotedVerse);
		verseNumberView.setText(reference);

		verseTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});
		verseNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
			}
		});

		// Posting waits until adContainer has been laid out, so getHeight is real. The height in
		// dp picks the layouts: up to 150, 151 to 190, 191 to 200, or above 200. For example, 170
		// dp selects rezeph_figures, daughters_jehoiada and text size 12. Only native ads inflated
		// after this runs use the new ids.
		adContainer.post(heightCheckTask = new Runnable() {
			@Override
			public void run() {
				int maxHeight = helper.pxToDp(context, adContainer.getHeight());
				if (maxHeight <= 150) {
					nativeAdLayoutId = R.layout.times_burned;
					fbAdLayoutId = R.layout.swifter_adultery;
					textSize = 9;
				} else if (maxHeight > 150 && maxHeight <= 190) {
					nativeAdLayoutId = R.layout.rezeph_figures;
					fbAdLayoutId = R.layout.daughters_jehoiada;
					textSize = 12;
				} else if (maxHeight > 190 && maxHeight <= 200) {
					nativeAdLayoutId = R.layout.against_accusation;
					fbAdLayoutId = R.layout.vineyards_elim;
					textSize = 13;
				} else {
					textSize = 17;
					nativeAdLayoutId = R.layout.lounging_samson;
					fbAdLayoutId = R.layout.babylon_their;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Releases every ad and web resource this screen may have created; each is null-checked
		// because at most one ad chain path may have run.
		super.onDestroy();
		if (admobNativeAdView != null) {
			admobNativeAdView.destroy();
		}
		if (admobBannerView != null) {
			admobBannerView.destroy();
		}
		if (webView != null) {
			webView.destroy();
		}
		if (admobMediaView != null) {
			admobMediaView.removeAllViews();
		}
		if(adContainer != null) {
			// Drops heightCheckTask if it is still queued, so it cannot run after the screen is
			// gone.
			adContainer.removeCallbacks(heightCheckTask);
		}
		if (adContainer != null) {
			adContainer.removeAllViews();
		}

		if (fbNativeAd != null) {
			fbNativeAd.destroy();
			fbNativeAd.unregisterView();
			// Nulling the Facebook fields lets a late callback see fbNativeAd as null instead of a
			// destroyed ad.
			fbNativeAd = null;
		}
		if (fbAdContainer != null) {
			fbAdContainer.removeAllViews();
			fbAdContainer = null;
		}
		if (fbAdListener != null) {
			fbAdListener = null;
		}
		if (fbIconView != null) {
			fbIconView.destroy();
		}
		if (fbMediaView != null) {
			fbMediaView.destroy();
		}
	}

	@Override
	public void onPause() {
		// The web view is paused only when a network is available, matching the condition onResume
		// uses to resume it.
		if(helper.isNetworkAvailable(this) && webView != null) {
			webView.onPause();
		}
		if (admobBannerView != null) {
			admobBannerView.pause();
		}
		if(adContainer != null) {
			adContainer.removeCallbacks(heightCheckTask);
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied with the same request code.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, RecompenseAfterward.this);
	}

	@Override
	public void onResume() {
		if (admobBannerView != null) {
			admobBannerView.resume();
		}
		if(helper.isNetworkAvailable(this)) {
			if (webView != null) {
				webView.onResume();
			}
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the keys onCreate reads back when no intent extras are present; ref is kept so
		// back navigation behaves the same after recreation.
		super.onSaveInstanceState(outState);
		outState.putInt("ChapQuant", chapterCount);
		outState.putString("v_text", verseText);
		outState.putString("b_name", bookName);
		outState.putInt("v_number", verseNumber);
		outState.putInt("c_number", chapterNumber);
		outState.putInt("b_id", bookId);
		outState.putInt("imgBg", backgroundId);
		outState.putString("ref", referrer);
	}
}
