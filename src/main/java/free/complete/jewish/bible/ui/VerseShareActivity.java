/*
 * Shows one Bible verse over a background image, lets the user share a captured image of that
 * screen to any app or straight to WhatsApp, Instagram or a Facebook app, and fills an ad slot
 * below it. onCreate takes the verse from intent extras, from saved state or from the database's
 * verse row, then posts a runnable that waits for the ad container's measured height to choose the
 * verse text size and the native ad layouts. Ads run as a fallback chain between Facebook native,
 * Admob native and Admob banner, where most failures raise adAttempts and hand over to the next
 * network, and once the count passes six the WebView banner ends the chain. On API 28 and below a
 * share from a button may ask for storage permission, and the EasyPermissions callbacks then
 * repeat the share without asking again. onDestroy releases the ads, the web view, the posted
 * runnable and the database handle.
 */
package free.complete.jewish.bible.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.LordsJudgment;

import base.BaseActivity;

import database.BibleDatabase;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the EasyPermissions callbacks, so a storage request started by shareImage comes back
 * through onRequestPermissionsResult into onPermissionsGranted or onPermissionsDenied with the
 * request code that names the share target.
 */
public class VerseShareActivity extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

  // ==================== Context & Activity ====================
  private Context context;
  /**
   * Set to the same object as context in onCreate, typed as AppCompatActivity for getAdSize and
   * openVerse, which are called from inside listeners.
   */
  private androidx.appcompat.app.AppCompatActivity activity;

  // ==================== Singletons ====================
  private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
  private final AppHelper helper = AppHelper.INSTANCE;

  // ==================== UI ====================
  private RelativeLayout rootLayout;
  private LinearLayout adContainer;
  /**
   * Stays empty until the layout runnable sets the quoted verse, and onResume uses that empty text
   * as the sign that the runnable has not run yet.
   */
  private LordsJudgment verseTextView;
  private TextView referenceTextView;

  // ==================== Ads ====================
  private int adAttempts = 1;
  /**
   * A new banner view is made on each loadAdmobBanner call and this field keeps only the latest,
   * which onPause, onResume and onDestroy act on.
   */
  private com.google.android.gms.ads.AdView admobBannerView;
  /**
   * Looked up only in loadWebViewBanner, so it stays null until the chain reaches the web banner;
   * the lifecycle methods check for null before using it.
   */
  private WebView webView;

  /**
   * Replaced on each loadFacebookNative call; onAdLoaded reads this field rather than its Ad
   * argument, and onDestroy destroys it and sets it to null.
   */
  private NativeAd facebookNativeAd;
  /**
   * The Admob native ad now on screen; the load callback destroys the old one before replacing it,
   * and onDestroy destroys the last one.
   */
  private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
  private com.google.android.gms.ads.nativead.NativeAdView nativeAdView;

  /**
   * Found in the activity's own view tree when a Facebook ad loads, so the Facebook ad does not go
   * into adContainer.
   */
  private NativeAdLayout nativeAdLayout;
  private MediaView adMediaView;
  private MediaView adMediaView2;
  private NativeAdListener facebookAdListener;

  /**
   * Layout inflated for an Admob native ad. onCreate sets it to the mid-size layout, and the
   * layout runnable replaces it once the container height is known, so an ad that arrives earlier
   * uses the starting layout.
   */
  private int nativeAdLayoutRes;
  /**
   * Body layout inflated for a Facebook native ad, chosen in step with nativeAdLayoutRes.
   */
  private int nativeAdBodyLayoutRes;
  /**
   * True only below Lollipop, where the older content layout is used and the refresh image gets
   * the low-resolution drawable.
   */
  private boolean useLegacyLayout;
  /**
   * Kept so onPause and onDestroy can cancel it and onResume can post it again.
   */
  private Runnable layoutRunnable;

  // ==================== Verse Data ====================
  private String verseText;
  private String bookName;
  /**
   * Book name, chapter and verse joined as "Book 3:16"; shown in referenceTextView and passed to
   * saveImage.
   */
  private String verseReference;
  /**
   * Package name, an underscore, then bookId, chapterNumber and verseNumber written one after
   * another with no separator; for book 1, chapter 12, verse 3 the suffix is "_1123".
   */
  private String shareFileName;

  private int bookId;
  private int chapterNumber;
  private int verseNumber;
  /**
   * Passed on to openVerse when the verse or reference is tapped.
   */
  private int chapterCount;

  /**
   * Background value handed to createBackground, saved in the instance state and restored from it.
   */
  private int imageBackground;
  /**
   * Base size in sp chosen by the layout runnable from the container height; getTextSize receives
   * it together with the quoted verse.
   */
  private int verseTextSize;

  // ==================== Preferences ====================
  private int fontSize;

  // ==================== Intent ====================
  private String fromSource;
  private String refSource;
  /**
   * True when the verse came from the database row, either a "call" launch or a launch with no
   * extras and no saved state; only then does the refresh action reload the verse.
   */
  private boolean fromCall;

  // ==================== Database ====================
  private BibleDatabase verseStore;
  /**
   * Verse row from getVerseInfo, read by index: 0 verse number, 1 book id, 2 chapter number, 3
   * book name, 4 verse text; the numbers are strings passed to Integer.parseInt.
   */
  private ArrayList<String> verseParts;

  // =====================================================================
  // ADS
  // =====================================================================

  private void loadNativeAdmob() {
    // adAttempts starts at 1, so the web banner takes over once six failures have been counted on
    // any path.
    if (adAttempts > 6) {
      loadWebViewBanner();
      return;
    }
    // With Admob turned off or no container, this counts as a failure and hands over to Facebook
    // native.
    if (!RearmostDeceive.admobEnabled || adContainer == null) {
      incrementAdAttempts();
      loadFacebookNative();
      return;
    }
    int adNetworkType = helper.getNativeAdType(context);
    // Only native type 1 uses the native loader; any other value goes to the banner without
    // counting an attempt.
    if (adNetworkType != 1) {
      loadAdmobBanner();
      return;
    }

    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.kperishAfter));
    // Runs when a native ad arrives, which can be after the user has left the screen.
    builder.forNativeAd(nativeAd -> {
      boolean isValid = true;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        isValid = !isDestroyed();
      }

      // isDestroyed exists only from API 17, so older devices rely on isFinishing and
      // isChangingConfigurations. An ad that arrives while the activity is going away or being
      // recreated goes straight to destroy() and is never attached.
      if (!isValid || isFinishing() || isChangingConfigurations()) {
        nativeAd.destroy();
      } else {
        // The previous native ad gets the same destroy() call before its reference is replaced, so at
        // most one is held.
        if (admobNativeAd != null) {
          admobNativeAd.destroy();
        }
        admobNativeAd = nativeAd;
        // Inflated with nativeAdLayoutRes as it stands when the ad arrives, without a parent, then
        // filled by populateNativeAd.
        nativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutRes, null);

        helper.populateNativeAd(nativeAd, nativeAdView, true);

        // Clears any earlier banner or native view so the container holds only this ad.
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
      }
    });

    // Video in native ads starts muted.
    VideoOptions opts = new VideoOptions.Builder().setStartMuted(true).build();
    builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(opts).build());

    com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
    // A location is added to the request only when RearmostDeceive.lastLocation holds one; the
    // banner path does the same.
    if (RearmostDeceive.lastLocation != null) {
      adRequest.setLocation(RearmostDeceive.lastLocation);
    }

    AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
      @Override
      public void onAdClicked() {
        analytics.logEvent(context, "Admob", "Native", "Click");
      }

      @Override
      public void onAdClosed() {
        analytics.logEvent(context, "Admob", "Native", "Closed");
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Removes the native view of an earlier load, if one is there, then counts the failure and
        // moves on to the banner.
        adContainer.removeView(nativeAdView);
        analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
        incrementAdAttempts();
        loadAdmobBanner();
      }
    }).build();

    // The request is sent only after both the native callback and the listener are attached to the
    // builder.
    adLoader.loadAd(adRequest.build());
  }

  /**
   * Load Admob Banner
   */
  private void loadAdmobBanner() {
    if (adAttempts > 6) {
      loadWebViewBanner();
      return;
    }
    // Unlike the native path, handing over to Facebook here does not count an attempt; Facebook
    // counts one itself when it cannot load.
    if (!RearmostDeceive.admobEnabled || adContainer == null) {
      loadFacebookNative();
      return;
    }

    // Sized by getAdSize for this activity and given the banner unit id from a string resource.
    admobBannerView = new com.google.android.gms.ads.AdView(context);
    admobBannerView.setAdSize(helper.getAdSize(context, activity));
    admobBannerView.setAdUnitId(context.getString(R.string.wcongregationAcacia));
    adContainer.setGravity(Gravity.CENTER);

    com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
    if (RearmostDeceive.lastLocation != null) {
      adRequest.setLocation(RearmostDeceive.lastLocation);
    }
    adContainer.addView(admobBannerView);
    admobBannerView.loadAd(adRequest.build());

    // A failed banner is taken out of the container, counted, and followed by a Facebook native
    // load.
    admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {

      @Override
      public void onAdClosed() {
        analytics.logEvent(context, "Admob", "Banner", "Closed");
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        adContainer.removeView(admobBannerView);
        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
        incrementAdAttempts();
        loadFacebookNative();
      }

      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdOpened() {
      }

      @Override
      public void onAdClicked() {
        analytics.logEvent(context, "Admob", "Banner", "Click");
      }
    });
  }

  // =====================================================================
  // PERMISSION HELPERS
  // =====================================================================

  /**
   * Build the permission request builder
   *
   * @param requestCode Permission request code
   * @param permission  Permission to request
   * @return Configured permission request
   */
  private pub.devrel.easypermissions.PermissionRequest buildPermissionRequest(int requestCode, String permission) {

    // The rationale dialog takes its text and button labels from string resources and the
    // popupRationaleStyle theme; the request code given here comes back unchanged in the
    // permission callbacks.
    return new pub.devrel.easypermissions.PermissionRequest.Builder(this, requestCode, permission)
        .setRationale(context.getString(R.string.apomegranatesCleansed))
        .setPositiveButtonText(context.getString(R.string.hgloriousThings))
        .setNegativeButtonText(context.getString(R.string.akabzeelMarriage))
        .setTheme(R.style.popupRationaleStyle)
        .build();
  }

  // =====================================================================
  // FACEBOOK NATIVE AD
  // =====================================================================

  private void loadFacebookNative() {
    if (adAttempts > 6) {
      loadWebViewBanner();
      return;
    }
    // Being offline, Facebook turned off or a missing container counts as a failure and hands over
    // to Admob native.
    if (!helper.isOnline(context) || !RearmostDeceive.facebookEnabled || adContainer == null) {
      incrementAdAttempts();
      loadNativeAdmob();
      return;
    }

    // A fresh ad object with the placement id from a string resource; the listener below is tied
    // to it through the load config.
    facebookNativeAd = new NativeAd(context, getString(R.string.bneighborsCorner));
    facebookAdListener = new NativeAdListener() {
      @Override
      public void onMediaDownloaded(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }

      @Override
      public void onAdLoaded(Ad ad) {

        // The field is null only after onDestroy has run, so an ad that loads after teardown takes
        // the error branch.
        if (facebookNativeAd != null) {
          // Unregister last ad
          facebookNativeAd.unregisterView();

          // The Facebook layout starts hidden in the content layout and is made visible only once
          // an ad has loaded.
          nativeAdLayout = findViewById(R.id.rbeautifulZeboiimto);
          nativeAdLayout.setVisibility(View.VISIBLE);

          LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
          // Add the native ad view to your ad container
          nativeAdInnerView = (LinearLayout) inflater.inflate(nativeAdBodyLayoutRes,
              nativeAdLayout, false);
          // The inner view is added and wired only when both the inflated body and the target
          // layout exist.
          if (nativeAdInnerView != null && nativeAdLayout != null) {
            nativeAdLayout.addView(nativeAdInnerView);

            adMediaView = nativeAdInnerView.findViewById(R.id.evalleyPeople);
            TextView nativeAdTitle =
                nativeAdInnerView.findViewById(R.id.wmarriageGathered);
            TextView nativeAdBody =
                nativeAdInnerView.findViewById(R.id.ginhabitantYochanan);
            adMediaView2 = nativeAdInnerView.findViewById(R.id.native_ad_media);
            Button nativeAdCallToAction =
                nativeAdInnerView.findViewById(R.id.fshortlyTemple);

            // Setting the Text
            nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
            nativeAdBody.setText(facebookNativeAd.getAdBodyText());
            nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

            // The AdChoices container is looked up in the activity, not inside the inflated ad
            // body.
            LinearLayout adChoicesContainer =
                findViewById(R.id.tdevotedEveryone);
            AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this,
                facebookNativeAd, nativeAdLayout);
            // Sets the Ads Icon color
            adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.tisraeliteFathers));
            // Changes the AdOptionsView to show the SingleIcon if set True and
            // Two Icons if set False
            adOptionsView.setSingleIcon(true);
            // Changes the AdOptionsView icon size to 15dp
            adOptionsView.setIconSizeDp(15);

            // Cleared first, so repeated loads leave one AdChoices icon, placed at index 0.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Register the media, title, body and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adMediaView);
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdCallToAction);
            // In this SDK call the second argument is the media view and the third the icon view,
            // so adMediaView2 shows the ad media and adMediaView the icon; only the four listed
            // views take clicks.
            facebookNativeAd.registerViewForInteraction(nativeAdInnerView, adMediaView2,
                adMediaView, clickableViews);
          }
        } else {
          // Reached only after teardown; this is logged and Admob native is tried without counting
          // an attempt.
          analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
          adContainer.removeView(nativeAdInnerView);
          loadNativeAdmob();
        }
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        // A load error is logged with the SDK message, counted, and followed by an Admob native
        // load.
        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
        adContainer.removeView(nativeAdInnerView);
        incrementAdAttempts();
        loadNativeAdmob();
      }

      @Override
      public void onAdClicked(Ad ad) {
        analytics.logEvent(context, "Facebook", "Native", "Click");
      }
    };

    // Loading starts only after the listener is built into the load config.
    facebookNativeAd.loadAd(
        facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
  }

  /**
   * Root of the inflated Facebook ad body; the error paths pass it to adContainer.removeView, and
   * before any load it is still null.
   */
  private LinearLayout nativeAdInnerView;

  // =====================================================================
  // WebView Ad
  // =====================================================================

  /**
   * Load WebView Banner
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void loadWebViewBanner() {
    // This is the end of the fallback chain. If the device is offline or the web view is missing, no ad
    // is shown and nothing retries.
    if (!helper.isOnline(context)) {
      return;
    }
    // The web view is part of the content layout and becomes visible only here.
    webView = findViewById(R.id.zshakeForsaking);
    if (webView == null) {
      return;
    }
    webView.setVisibility(View.VISIBLE);

    // Hardware layer on KitKat and later, software layer before
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    WebSettings s = webView.getSettings();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setAcceptThirdPartyCookies exists only from Lollipop, so older devices skip it.
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    // Javascript inabled on webview
    s.setJavaScriptEnabled(true);

    // other webview settings
    s.setJavaScriptCanOpenWindowsAutomatically(true);
    s.setLoadWithOverviewMode(true);
    s.setPluginState(WebSettings.PluginState.ON);
    s.setAppCacheEnabled(true);
    s.setDomStorageEnabled(true);
    s.setRenderPriority(WebSettings.RenderPriority.HIGH);
    s.setSupportMultipleWindows(true);

    // Open web and market links outside the WebView, except the banner page itself
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // An http, https or market link goes to helper.openUrl and the call returns true; a URL
        // ending in ".banner.html" returns false and loads inside the WebView, as does any other
        // scheme.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://")
            || url.startsWith("market://"))
            && !url.endsWith(".banner.html")) {
          helper.openUrl(context, url);
          return true;
        }

        return false;
      }
    });

    // The page address is a base string resource, then "a/", the package name and ".banner.html",
    // so each package loads its own page and that page matches the in-place rule above.
    String url = getResources().getString(R.string.emagiciansForever) + "a/"
        + getPackageName() + ".banner.html";
    webView.loadUrl(url);
  }

  private void incrementAdAttempts() {
    // Called on the failure paths of all three networks; the guards at the top of each loader
    // compare the count with six.
    adAttempts = adAttempts + 1;
  }

  // =====================================================================
  // SHARE / CONTEXT MENU
  // =====================================================================

  /**
   * Share an image of the Bible verse, directly on Facebook, Whatsapp or Instagram or on any app
   */
  private void shareImage(View v, boolean release, String whichChoice) {
    // release is true from the buttons and false when the permission callbacks retry a share; it
    // is passed through to saveImage, and only a share from a button asks for the storage permission.
    // Storage permission is only checked on API 28 and below.
    boolean permGranted = true;

    // WRITE_EXTERNAL_STORAGE is checked only up to API 28; from API 29 the share goes ahead with
    // permGranted left true.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      permGranted = pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

      if (!permGranted && release) {
        // The request does not block. This share carries on at once, and the callbacks start
        // another share when the user answers, which asks no more. The request code names the
        // target the callbacks share to: 12 all, 13 fb, 14 wp, 15 ig.
        int requestCode = whichChoice.equals("all") ? 12 : whichChoice.equals("fb") ? 13 : whichChoice.equals("wp") ? 14 : 15;
        // The rationale dialog and the system prompt both return this code, which is how the
        // callbacks know which target to share to again.
        pub.devrel.easypermissions.PermissionRequest permissionRequest = buildPermissionRequest(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Request permission for writing the verse image to device storage
        pub.devrel.easypermissions.EasyPermissions.requestPermissions(permissionRequest);
      }
    }
    // The caption passes chapter and verse as strings along with the book name and verse text, and
    // is sent as EXTRA_TEXT next to the image.
    String shareText =
        helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber),
            String.valueOf(verseNumber), verseText);

    // The type is set to image/jpeg before a package is chosen, so the query below looks only for
    // activities that accept an image.
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
        context.getResources().getString(R.string.app_name));
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    shareIntent.setType("image/jpeg");
    // Pick the target app for the share
    switch (whichChoice) {

      // The WhatsApp package is set only when it is installed; otherwise the intent stays open to
      // any app.
      case "wp":
        // Check if WhatsApp is present on the device
        if (helper.isWhatsAppInstalled(context)) {
          try {
            // use AnalyticsHelper if enabled
            if (analytics != null) {
              analytics.logEvent(context, "After", "Share image", "Whatsapp");
            }

            // Then sharing directly onto Whatsapp
            shareIntent.setPackage("com.whatsapp");
          } catch (ActivityNotFoundException ex) {
          }
        }

        break;
      case "ig":
        // The Instagram package is set only when it is installed; otherwise the intent stays open
        // to any app.
        if (helper.isInstagramInstalled(context)) {
          try {
            // use AnalyticsHelper if enabled
            if (analytics != null) {
              analytics.logEvent(context, "After", "Share image", "Instagram");
            }

            // Then sharing directly onto Instagram
            shareIntent.setPackage("com.instagram.android");
          } catch (ActivityNotFoundException ex) {
          }
        }

        break;
      case "fb":
        // Facebook targeting happens only when online, trying katana, orca, android and lite in
        // that order; if none is installed, no package is set and any app can take the share.
        if (helper.isOnline(context)) {
          // use AnalyticsHelper if enabled
          if (analytics != null) {
            analytics.logEvent(context, "After", "Share image", "Facebook");
          }

          // Share with the first Facebook app found on the device
          if (helper.isAppInstalled(context, "com.facebook.katana")) {
            shareIntent.setPackage("com.facebook.katana");
          } else if (helper.isAppInstalled(context, "com.facebook.orca")) {
            shareIntent.setPackage("com.facebook.orca");
          } else if (helper.isAppInstalled(context, "com.facebook.android")) {
            shareIntent.setPackage("com.facebook.android");
          } else if (helper.isAppInstalled(context, "com.facebook.lite")) {
            shareIntent.setPackage("com.facebook.lite");
          }
        }

        break;
    }

    String defaultTitle = context.getResources().getString(R.string.ustrongholdOthers);

    // Matches only the chosen package when one is set, so an empty list means no matching app
    // takes image/jpeg.
    List<ResolveInfo> infos =
        getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    // The view is captured and saved only when some app takes the image; otherwise the type
    // becomes text/plain and only the subject and text are sent.
    if (infos.size() > 0) {
      Uri imageUri = buildShareUri(v, release);
      // A null Uri from saveImage leaves the intent as an image share that carries only the text.
      if (imageUri != null) {
        // This will show image selected image with message
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
      }
    } else {
      // this will only show message (image attachment is not allowed to this app")
      shareIntent.setType("text/plain");
    }

    try {
      // Always wrapped in a chooser, even when a package is set; an ActivityNotFoundException is
      // caught and the share is dropped.
      startActivity(Intent.createChooser(shareIntent, defaultTitle));
    } catch (ActivityNotFoundException ex) {
    }
  }

  private Uri buildShareUri(View v, boolean release) {
    // Captures the given view to a bitmap and passes it to saveImage with the reference, verse
    // text and file name; release is passed through from shareImage, and the empty string and true
    // are passed as they stand.
    return helper.saveImage(context, helper.captureView(v), release, verseReference, verseText,
        shareFileName, "", true);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar up arrow behaves like the back key, including the "call" handling in
    // onBackPressed.
    onBackPressed();
    return true;
  }

  // ==================== Event Handlers ====================

  public void epatriarchOurselves(View v) {
    // Each action has two view ids that share one branch by falling through.
    switch (v.getId()) {
      case R.id.nbeginningCanaan:

      case R.id.lhumbledAnointed:
        // A new background is taken from getImageBackground and faded in with the same animation
        // onCreate uses.
        rootLayout.setBackground(
            helper.createBackground(context, helper.getImageBackground(context)));

        rootLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wouldnt_housetops));
        // Only a database verse is reloaded; a verse passed in extras stays as it is.
        if (fromCall) {
          verseParts = verseStore.getVerseInfo();
          // An empty row leaves the current verse shown and its fields untouched.
          if (verseParts.size() > 0) {
            verseText = verseParts.get(4);

            bookName = verseParts.get(3);

            verseNumber = Integer.parseInt(verseParts.get(0));
            chapterNumber = Integer.parseInt(verseParts.get(2));
            bookId = Integer.parseInt(verseParts.get(1));
            chapterCount = verseStore.getChapterCount(bookId);
            // Built the same way as in onCreate, so a later share uses the new verse's file name.
            shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

            verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
            referenceTextView.setText(verseReference);
            verseTextView.setText(verseText);
          }
        }
        break;

      case R.id.jfaminePrepare:

      case R.id.gworthlessNations:
        // Each share button captures the whole root layout, so the image holds everything drawn
        // inside it.
        shareImage(rootLayout, true, "all");

        break;

      case R.id.cbecauseWorship:

      case R.id.cgreatestFathers:
        shareImage(rootLayout, true, "fb");

        break;

      case R.id.kcallingAmong:

      case R.id.buncircumciseAshamed:
        shareImage(rootLayout, true, "wp");
        break;

      case R.id.lsittingSpeaking:

      case R.id.vinheritanceEliakim:
        shareImage(rootLayout, true, "ig");
        break;

      case R.id.ehumiliationCalves:

      case R.id.yprosperityWhose:
        // Starts AnimalsAgainst on top of this screen without finishing it.
        startActivity(new Intent(this, AnimalsAgainst.class));
        break;
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    analytics.logEvent(context, "Permission", "Write external", "Denied");
    // A denial still repeats the share for the code's target, with release false, so no new
    // request is made and saveImage receives false.
    switch (requestCode) {
      case 12:
        shareImage(rootLayout, false, "all");
        return;
      case 13:
        shareImage(rootLayout, false, "fb");
        return;
      case 14:
        shareImage(rootLayout, false, "wp");
        return;
      case 15:
        shareImage(rootLayout, false, "ig");
        return;
      default:
        return;
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    analytics.logEvent(context, "Permission", "Write external", "Granted");
    // After a grant the share runs again for the code's target, with release false so the check in
    // shareImage does not ask a second time.
    switch (requestCode) {
      case 12:
        shareImage(rootLayout, false, "all");
        return;
      case 13:
        shareImage(rootLayout, false, "fb");
        return;
      case 14:
        shareImage(rootLayout, false, "wp");
        return;
      case 15:
        shareImage(rootLayout, false, "ig");
        return;
      default:
        return;
    }
  }

  // =====================================================================
  // BACK PRESS
  // =====================================================================

  @Override
  public void onBackPressed() {
    // super.onBackPressed runs first; then a "call" launch clears the call state and finishes
    // every activity in the task, and any other launch finishes only this one.
    super.onBackPressed();
    if (fromSource != null && fromSource.equals("call")) {
      helper.clearCallState(getApplicationContext(), false);
      finishAffinity();
    } else {
      finish();
    }
  }

  // =====================================================================
  // LIFECYCLE
  // =====================================================================

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature has to be requested before setContentView, so this precedes the layout
    // choice below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    context = this;
    activity = this;

    // Initialize Ads
    if (!RearmostDeceive.adsInitialized) {
      // Ads and settings are initialised here only when the flags in RearmostDeceive show they
      // have not been already.
      helper.initAds(getApplicationContext());
    }

    if (!RearmostDeceive.settingsInitialized) {
      helper.initSettings(context.getApplicationContext());
    }

    // Main layout
    int contentViewResId;
    // Lollipop and later get the main layout; older devices get the legacy one and set
    // useLegacyLayout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      contentViewResId = R.layout.city_astonishment;
    } else {
      contentViewResId = R.layout.jordan_worked;
      useLegacyLayout = true;
    }

    setContentView(contentViewResId);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

    // Runs after setContentView, once the window has its content.
    helper.setupWindow(context, getWindow());
    // cache view lookups
    rootLayout = findViewById(R.id.beverythingEstablished);
    adContainer = findViewById(R.id.kwatchmenPharaoh);
    verseTextView = findViewById(R.id.hnathanaelJosephs);
    referenceTextView = findViewById(R.id.irebelliousCoast);
    TextView versePackage = findViewById(R.id.severyoneSilver);

    // Both texts start empty and are filled by the layout runnable; the empty verse is what
    // onResume checks.
    verseTextView.setText("");
    referenceTextView.setText("");
    versePackage.setText(context.getPackageName());

    // Mid-size defaults, used by any native ad that arrives before the layout runnable picks
    // sizes.
    nativeAdLayoutRes = R.layout.incense_appointed;
    nativeAdBodyLayoutRes = R.layout.harvest_cattle;

    if (actionBar != null) {
      actionBar.hide();
    }
    // use AnalyticsHelper if enabled
    if (analytics != null) {
      analytics.logScreenView(this, "After");
    }

    // Load preferences
    SharedPreferences settings = helper.getPreferences(context, this.getClass().getSimpleName());

    // Preferences are looked up under this class's simple name; a missing key means an unpaid user
    // with banners on and a font step of 0.
    boolean isPurchased = settings.getBoolean("isPurchased", false);
    boolean noBanner = settings.getBoolean("noBanner", false);
    fontSize = settings.getInt("fontSize", 0);

    // load ad
    RearmostDeceive.counter = 0;

    // Ads load only when the device is online and neither noBanner nor isPurchased is set. A
    // placement outside 0 to 3 loads nothing. These loads start before the verse is set up below.
    if (helper.isOnline(context) && !noBanner && !isPurchased) {
      // Placement 1 is Facebook native, 2 Admob native, 3 the web banner, and 0 clears the
      // container and then tries Facebook; any other value loads nothing.
      int placement = helper.getAdType(context);
      switch (placement) {
        // facebook native
        case 1:
          loadFacebookNative();
          break;
        // googler admob native
        case 2:
          loadNativeAdmob();
          break;
        // custom web
        case 3:
          loadWebViewBanner();
          break;
        // clear the container, then facebook native
        case 0:
          if (adContainer != null) {
            adContainer.removeAllViews();
          }
          loadFacebookNative();
          break;
      }
    }

    // The database is opened here and released in onDestroy under this class's simple name.
    verseStore = BibleDatabase.getInstance(context);
    verseStore.open();
    // The row is read before the extras are checked, so every branch below can use it.
    verseParts = verseStore.getVerseInfo();

    // get the number of the chapter quantity of this Bible book
    chapterCount = verseStore.getChapterCount(bookId);

    // get the Bible info from the extras
    Bundle extras = getIntent().getExtras();
    // The verse comes from extras first, then from saved state, and only when neither exists from
    // the database row.
    if (extras != null) {
      fromSource = extras.getString("from");
      refSource = extras.getString("ref");
      // A "call" launch takes the database row and the current image background, and ignores the
      // verse fields in the extras.
      if (fromSource != null && fromSource.equals("call")) {
        fromCall = true;
        // With an empty row the verse fields keep their defaults, null text and zero numbers.
        if (verseParts.size() > 0) {
          verseText = verseParts.get(4);
          bookName = verseParts.get(3);
          verseNumber = Integer.parseInt(verseParts.get(0));
          chapterNumber = Integer.parseInt(verseParts.get(2));
          bookId = Integer.parseInt(verseParts.get(1));
          chapterCount = verseStore.getChapterCount(bookId);
          imageBackground = helper.getImageBackground(context);
        }
      } else {
        // A launch from inside the app shows a fixed image and label on the two views that trigger
        // the refresh branch.
        ImageView homeBgImageView = findViewById(R.id.lhumbledAnointed);
        TextView infoTextView = findViewById(R.id.nbeginningCanaan);
        homeBgImageView.setImageResource(
            useLegacyLayout ? R.drawable.ic_low_image : R.drawable.direction_wilderness);
        infoTextView.setText(R.string.owithdrawnPreserved);
        // The extras use the same keys that onSaveInstanceState writes.
        verseText = extras.getString("v_text");
        bookName = extras.getString("b_name");
        verseNumber = extras.getInt("v_number");
        chapterNumber = extras.getInt("c_number");
        bookId = extras.getInt("b_id");
        chapterCount = extras.getInt("ChapQuant");
        imageBackground = extras.getInt("imgBg");
      }
    } else if (savedInstanceState != null) {
      // lets try to get it from our savedInstanceState bundle
      verseText = savedInstanceState.getString("v_text");

      bookName = savedInstanceState.getString("b_name");

      verseNumber = savedInstanceState.getInt("v_number");

      chapterNumber = savedInstanceState.getInt("c_number");

      bookId = savedInstanceState.getInt("b_id");

      chapterCount = savedInstanceState.getInt("ChapQuant");

      imageBackground = savedInstanceState.getInt("imgBg");
      // Restored fields match those saved in onSaveInstanceState; fromCall stays false, so refresh
      // does not reload.
      refSource = savedInstanceState.getString("ref");
    } else {
      // otherwise use the verse from the database
      fromCall = true;
      // If the first read was empty it is read once more; the lines below need at least five
      // entries in the row.
      if (verseParts.size() == 0) {
        verseParts = verseStore.getVerseInfo();
      }
      verseText = verseParts.get(4);

      bookName = verseParts.get(3);

      verseNumber = Integer.parseInt(verseParts.get(0));
      chapterNumber = Integer.parseInt(verseParts.get(2));
      bookId = Integer.parseInt(verseParts.get(1));
      imageBackground = helper.getImageBackground(context);
      chapterCount = verseStore.getChapterCount(bookId);
    }

    // Derived once all three sources are settled, as is verseReference below.
    shareFileName =
        getPackageName() + "_" + bookId + chapterNumber + verseNumber;


    // Uses the imageBackground chosen by whichever source supplied the verse.
    rootLayout.setBackground(helper.createBackground(context, imageBackground));

    rootLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wouldnt_housetops));

    // The shown verse is wrapped in double quotes; getTextSize measures that quoted string.
    final String vt = "\"" + verseText + "\"";
    verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
    // Starting base size, replaced by the runnable before the text is shown.
    verseTextSize = 15;

    // Posting waits until the container has been laid out, so getHeight returns its measured
    // height; the runnable is kept for cancelling and reposting.
    adContainer.post(layoutRunnable = new Runnable() {
      @Override
      public void run() {
        // Buckets include their upper edge: 150 gives the smallest layouts and size 10, 200 gives
        // size 16, 300 gives 18, and anything over 550 gives 26.
        int adsHeight = helper.getLayoutBucket(context, adContainer.getHeight());

        if (adsHeight <= 150) {
          nativeAdLayoutRes = R.layout.greater_therefore;
          nativeAdBodyLayoutRes = R.layout.brother_majesty;
          verseTextSize = 10;
        } else if (adsHeight > 150 && adsHeight <= 190) {
          nativeAdLayoutRes = R.layout.incense_appointed;
          nativeAdBodyLayoutRes = R.layout.harvest_cattle;
          verseTextSize = 14;
        } else if (adsHeight > 190 && adsHeight <= 250) {
          nativeAdLayoutRes = R.layout.goodness_innards;
          nativeAdBodyLayoutRes = R.layout.overlaying_wilderness;
          verseTextSize = 16;
        } else if (adsHeight > 250 && adsHeight <= 350) {
          nativeAdLayoutRes = R.layout.integrity_nations;
          nativeAdBodyLayoutRes = R.layout.indeed_prophecy;
          verseTextSize = 18;
        } else if (adsHeight > 350 && adsHeight <= 450) {
          nativeAdLayoutRes = R.layout.himself_against;
          nativeAdBodyLayoutRes = R.layout.living_eyes;
          verseTextSize = 22;
        } else if (adsHeight > 450 && adsHeight <= 550) {
          nativeAdLayoutRes = R.layout.himself_against;
          nativeAdBodyLayoutRes = R.layout.living_eyes;
          verseTextSize = 24;
        } else {
          nativeAdLayoutRes = R.layout.himself_against;
          nativeAdBodyLayoutRes = R.layout.living_eyes;
          verseTextSize = 26;
        }

        // and scale the Bible verse text
        verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
            helper.getTextSize(verseTextSize, vt));

        // The verse fades in as it is set, the same animation used on the root layout.
        verseTextView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wouldnt_housetops));
        verseTextView.setText(vt);
        referenceTextView.setText(verseReference);
      }
    });

    // Texview onClick listener
    verseTextView.setOnClickListener(new View.OnClickListener() {

      // Tapping the verse or its reference opens it through openVerse with the current fields, so
      // a refreshed verse opens the new one.
      public void onClick(View v) {
        helper.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);

      }
    });
    referenceTextView.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        helper.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);

      }
    });

  }

  @Override
  public void onDestroy() {
    // super.onDestroy runs first, then each ad, view and handle is released.
    super.onDestroy();
    // Destroy Admob
    if (admobNativeAd != null) {
      admobNativeAd.destroy();
    }
    if (admobBannerView != null) {
      admobBannerView.destroy();
    }
    // Remove webview ad
    if (webView != null) {
      webView.destroy();
    }

    // Cancel the pending layout runnable
    if (adContainer != null && layoutRunnable != null) {
      // Removed so a runnable still waiting cannot touch views after teardown.
      adContainer.removeCallbacks(layoutRunnable);
    }

    if (adContainer != null) {
      adContainer.removeAllViews();
    }

    // Destroy Facebook ad
    if (facebookNativeAd != null) {
      // The ad is destroyed, its views unregistered, and the field set to null, which sends a late
      // onAdLoaded to its error branch.
      facebookNativeAd.destroy();
      facebookNativeAd.unregisterView();
      facebookNativeAd = null;
    }

    // Remove Facebook ad
    if (nativeAdLayout != null) {
      nativeAdLayout.removeAllViews();
      nativeAdLayout = null;
    }

    // Remove listener
    if (facebookAdListener != null) {
      facebookAdListener = null;
    }

    // Remove ad MediaView
    if (adMediaView != null) {
      adMediaView.destroy();
    }

    if (adMediaView2 != null) {
      adMediaView2.destroy();
    }
    // clean up db connection
    if (verseStore != null) {
      // The database handle is released under the activity's simple name, the same name used to
      // read preferences.
      verseStore.release(
          activity.getClass().getSimpleName());
    }
  }

  @Override
  public void onPause() {
    // The web view is paused only when online and only when the web banner was loaded.
    if (helper.isOnline(context) && webView != null) {
      webView.onPause();
    }
    if (admobBannerView != null) {
      admobBannerView.pause();
    }
    // Cancelled here; onResume posts it again while the verse is still empty.
    if (adContainer != null && layoutRunnable != null) {
      adContainer.removeCallbacks(layoutRunnable);
    }
    // super.onPause runs last, after the ads and the pending runnable are dealt with.
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
    // on this activity with the same request code.
    pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onResume() {
    // fontSize is appended as decimal digits, so 0 gives "1.0f" → 1.0, 2 gives 1.2 and 15 gives
    // 1.15. Float.parseFloat accepts the trailing f. A negative value gives "1.-1f", which does
    // not parse. The step is read again, as settings may have changed it.
    fontSize = helper.getPreferences(context, getClass().getSimpleName()).getInt("fontSize", 0);
    // The scale is applied to this activity's current configuration each time it resumes.
    helper.applyFontScale(this, getResources().getConfiguration(),
        Float.parseFloat("1." + fontSize + "f"));

    if (admobBannerView != null) {
      admobBannerView.resume();
    }

    // Reposted only while the verse is still empty, meaning the runnable was cancelled in onPause
    // before it ran.
    if (adContainer != null && layoutRunnable != null && verseTextView.getText().length() == 0) {
      adContainer.removeCallbacks(layoutRunnable);
      adContainer.post(layoutRunnable);
    }

    // Resumes the web view under the same online and non-null rule used in onPause.
    if (helper.isOnline(context) && webView != null) {
      webView.onResume();
    }

    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    // Saves the fields that onCreate restores when started without extras; verseReference and
    // shareFileName are rebuilt from them.
    super.onSaveInstanceState(bundle);
    bundle.putInt("ChapQuant", chapterCount);
    bundle.putString("v_text", verseText);
    bundle.putString("b_name", bookName);
    bundle.putInt("v_number", verseNumber);
    bundle.putInt("c_number", chapterNumber);
    bundle.putInt("b_id", bookId);
    bundle.putInt("imgBg", imageBackground);
    bundle.putString("ref", refSource);
  }

  @Override
  public void onStart() {
    // Adds nothing to the base class.
    super.onStart();
  }

  @Override
  public void onStop() {
    // Adds nothing to the base class.
    super.onStop();
  }
}
