/*
 * Shows one chapter of verses in a list fed by loader 112 from a content URI, and lets the reader
 * highlight, favourite, annotate, copy, share or hear verses, and move between chapters. onCreate
 * reads saved options and the Book/Chap/Ver extras, starts an ad chain, builds a VerseAdapter with
 * no cursor and wires buttons, swipes and menus; onLoadFinished then swaps in the rows. Speech
 * uses one static engine that initTtsAndSpeak creates and releaseTts destroys; speakChapter and
 * speakVerse queue utterances, and the progress listener advances speakIndex so a stopped chapter
 * reading resumes where it left off. Highlight choices pass through shared preferences from
 * showHighlightSheet to the sheet's click handler ydisputePalace. Most edits end by restarting
 * loader 112 so rows rebind, and the ad loaders hand over to one another while counting failures
 * in adAttempts, until a web banner takes over.
 */
package free.complete.jewish.bible.houseagainst;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapter.VerseAdapter;
import base.BaseActivity;
import dialog.ChapterDialog;
import font.FontScaler;
import notes.NoteManager;
import database.BibleDatabase;
import gesture.ClickableMovementMethod;
import gesture.SwipeTouchListener;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.ChasteningJotbah;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;
import free.complete.jewish.bible.activity.HighlightedActivity;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.ui.VerseShareActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the text callbacks for the action-bar SearchView and the cursor-loader callbacks;
 * every initLoader and restartLoader call in this class uses id 112 with this instance as the
 * callbacks, so all of them feed the same onLoadFinished.
 */
public class AgainstSpirits extends BaseActivity implements
        SearchView.OnQueryTextListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * A plain main-thread handler used only to post and cancel the delayed message from
     * onNewIntent. The constructor takes this screen but keeps no reference to it.
     */
    private final Handler handler = new ActivityHandler(this);

    // Cached references
    private BibleDatabase database;
    /**
     * Preferences from helper.getPreferences holding the show flags, font step, night mode,
     * last-read chapters, bookTotal and the verse details handed from showHighlightSheet to
     * ydisputePalace.
     */
    private SharedPreferences prefs;
    /**
     * The delayed message from onNewIntent, kept so onPause and onDestroy can remove it from the
     * handler before it runs.
     */
    private Runnable pendingRunnable;

    // Cursor-related fields
    private final String[] fromColumns = {"numero", "texto"};
    /**
     * Paired by index with fromColumns: cursor column "numero" binds to the first view id and
     * "texto" to the second. Both arrays must keep the same length and order.
     */
    private final int[] toViewIds = {R.id.jcommittedDisciples, R.id.kyourselfSurface};

    /**
     * Holder of the row bound most recently by getView; onDestroy drops the reference.
     */
    private VerseAdapter.ViewHolder viewHolder;
    /**
     * Reassigned in getView, in the row click handler and in onContextItemSelected, so it points
     * at whichever cursor the adapter held at that moment. onDestroy closes it unless the screen
     * is being recreated.
     */
    private Cursor currentCursor;

    private Dialog exitDialog;

    private WebView webView;
    /**
     * The highlight sheet from showHighlightSheet. Every path that closes it (onPause, onResume,
     * onDestroy, navigateChapter, ydisputePalace) also sets it to null, so a non-null value means
     * a sheet may still be open.
     */
    private BottomSheetDialog bottomSheet;
    private VerseAdapter adapter;
    private ListView listView;
    private ProgressDialog progressDialog;

    private ImageView notesButton;
    private ImageView commentsButton;
    private ImageView numbersButton;
    private ImageView soundButton;

    private LinearLayout bottomLayout;
    private LinearLayout adContainer;
    private LinearLayout facebookAdView;
    private NativeAdLayout nativeAdLayout;

    private NativeAdView admobNativeView;
    private com.google.android.gms.ads.AdView adView;
    private NativeBannerAd nativeBannerAd;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;

    private RelativeLayout loadingLayout;
    private ViewGroup rootView;
    private TextView emptyView;
    private TextView titleView;

    private Context context;
    private androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Options menu kept by onCreateOptionsMenu so toggleOption can retitle its items; it is null
     * until the menu is first built, and toggleOption checks for that before looking up items.
     */
    private Menu menu;

    /**
     * Each flag is set when this screen opens the matching singleton dialog (FontScaler,
     * NoteManager, ChapterDialog), so the lifecycle methods dismiss only dialogs this screen
     * showed: text size in onStop and onDestroy, notes in onDestroy, chapters in onPause and
     * onDestroy.
     */
    private boolean textSizeOpened;
    private boolean notesOpened;
    private boolean chaptersOpened;

    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    /**
     * A single engine shared across instances through this static soft reference. Every use checks
     * both the reference and get() for null, since either can be empty: the reference after
     * releaseTts, the referent if it was collected.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private UtteranceProgressListener progressListener;
    private final AppHelper helper = AppHelper.INSTANCE;

    /** Whether the shared engine in ttsRef is ready; static like it, and cleared with it. */
    private static boolean ttsReady;
    /**
     * True while the search view is expanded or a query is active. speakChapter and speakVerse
     * refuse to speak while it is set and show a toast instead.
     */
    private boolean searching;
    /**
     * Display flags loaded from prefs with a default of true and flipped by toggleOption; getView
     * reads the live values on every bind in addition to the values fixed in the adapter.
     */
    private boolean showNotes;
    private boolean showNumbers;

    /**
     * bookId, chapterNumber, verseNumber and chapterCount come from the launch extras, and
     * verseNumber 0 means no verse was requested. bookTotal is read from prefs and marks the last
     * book for navigation and for dimming the forward arrow.
     */
    private int bookId, chapterNumber, verseNumber, chapterCount, bookTotal;
    /**
     * dailyFlag is the "Daily" extra. bookIndex is the database's index for bookId and is what
     * origin, commentary and note lookups take. speakIndex is the cursor row the next chapter
     * reading starts from; speakCount is the row count of the last chapter queued.
     */
    private int dailyFlag, bookIndex, speakIndex, speakCount;
    private int modType, fontSize, colorNote;
    private int colorBackground, colorText, colorTail;
    private int colorVerseText, imgBg;
    private String bookName;

    private String audioLang, audioVoices;
    /**
     * Rate and pitch as handed to the engine, derived in initTtsAndSpeak from tenths stored in the
     * default preference file.
     */
    private double speechRate, pitch;
    private boolean showComments;
    /**
     * Counts ad-loader tries starting at 1. Each loader runs only while the count is at most 6, so
     * after six counted failures it reaches 7 and whichever loader is called next shows the web
     * banner instead.
     */
    private int adAttempts = 1;
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private static class ActivityHandler extends Handler {
        public ActivityHandler(AgainstSpirits context) {
            super();
        }
    }

    /**
     * This stops and shuts down the shared engine and clears the static reference and ready flag,
     * so the next request creates a new engine. The sound button returns to its idle colour.
     */
    private void releaseTts() {
        // Cleared before anything else so a speak request arriving during teardown sees the engine
        // as not ready and takes the rebuild path.
        ttsReady = false;
        if (ttsRef != null) {
            if (ttsRef.get() != null) {
                ttsRef.get().stop();
                ttsRef.get().shutdown();
                ttsRef = null;
            }
        }
        if (progressListener != null) {
            progressListener = null;
        }

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
        }
    }

    // Loads the WebView banner
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // The banner is built only when the helper reports a connection; otherwise the WebView is
        // left as the layout defined it.
        if (helper.isOnline(this)) {
            webView = this.findViewById(R.id.jinterpreterSolomon);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layer from KitKat on, software layer on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies for this WebView are accepted only from Lollipop, where
                    // CookieManager offers the per-view setting.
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
                        // Links leaving the banner page are opened outside the WebView
                        if (url != null
                                && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))
                                && !url.endsWith(".banner.html")) {
                            helper.openUrl(context, url);
                            return true;
                        }
                        // Other schemes, a null address and any address ending in .banner.html
                        // fall through to here and load inside the WebView itself.
                        return false;
                    }
                });
                // The address is the base URL resource followed by "a/", the package name and
                // ".banner.html", so each app package requests a page named after itself.
                String remoteBanner = getResources().getString(R.string.emagiciansForever) + "a/" + getPackageName() + ".banner.html";
                webView.loadUrl(remoteBanner);
            }
        }
    }

    /**
     * Only failures passing through here count toward the cap; the Facebook null-ad path and the
     * switch from AdMob native to banner when the native type is not 1 move on without counting.
     */
    private void countAdFailure() {
        adAttempts++;
    }

    /**
     * Builds the legacy parameter map whose only entry is the utterance id. The progress listener
     * sees that id in onStart, onDone and onError; text queued with a null map carries no id and
     * therefore raises no progress callbacks.
     */
    private HashMap<String, String> ttsParams(@NonNull String speakId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, speakId);
        return params;
    }

    /**
     * Adds an AdMob banner sized by the helper to adContainer. On load failure it removes the
     * view, logs, counts a failure and hands over to loadFacebookBanner; when AdMob is off or
     * there is no container it goes to Facebook at once without counting. Past six attempts it
     * shows the web banner.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (RearmostDeceive.admobEnabled && adContainer != null) {
                adView = new com.google.android.gms.ads.AdView(context);
                adView.setAdSize(helper.getAdSize(context, activity));
                adView.setAdUnitId(getString(R.string.wcongregationAcacia));
                adContainer.setGravity(Gravity.CENTER);
                final com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
                // The last known location stored in RearmostDeceive is attached to the request
                // only when one exists.
                if (RearmostDeceive.lastLocation != null) {
                    adRequest.setLocation(RearmostDeceive.lastLocation);
                }
                // The banner view is placed in the centred container before the request is sent,
                // so a loaded ad appears with no further step; on failure the listener removes it
                // again.
                adContainer.addView(adView);
                adView.loadAd(adRequest.build());
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adContainer.removeView(adView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        countAdFailure();
                        loadFacebookBanner();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            } else {
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Queues a chapter reading on the shared engine starting at row speakIndex of the given
     * cursor. With speakIndex 0 it first says the book name and chapter number and pauses 1000 ms;
     * each row then adds its origin line (no utterance id, 900 ms pause) when one exists, and its
     * text under id "Chapter" followed by an 800 ms pause. Example: a three-verse chapter stopped
     * after verse 2 has speakIndex 2, so the next call skips the header and queues only the third
     * row.
     */
    private void speakChapter(final Cursor mVersCursor) {

        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }

        // With an engine not yet ready, or while search is open, nothing is queued, speakIndex is
        // left as it was and a toast shows the first string of a resource array.
        if (!ttsReady || searching) {

            Toast.makeText(activity, getResources().getStringArray(R.array.elivedTreasure)[0], Toast.LENGTH_LONG).show();

        } else {

            if (ttsRef != null) {

                if (ttsRef.get() != null) {

                    HashMap<String, String> callbackMap = ttsParams("Chapter");
                    HashMap<String, String> headerMap = ttsParams("Header");
                    HashMap<String, String> silentMap = ttsParams("Silence");

                    if (helper.shouldShowTtsNotice(context)) {
                        helper.showMessage(context, rootView, String.valueOf(getResources()
                                .getText(R.string.ienemiesTherefore)), "SHORT", 4);
                    }

                    // The sound button takes the speaking tint; onDone, a stop, onPause, onStop or
                    // releaseTts put back the idle tint.
                    soundButton.setColorFilter(getResources().getColor(R.color.jjezreeliteLikeness));

                    if (speakIndex == 0) {
                        ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerMap);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silentMap);
                    }

                    String versiculo;
                    String verseId;

                    if (mVersCursor != null && !mVersCursor.isClosed()) {

                        // speakCount is the full row count of the cursor, not the number of rows
                        // queued; onDone compares speakIndex with it to tell when the chapter has
                        // ended.
                        speakCount = mVersCursor.getCount();

                        // moveToPosition fails when speakIndex is past the last row or the cursor
                        // is empty; then only the header, if speakIndex was 0, has been queued.
                        if (mVersCursor.moveToPosition(speakIndex)) {
                            do {

                                verseId = mVersCursor.getString(mVersCursor.getColumnIndexOrThrow("numero"));
                                // The "numero" value must parse as an int; the origin lookup takes
                                // the database book index rather than bookId.
                                String origin = database.getOrigin(bookIndex, chapterNumber, Integer.parseInt(verseId));

                                if (origin != null && !origin.equals("")) {
                                    ttsRef.get().speak(origin, TextToSpeech.QUEUE_ADD, null);
                                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silentMap);
                                }

                                versiculo = mVersCursor.getString(mVersCursor.getColumnIndexOrThrow("texto"));

                                if (versiculo != null && !versiculo.equals("")) {

                                    ttsRef.get().speak(versiculo, TextToSpeech.QUEUE_ADD, callbackMap);
                                    ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silentMap);
                                }

                            } while (mVersCursor.moveToNext());
                        }
                    }
                }
            }
        }
    }

    // AdMob native ad loader
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Tries an AdMob native ad when the helper's native ad type is 1 and otherwise goes to the
        // AdMob banner loader. With AdMob off or no container it counts a failure and moves to
        // Facebook, and past six attempts it shows the web banner.
        if (adAttempts <= 6) {
            if (RearmostDeceive.admobEnabled && adContainer != null) {
                if (helper.getNativeAdType(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.zsomewhereKingdoms));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            boolean isDestroyed = false;
                            // isDestroyed exists only from API 17, so on older devices only
                            // isFinishing and isChangingConfigurations guard this late callback.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            // An ad arriving after the screen has gone, or while it is being
                            // recreated, is destroyed at once and never attached to a view.
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }

                            // A previously held native ad is destroyed before the new one takes
                            // its place, so this screen holds at most one at a time.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(R.layout.yourself_family, null);
                            helper.populateNativeAd(nativeAd, admobNativeView, false);
                            // The container is emptied first so the native ad view becomes its
                            // only child.
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });
                    // Video creatives in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build());
                    com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
                    if (RearmostDeceive.lastLocation != null) {
                        adRequest.setLocation(RearmostDeceive.lastLocation);
                    }
                    builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            adContainer.removeView(admobNativeView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                            countAdFailure();
                            // After the native request fails, its view is removed, one failure is
                            // counted and the chain continues with the AdMob banner.
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                countAdFailure();
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Stops current and queued speech but keeps the engine, unlike releaseTts. speakIndex is not
     * touched, so a later chapter reading resumes from the row after the last verse that finished.
     */
    private void stopSpeech() {
        if (ttsRef != null) {
            if (ttsRef.get() != null) {
                ttsRef.get().stop();
            }
        }
    }

    /**
     * Flips one display option (1 comments, 2 notes, 3 numbers), updates its button tint, menu
     * title and saved preference, then rebuilds the adapter so rows rebind with the new flags. Any
     * other option value changes no flag but the list is still rebuilt and reloaded.
     */
    private void toggleOption(int option) {
        // Hide any visible views
        emptyView.setVisibility(View.GONE);

        // Get menu items
        MenuItem commentsMenuItem = null;
        MenuItem notesMenuItem = null;
        MenuItem numbersMenuItem = null;

        if (menu != null) {
            commentsMenuItem = menu.findItem(R.id.comen);
            notesMenuItem = menu.findItem(R.id.note);
            numbersMenuItem = menu.findItem(R.id.numbers);
        }

        switch (option) {
            case 1: // Comments
                if (showComments) {
                    // Turn off comments
                    showComments = false;
                    if (commentsButton != null) {
                        commentsButton.setColorFilter(getResources().getColor(R.color.otailFather));
                    }
                    if (commentsMenuItem != null) {
                        commentsMenuItem.setTitle(getResources().getString(R.string.qwontKings));
                    }
                } else {
                    // Turn on comments
                    showComments = true;
                    if (commentsButton != null) {
                        commentsButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                    }
                    if (commentsMenuItem != null) {
                        commentsMenuItem.setTitle(getResources().getString(R.string.ypluckedCountries));
                    }
                }
                // Save preference
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;

            case 2: // Notes
                // Notes can be toggled only when at least one note exists in the database; with
                // none a message shows, showNotes keeps its value and the list is still rebuilt
                // below. The count cursor is closed right after it is read.
                Cursor notesCursor = database.getNotes();
                int noteCount = notesCursor.getCount();
                notesCursor.close();
                if (noteCount == 0) {
                    helper.showMessage(context, rootView,
                            String.valueOf(getResources().getText(R.string.ounderstandinHearing)), "LONG", 2);
                } else {
                    if (showNotes) {
                        // Turn off notes
                        showNotes = false;
                        if (notesButton != null) {
                            notesButton.setColorFilter(getResources().getColor(R.color.otailFather));
                        }
                        if (notesMenuItem != null) {
                            notesMenuItem.setTitle(getResources().getString(R.string.xcomingDown));
                        }
                    } else {
                        // Turn on notes
                        showNotes = true;
                        if (notesButton != null) {
                            notesButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                        }
                        if (notesMenuItem != null) {
                            notesMenuItem.setTitle(getResources().getString(R.string.bkingdomFather));
                        }
                    }
                    // Save preference
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;

            case 3: // Numbers
                if (showNumbers) {
                    // Turn off numbers
                    showNumbers = false;
                    if (numbersButton != null) {
                        numbersButton.setColorFilter(getResources().getColor(R.color.otailFather));
                    }
                    if (numbersMenuItem != null) {
                        numbersMenuItem.setTitle(getResources().getString(R.string.acanaanitesBurdens));
                    }
                } else {
                    // Turn on numbers
                    showNumbers = true;
                    if (numbersButton != null) {
                        numbersButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                    }
                    if (numbersMenuItem != null) {
                        numbersMenuItem.setTitle(getResources().getString(R.string.labaddonWorship));
                    }
                }
                // Save preference
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // Create new adapter with current settings
        adapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(adapter);

        // Always restart the loader to ensure data is refreshed
        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, AgainstSpirits.this);

        helper.animateView(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the shared engine and, once onInit reports success, continues with the request: from
     * 1 reads the chapter in the adapter's cursor, from 2 speaks the given verse text and number,
     * any other value only closes the spinner. The spinner stays up until a progress callback, an
     * error, or that last path dismisses it.
     */
    private void initTtsAndSpeak(final int from, final String text, final String number) {
        progressDialog = new ProgressDialog(context);

        // The dialog title depends on whether a verse number was passed: null or empty, as for a
        // chapter reading, selects one string and any other value the other.
        int titleRes = (number == null || number.equals("")) ?
                R.string.atwelveWorship : R.string.mhoshianaForsaken;

        progressDialog.setTitle(getResources().getString(titleRes));
        progressDialog.setMessage(getResources().getString(R.string.frequirementsStrength));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // The dialog is shown only while the screen is not finishing, but it is always created, so
        // later dismiss calls from the callbacks have a dialog to act on.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Language and voice come from the default preference file, not from prefs; audioVoices is
        // null when no voice has been stored.
        audioLang = dPrefs.getString("pref_audio_lang", getString(R.string.cnonexistentDestroying));
        audioVoices = dPrefs.getString("pref_audio_voices", null);
        speechRate = dPrefs.getInt("pref_audio_speed", 0);
        pitch = dPrefs.getInt("pref_audio_voice", 0);

        // Stored rate and pitch are tenths: a stored 15 gives a rate of 1.5 and a stored 8 gives a
        // pitch of 0.8, while 0, the unset default, falls back to 1.1 for rate and 0.8 for pitch.
        speechRate = (speechRate == 0) ? 1.1f : (float) speechRate / 10;
        pitch = (pitch == 0) ? 0.8f : (float) pitch / 10;

        // ttsRef is static, so the engine made here is shared by every instance of this screen
        // until releaseTts clears it. Nothing is spoken until onInit reports SUCCESS. An engine
        // made earlier is shut down first.
        releaseTts();
        // The engine is built on the application context and asks for a specific engine by package
        // name. onInit runs after this method returns, so the progress listener attached below is
        // in place before anything is queued.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {

                        if (ttsRef != null && ttsRef.get() != null) {
                            // The Locale is built from the stored language code alone, with no
                            // country; pitch and rate are narrowed to float for the engine.
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float) pitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A voice string without ';' is ignored and the engine keeps whatever
                            // voice the locale gives; the voice API needs Lollipop.
                            if (audioVoices != null && audioVoices.contains(";")) {
                                // Stored voice: name;language_country;quality;latency;network;[features]
                                String[] info = audioVoices.split(";");
                                // The locale field is split on '_', so "en_US" gives "en" and "US"
                                // for the voice locale.
                                String[] lang = info[1].split("_");
                                // The sixth field is a bracketed list; substring drops its first
                                // and last characters, so "[a,b]" becomes the features "a" and
                                // "b".
                                String[] features = info[5].substring(1, info[5].length() - 1).split(",");
                                // Meterlas a set
                                Set<String> featureSet = new HashSet<>(Arrays.asList(features));
                                // Add the gender feature taken from the voice name.
                                if (info[0].contains("female")) {
                                    // "female" is tested before "male" because any name containing
                                    // "female" also contains "male"; a name with neither adds no
                                    // gender feature.
                                    featureSet.add("female");
                                } else if (info[0].contains("male")) {
                                    featureSet.add("male");
                                }
                                // Quality, latency and the network flag come from the third to
                                // fifth fields; a non-numeric quality or latency throws
                                // NumberFormatException here.
                                Voice thisVoice = new Voice(info[0], new Locale(lang[0], lang[1]), Integer.parseInt(info[2]), Integer.parseInt(info[3]), Boolean.parseBoolean(info[4]), featureSet);
                                if (ttsRef != null) {

                                    if (ttsRef.get() != null) {
                                        ttsRef.get().setVoice(thisVoice);
                                    }
                                }
                            }
                        }
                        // The ready flag is set only after language, pitch, rate and voice are
                        // applied, so requests that check ttsReady reach a configured engine.
                        ttsReady = true;
                        if (from == 1) {
                            speakChapter(adapter.getCursor());
                        } else if (from == 2) {
                            speakVerse(text, number);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // An init error leaves the engine in ttsRef but marked not ready, so the next
                    // request comes back here and releaseTts shuts the old one down before a new
                    // one is built.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity,
                            getResources().getStringArray(R.array.elivedTreasure)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        if (ttsRef != null) {

            if (ttsRef.get() != null) {

                ttsRef.get().setOnUtteranceProgressListener((progressListener = new UtteranceProgressListener() {

                    @Override
                    public void onRangeStart(String utteranceId, int start, int end, int frame) {
                        // Any progress callback closes the spinner, so it disappears as soon as
                        // the first queued utterance starts.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onStart(String utteranceId) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        progressDialog.dismiss();
                        // onDone fires for every utterance that carries an id, including the
                        // header and the silences; only a chapter verse ("Chapter") moves
                        // speakIndex on, so it is the row to resume at. It returns to 0 when it
                        // equals speakCount or when a single verse ("Verse") ends, so the next
                        // chapter reading starts again with the header.
                        if (speakIndex == speakCount || utteranceId.equals("Verse")) {
                            // UtteranceProgressListener callbacks do not arrive on the main
                            // thread, so the button recolour is posted to the list view rather
                            // than done here.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            // Example with three rows from speakIndex 0: the three "Chapter"
                            // completions raise speakIndex to 3, and the silence queued after the
                            // last verse then finds 3 equal to speakCount and resets it here.
                            speakIndex = 0;
                        } else if (utteranceId.equals("Chapter")) {
                            speakIndex++;
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // An engine error resets the reading position and the ready flag, so the
                        // next request rebuilds the engine and starts the chapter again from the
                        // header.
                        speakIndex = 0;
                        ttsReady = false;
                        progressDialog.dismiss();
                        Toast.makeText(activity,
                                getResources().getStringArray(R.array.elivedTreasure)[0], Toast.LENGTH_LONG).show();
                    }
                }));
            }
        }
    }

    // Facebook native ad loader
    private void loadFacebookBanner() {
        // Requests a Facebook native banner when online, enabled and with a container present. On
        // error it logs, counts a failure and moves to loadAdmobNative; when the checks fail it
        // counts one and does the same; past six attempts it shows the web banner.
        if (adAttempts <= 6) {
            if (helper.isOnline(this) && RearmostDeceive.facebookEnabled && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(context, getString(R.string.bneighborsCorner));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(facebookAdView);
                        countAdFailure();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // unregisterView detaches any earlier registration of this ad before it is
                        // bound to the new views.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();
                            // Add the Ad view into the ad container.
                            nativeAdLayout = findViewById(R.id.rbeautifulZeboiimto);
                            // The ad is drawn in its own NativeAdLayout found by id, not in
                            // adContainer.
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(AgainstSpirits.this);
                            facebookAdView = (LinearLayout) inflater.inflate(R.layout.surely_finished, nativeAdLayout, false);
                            if (facebookAdView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(facebookAdView);
                                MediaView nativeAdIcon = facebookAdView.findViewById(R.id.evalleyPeople);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.wmarriageGathered);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.ginhabitantYochanan);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.fshortlyTemple);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                // Add adChoices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.tdevotedEveryone);
                                // The AdChoices icon is built for this ad and layout, tinted,
                                // sized to 14 dp and placed first in its own container after that
                                // container is cleared.
                                AdOptionsView adOptionsView = new AdOptionsView(AgainstSpirits.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context, R.color.tisraeliteFathers));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Icon, title, body and call-to-action are all registered as
                                // clickable; the icon view is also passed as the ad's media view.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(
                                        facebookAdView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // A null ad field at this point sends the chain on to AdMob native
                            // without counting a failure.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // Request an ad
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                countAdFailure();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor mNewCursor) {
        // The loading overlay added in onCreate is hidden on every delivery, including those after
        // a restart.
        loadingLayout.setVisibility(View.INVISIBLE);
        // The jump to the "Ver" extra waits for the first rows; the one posted in onCreate may come first.
        if (mNewCursor != null && adapter.swapCursor(mNewCursor) == null && verseNumber != 0) {
            // setSelection takes the zero-based row, so a requested verse 5 selects row 4.
            listView.setSelection(verseNumber - 1);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like back, so it too releases speech and counts
        // toward the exit dialog.
        onBackPressed();
        return true;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // On reset the adapter drops its cursor, and the cursor it returns is closed here.
        if (adapter != null) {
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press shuts down speech and adds one to a static counter in RearmostDeceive;
        // from the tenth press on, a three-button exit dialog shows instead of going back. Yes and
        // More reset the counter and close the task, More first opening a link taken from a
        // resource; No resets it and goes back normally.
        releaseTts();
        RearmostDeceive.backPressCount++;
        if (RearmostDeceive.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.everyone_children, null);

            Button yes = ll.findViewById(R.id.yes);
            Button more = ll.findViewById(R.id.more);
            Button no = ll.findViewById(R.id.no);

            exitDialog.setContentView(ll);


            // The dialog is shown only while the screen is not finishing, but the button handlers
            // are attached either way.
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    RearmostDeceive.backPressCount = 0;
                    helper.setAppRunning(getApplicationContext(), false);
                    // finishAffinity closes this activity and every activity below it in the same
                    // task.
                    finishAffinity();
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    RearmostDeceive.backPressCount = 0;

                    Intent browse = null;

                    if (analytics != null) {
                        analytics.logEvent(context, "Exit menu", "Button", "More");
                    }

                    browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.eseparateRighteousnes)));

                    startActivity(browse);
                    helper.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RearmostDeceive.backPressCount = 0;
                    exitDialog.dismiss();
                    // Calls the superclass directly so this override, with its counter and dialog,
                    // is skipped for this one back step.
                    AgainstSpirits.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Handles the long-press verse menu. Number, text, commentary and note come from the
        // pressed row's ViewHolder, the verse id from the adapter row id, and three share texts
        // (FB, Other, WA) are built up front for the share cases.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        currentCursor = adapter.getCursor();

        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout vi = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder contextViewHolder = (VerseAdapter.ViewHolder) vi.getTag();
        TextView mTextVersicl = contextViewHolder.number;
        TextView mTextVers = contextViewHolder.text;
        TextView mTextComentario = contextViewHolder.commentary;
        TextView mTextNote = contextViewHolder.note;

        String verseId = String.valueOf(info.id);
        String verseNumber = String.valueOf(mTextVersicl.getText());
        String verseText = String.valueOf(mTextVers.getText());
        String verseCommentary = String.valueOf(mTextComentario.getText());
        String verseNote = String.valueOf(mTextNote.getText());
        String messageFb = helper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        String messageOther = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        String messageWa = helper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

        switch (item.getItemId()) {
            case R.id.mark:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Mark");
                }

                // The row's current colour becomes the start colour for the highlight sheet or the
                // un-highlight fade; getView sets backgrounds with setBackgroundColor, which gives
                // the ColorDrawable this cast expects.
                int backColor = ((ColorDrawable) vi.getBackground()).getColor();
                // The cursor sits on the row bound last, so it is moved to the pressed one.
                currentCursor.moveToPosition(position);
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

                // Mark "0" means not highlighted, so the colour sheet opens; any other value sets
                // the mark back to 0 and fades the row to the plain background over 300 ms.
                if (mark.equals("0")) {
                    showHighlightSheet(verseId, position, backColor, verseNumber, verseText);
                } else {
                    database.setMark(verseId, 0);
                    helper.animateBackground(context, vi, backColor, colorBackground, 300, 0);
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.dadulterersEgyptians)), "SHORT", 3);
                }
                // Restarting the loader reloads rows so the changed mark shows when they rebind.
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.listen:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Listen");
                }

                // A Listen press while the engine is speaking only stops speech and restores the
                // idle tint.
                if (ttsRef != null) {
                    if (ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                        return true;
                    }
                }

                // With a ready engine the verse is spoken now; otherwise the engine is built and
                // speakVerse runs from onInit with the same text and number.
                if (ttsReady) {
                    speakVerse(verseText, verseNumber);
                } else {
                    initTtsAndSpeak(2, verseText, verseNumber);
                }
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Notes");
                }
                // The note editor opens for the verse id parsed from the adapter row id.
                NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(verseId), 0);
                notesOpened = true;
                return true;
            case R.id.fav:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                }
                // The result of toggleFavorite selects which of two messages shows; the loader
                // restart then lets the row reflect the change.
                if (database.toggleFavorite(verseId)) {
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.nopposedThrone)), "SHORT", 1);
                } else {
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.wdiblahEverlasting)), "SHORT", 1);
                }
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            // Item 7777 is the one onCreateContextMenu adds when the row has a note; it copies the
            // note text shown in the row.
            case 7777:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), verseNote);
                    clipboardManager.setPrimaryClip(clipData);
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                }

                // Nothing is copied when the row shows no commentary text.
                if (!verseCommentary.equals("")) {
                    ClipboardManager clipboardManagerCm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboardManagerCm != null) {
                        ClipData clipDataCm = ClipData.newPlainText(getResources()
                                .getText(R.string.app_name), verseCommentary);
                        clipboardManagerCm.setPrimaryClip(clipDataCm);
                        helper.showMessage(context, rootView, String.valueOf(getResources()
                                .getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                    }
                }
                return true;
            case R.id.face:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }

                //shareLinkContent: Facebook
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(messageFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();

                // The Facebook share carries the FB share text as its quote and a store link for
                // this package with referral parameters.
                new com.facebook.share.widget.ShareDialog(this)
                        .show(content);
                return true;
            case R.id.copy:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                }

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clipData = ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), messageOther);
                    clipboard.setPrimaryClip(clipData);
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                }
                return true;
            case R.id.share:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                }

                Intent shareIntent;
                shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bstrengthenedPossession));
                shareIntent.putExtra(Intent.EXTRA_TEXT, messageOther);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ustrongholdOthers)));
                return true;
            case R.id.whats:
                // WhatsApp sharing runs only when the helper finds the app installed, and a
                // missing handler is caught and ignored.
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, messageWa);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.share_as_img:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }

                // VerseShareActivity receives the verse, its book and chapter, the chapter count
                // and the image background; the verse number must parse as an int.
                Intent intent = new Intent(context, VerseShareActivity.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumber));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // The action is set to the current time in milliseconds, so each launch intent
                // differs from the one before.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads preferences, starts the ad chain, reads the launch extras, then builds the list,
        // loading overlay and adapter and wires buttons, menus, swipes and the filter. The loader
        // is started before the database is opened, and its results only arrive later in
        // onLoadFinished.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fought_laodicea);

        context = this;
        activity = this;

        // Ads and settings are initialised only when RearmostDeceive's static flags show they have
        // not been already.
        if (!RearmostDeceive.adsInitialized) {
            helper.initAds(getApplicationContext());
        }
        if (!RearmostDeceive.settingsInitialized) {
            helper.initSettings(context.getApplicationContext());
        }

        final androidx.appcompat.app.ActionBar av = getSupportActionBar();
        helper.setupWindow(context, getWindow());
        rootView = findViewById(android.R.id.content);
        bottomLayout = findViewById(R.id.vmoreoverAttentive);
        adContainer = findViewById(R.id.yincorruptibiStumbling);
        emptyView = findViewById(android.R.id.empty);

        if (av != null) {
            av.setDisplayHomeAsUpEnabled(true);
            av.setDisplayShowHomeEnabled(true);
            av.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The custom view's text field becomes titleView, which shows the book and chapter and
            // opens the chapter picker when tapped.
            View view = inflater.inflate(R.layout.thing_another, null);
            titleView = view.findViewById(R.id.lcalledMountains);
            av.setCustomView(view);
            av.setDisplayShowCustomEnabled(true);
        }

        // getPreferences ignores the name and returns the one shared "BiblePreferences" file, so
        // every instance of this screen shares the same options.
        prefs = helper.getPreferences(context, getClass().getSimpleName());
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean isNoBanner = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        // These static values in RearmostDeceive are shared beyond this screen; textMode later
        // formats book names when moving across books.
        RearmostDeceive.chapterOpenCount++;
        RearmostDeceive.textMode = prefs.getString("pazbproclamationWaters", "DEFAULT");

        // Purchases are checked again only while no purchase is stored.
        if (!isPurchased) {
            helper.verifyPurchases(context, activity);
        }


        if (analytics != null) {
            analytics.logScreenView(this, "Verses");
        }

        LinearLayout contenido = findViewById(R.id.contenido);

        // The ad type picks the first loader in the chain: 1 Facebook, 2 AdMob native, 3 web
        // banner; 0 empties and hides the container and removes the content padding, yet still
        // calls loadFacebookBanner. Any other value loads nothing.
        if (helper.isOnline(context) && !isNoBanner && !isPurchased) {
            int adsType = helper.getAdType(this);

            switch (adsType) {
                case 1:
                    loadFacebookBanner();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contenido.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookBanner();
                    break;
            }
        }

        // With no-banner or a purchase stored, the container is hidden and the padding kept for it
        // is removed.
        if (isNoBanner || isPurchased) {
            adContainer.setVisibility(View.GONE);
            contenido.setPadding(0, 0, 0, 0);
        }

        // Row colours are read once here; getView uses them for plain, daily and origin styling.
        colorBackground = getResources().getColor(R.color.nprincessesInheritance);
        colorText = getResources().getColor(R.color.jjezreeliteLikeness);
        colorTail = getResources().getColor(R.color.tisraeliteFathers);
        colorVerseText = getResources().getColor(R.color.iheavennotBarricade);
        colorNote = getResources().getColor(R.color.pthistleStopped);


        // Applies the saved night mode before the list is built.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);
        Bundle extras = getIntent().getExtras();

        // Without extras, book and chapter stay 0 and bookName stays null.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            if (dailyFlag == 1) {
                // Opened from the daily notification: remember it as last read
                SharedPreferences.Editor editorLast = prefs.edit();
                editorLast.putString("last" + bookName, String.valueOf(chapterNumber));
                editorLast.putInt("lastBook", bookId);
                editorLast.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }

        listView = findViewById(android.R.id.list);
        // Text filtering on the list is enabled; the filtering itself goes through the adapter's
        // FilterQueryProvider set further down.
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(this.scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.yhebrewsAbiathar);

        // The overlay covers the root view until the first cursor arrives in onLoadFinished. The
        // progress bar is also the list's empty view.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.nprincessesInheritance));
        // Create a progress bar to display while the list loads
        ProgressBar progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleLarge);

        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        // Must add the progress bar to the root of the layout
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        // The spinner is 100 by 100 pixels, centred in the overlay.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressBar, params);

        rootView.addView(loadingLayout);

        // Loader 112 supplies the verses. The adapter below starts with a null cursor until
        // onLoadFinished swaps one in.
        androidx.loader.app.LoaderManager.getInstance(activity).initLoader(112, null, this);
        // The database supplies the book index, origins, commentaries, notes, marks and searches
        // used by the rest of the screen.
        database = BibleDatabase.getInstance(context);
        database.open();

        // The title reads "<book name> <chapter>", for example book "Ruth" chapter 2 shows "Ruth
        // 2".
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        bookIndex = database.getBookIndex(bookId);
        adapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(adapter);

        // verseNumber - 1 is the zero-based row: verse 7 starts a 120 ms smooth scroll to row 6
        // and setSelection then snaps to it; any exception is ignored.
        if (verseNumber != 0) {

            // Select scroll
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {

                    }
                }
            });
        }

        ImageView home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens AnimalsAgainst on top of this screen without finishing it.
                Intent intent = new Intent(AgainstSpirits.this, AnimalsAgainst.class);
                startActivity(intent);
            }
        });

        ImageView buttonLeft = findViewById(R.id.prev);
        ImageView buttonRight = findViewById(R.id.next);
        // The back arrow is dimmed on book 1 chapter 1 and the forward arrow on the last chapter
        // of book bookTotal; both stay clickable, and navigateChapter itself stops at those two
        // ends.
        buttonLeft.setColorFilter((bookId == 1 && chapterNumber == 1) ?
                getResources().getColor(R.color.ufiftythreeJudgment) : getResources().getColor(R.color.tisraeliteFathers));
        buttonRight.setColorFilter((bookId == bookTotal && chapterNumber == chapterCount) ?
                getResources().getColor(R.color.ufiftythreeJudgment) : getResources().getColor(R.color.tisraeliteFathers));

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the Listen menu item: a press while speaking stops, otherwise the
                // chapter is read, building the engine first when it is not ready.
                if (ttsRef != null) {
                    if (ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                        return;
                    }
                }
                if (ttsReady) {
                    speakChapter(adapter.getCursor());
                } else {
                    initTtsAndSpeak(1, "", "");
                }
            }
        });

        commentsButton = findViewById(R.id.comments);
        String coms = getResources().getString(R.string.nmothersOppression);

        // A resource value "0" hides the comments button and leaves it without a click handler;
        // any other value tints it by showComments and lets it call toggleOption(1).
        if (coms.equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {

            commentsButton.setColorFilter((showComments ? getResources().getColor(R.color.tisraeliteFathers) : getResources().getColor(R.color.otailFather)));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        notesButton = findViewById(R.id.notes);
        String notes = getResources().getString(R.string.fcontemptibleAnother);
        // Same rule for notes: "0" hides the button, anything else tints it by showNotes and lets
        // it call toggleOption(2).
        if (notes.equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter((showNotes ? getResources().getColor(R.color.tisraeliteFathers) : getResources().getColor(R.color.otailFather)));
            notesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }

        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter((showNumbers ? getResources().getColor(R.color.tisraeliteFathers) : getResources().getColor(R.color.otailFather)));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        ImageView textSizeButton = findViewById(R.id.text);
        textSizeButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
        textSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Font");
                }

                // The font dialog receives the book, chapter and verse details; the new size takes
                // effect through onResume, which reads the saved fontSize step again.
                FontScaler.INSTANCE
                        .show(context, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
            }
        });

        //Opciones de menu
        registerForContextMenu(listView);

        //Clicks en los items
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItem returns the adapter's cursor moved to the clicked row, so mark below is
                // read for that row.
                currentCursor = (Cursor) adapter.getItem(position);

                if (currentCursor == null) {
                    return;
                }

                VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) view.getTag();

                String verseText = String.valueOf(holder.text.getText());
                String verseNumber = String.valueOf(holder.number.getText());
                String verseId = String.valueOf(id);
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                int backColor = ((ColorDrawable) view.getBackground()).getColor();

                // Same mark rule as the context menu: unmarked opens the colour sheet, marked is
                // cleared to 0; here the fade is passed dailyFlag where the context menu passes 0.
                if (mark.equals("0")) {
                    showHighlightSheet(verseId, position, backColor, verseNumber, verseText);
                } else {
                    database.setMark(verseId, 0);
                    helper.animateBackground(context, view, backColor, colorBackground, 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.dadulterersEgyptians)), "SHORT", 3);
                }
                view.setSelected(true);
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, AgainstSpirits.this);
            }

        });


        // Runs on the filter's worker thread. Empty text returns the adapter's current cursor, a
        // single character reloads the whole chapter, and two or more characters search this book
        // and chapter, so typing "lo" queries database.search with "lo".
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return adapter.getCursor();
                } else {

                    if (constraint.length() > 1) {
                        return database.search(bookId, chapterNumber, constraint.toString());
                    } else {
                        //Recargamos el capitulo actual
                        return database.getVerses(bookId, chapterNumber);
                    }
                }
            }
        });


        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title opens the chapter picker for this book.
                ChapterDialog.INSTANCE.show(context, bookId, chapterCount, bookName);
                chaptersOpened = true;
            }
        });

        // Swiping right goes back a chapter and left goes forward; swiping up shows and down hides
        // the bottom button bar.
        listView.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void right() {
                navigateChapter("prev");
            }

            @Override
            public void left() {
                navigateChapter("next");
            }

            @Override
            public void up() {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void down() {
                bottomLayout.setVisibility(View.GONE);
            }
        });

        // The background image choice is read once and passed on to the image-share screen.
        imgBg = helper.getImageBackground(context);

    }

    //LongCLick en contextual
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu and adjusts it to the pressed row: hides copy-commentary when
        // commentaries are off or the row has none, retitles the note item and adds item 7777 when
        // the row has a note, shows WhatsApp only when installed, and titles the favourite and
        // mark items by the verse's state.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.likeness_language, menu);

        MenuItem fav;
        MenuItem markMenuItem;
        MenuItem whats;
        MenuItem note;
        MenuItem copyCom;

        fav = menu.findItem(R.id.fav);
        markMenuItem = menu.findItem(R.id.mark);
        whats = menu.findItem(R.id.whats);
        note = menu.findItem(R.id.note);
        copyCom = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout vi = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder contextViewHolder = (VerseAdapter.ViewHolder) vi.getTag();

        TextView mTextComentario = contextViewHolder.commentary;
        TextView mTextNote = contextViewHolder.note;

        String verseCommentary = String.valueOf(mTextComentario.getText());
        String verseId = String.valueOf(info.id);
        String verseNote = String.valueOf(mTextNote.getText());


        if (getResources().getString(R.string.nmothersOppression).equals("0")) {
            copyCom.setVisible(false);
        }

        // Commentary counts as absent when the row text is empty or equals one fixed resource
        // text.
        if (verseCommentary.equals("") || (verseCommentary.contentEquals(context.getResources().getText(R.string.sisraelitesPeoples)))) {
            copyCom.setVisible(false);
        }


        if (getResources().getString(R.string.fcontemptibleAnother).equals("0")) {
            note.setVisible(false);
        } else {

            // A note counts as present when the row text is non-empty and differs from a fixed
            // resource text; only then is the copy-note item added, with id 7777 and order 9.
            if (!verseNote.equals("") && !verseNote.contentEquals(context.getResources().getText(R.string.ipermitsToward))) {
                note.setTitle(getResources().getText(R.string.fkingdomsOffering));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.tenthronedAnother));

            }

        }

        if (helper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        if (database.isFavorite(verseId)) {
            //Ya esta agregada a favoritos.
            fav.setTitle(getResources().getText(R.string.hdiminishedThirty));
        }

        // The mark title follows the row colour: a plain background means the verse is not
        // highlighted.
        if (((ColorDrawable) vi.getBackground()).getColor() == colorBackground) {
            markMenuItem.setTitle(getResources().getText(R.string.gjezreelDestroyed));
        } else {
            markMenuItem.setTitle(getResources().getText(R.string.gpossessionWhatever));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates two menu resources into one menu with group dividers and sets up search scoped
        // to this chapter.
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.indignation_servant, menu);
        inflater.inflate(R.menu.believe_heavens, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.kexpressionsAnnounce);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // The hint is a resource text followed by the book and chapter and "...", for example
        // ending in "Ruth 2...".
        searchView.setQueryHint(getResources().getString(R.string.jintegrityPillars) + " "
                + bookName + ' ' + chapterNumber + "...");
        // Search is wired only when the search service exists; without it the view has no query
        // listener.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem menuItemComments = menu.findItem(R.id.comen);
        MenuItem menuItemNotes = menu.findItem(R.id.note);
        MenuItem menuItemNumbers = menu.findItem(R.id.numbers);
        MenuItem menuItemNight = menu.findItem(R.id.menu_night);

        // Items keep the titles from the menu resource; only an enabled option or night mode
        // switches a title here.
        if (showComments) {
            menuItemComments.setTitle(getResources().getString(R.string.ypluckedCountries));
        }

        if (showNotes) {
            menuItemNotes.setTitle(getResources().getString(R.string.bkingdomFather));
        }

        if (showNumbers) {
            menuItemNumbers.setTitle(getResources().getString(R.string.labaddonWorship));
        }

        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            menuItemNight.setTitle(getResources().getString(R.string.kmonthsDesolate));
        }

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                }
                // Expanding search sets searching, which makes both speak methods refuse, and dims
                // the sound button; collapsing clears the flag, hides the empty view and restores
                // the tint.
                searching = true;
                soundButton.setColorFilter(getResources().getColor(R.color.otailFather));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                return true;
            }
        });
        this.menu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases speech first, then the ad objects and WebView, the list adapter and its cursor,
        // the pending message, dialogs and sheets, the singleton dialogs this screen opened, and
        // finally the database handle under this class's simple name.
        releaseTts();

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }


        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        // On a recreation (night mode) the retained loader hands this cursor to the new screen.
        if (currentCursor != null && !isChangingConfigurations()) {
            currentCursor.close();
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (notesOpened) {
            NoteManager.INSTANCE.dismissEditor();
        }

        if (chaptersOpened) {
            ChapterDialog.INSTANCE.dismiss();
        }

        if (textSizeOpened) {
            FontScaler.INSTANCE.dismiss();
        }

        if (database != null) {
            database.release(activity.getClass().getSimpleName());
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A "From" extra other than 0 reloads the verses and, 300 ms later, shows one message for
        // 1 and another for any other value; without extras, or with 0, only the stored intent
        // changes.
        super.onNewIntent(intent);
        this.setIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            int from = extras.getInt("From");
            if (from != 0) {
                //Reinit all the list.
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageRes = (from == 1) ?
                        R.string.gthirtythreeBurden : R.string.mhouseholdsRigging;

                // The message is kept in pendingRunnable so onPause and onDestroy can cancel it if
                // the screen leaves within the delay.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        helper.showMessage(context, rootView, String.valueOf(getResources()
                                .getText(messageRes)), "LONG", 2);
                    }
                };
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigation items open their screens without finishing this one. Remove ads, Settings and
        // Night do not return inside their branches and reach the final return true.
        int selectedId = item.getItemId();

        Intent intent = null;
        if (selectedId == R.id.init) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Home");
            }

            intent = new Intent(this, AnimalsAgainst.class);
            startActivity(intent);
            return true;
        } else if (selectedId == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, ShieldReturn.class);
            startActivity(intent);
            return true;
        } else if (selectedId == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
            }

            intent = new Intent(this, NotesActivity.class);
            startActivity(intent);

            return true;
        } else if (selectedId == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            }

            intent = new Intent(this, HighlightedActivity.class);
            startActivity(intent);

            return true;
        } else if (selectedId == R.id.chapters) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            }

            //Open like alert
            ChapterDialog.INSTANCE.show(context, bookId, chapterCount, bookName);
            chaptersOpened = true;
            return true;
        } else if (selectedId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
            }

            // Listen toggles: a press while speaking stops, otherwise the chapter is read,
            // creating the engine when it is not ready.
            if (ttsRef != null) {
                if (ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
                    return true;
                }
            }
            if (ttsReady) {
                speakChapter(adapter.getCursor());
            } else {
                initTtsAndSpeak(1, "", "");
            }
            return true;
        } else if (selectedId == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        } else if (selectedId == R.id.note) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            }

            toggleOption(2);
            return true;
        } else if (selectedId == R.id.numbers) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            }

            toggleOption(3);
            return true;
        } else if (selectedId == R.id.text_size) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            }


            FontScaler.INSTANCE.show(context, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);

            textSizeOpened = true;
            return true;
        } else if (selectedId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            }

            intent = new Intent(this, AssarionJordan.class);
            startActivity(intent);
        } else if (selectedId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            }

            intent = new Intent(this, OfferingThemselves.class);
            startActivity(intent);
        } else if (selectedId == R.id.menu_night) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Night");
            }

            // Toggle the night mode type
            if (modType != AppCompatDelegate.MODE_NIGHT_NO) {
                // Any mode other than MODE_NIGHT_NO, including system or automatic modes, switches
                // to no; only no switches to yes. The choice is saved so onCreate applies it
                // again.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }

            prefs.edit().putInt("modType", modType).apply();

            // Speech is shut down before recreate, so the recreated screen builds a new engine on
            // its first speak request.
            releaseTts();

            recreate();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Stops speech while keeping the engine and speakIndex, resets the sound tint, pauses the
        // WebView and banner, dismisses the chapter dialog and highlight sheet, and cancels the
        // pending message.
        super.onPause();
        stopSpeech();

        if (progressListener != null) {
            progressListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
        }

        // The WebView is paused only when the helper reports a connection at this moment.
        if (helper.isOnline(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }

        if (chaptersOpened) {
            ChapterDialog.INSTANCE.dismiss();
        }

        if (adView != null) {
            adView.pause();
        }

        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize is pasted in as the decimal digits: 0 gives "1.0f" and 1.0, 2 gives 1.2, and 15
        // gives 1.15. Float.parseFloat accepts the trailing "f". A negative value makes the string
        // unparsable. The step is read again, as settings may have changed it.
        fontSize = prefs.getInt("fontSize", 0);
        float size = Float.parseFloat("1." + fontSize + "f");
        helper.applyFontScale(this, this.getResources().getConfiguration(), size);
        if (adView != null) {
            adView.resume();
        }

        if (helper.isOnline(this)) {
            if (webView != null) {
                webView.onResume();
            }
        }

        // A sheet still open from before the pause is closed on return.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops speech and destroys the AdMob native ad each time the screen stops; the FontScaler
        // dialog is dismissed after the superclass call.
        stopSpeech();

        if (progressListener != null) {
            progressListener = null;
        }

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.tisraeliteFathers));
        }

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        super.onStop();

        if (textSizeOpened) {
            FontScaler.INSTANCE.dismiss();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra; returning false leaves the submit to the SearchView's
        // default handling.
        return false;
    }

    @Override
    public synchronized boolean onQueryTextChange(String query) {
        // Every change marks a search as active. Non-empty text shows the empty view and filters
        // the adapter through the FilterQueryProvider; empty text clears the filter, ends the
        // search and restarts the loader to bring back the unfiltered chapter.
        if (query != null) {
            if (!query.equals("")) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        searching = true;
        if (query != null && query.equals("")) {
            adapter.getFilter().filter("");
            searching = false;
            // Reload option without filter
            androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(query);
        }
        return true;
    }

    public void showHighlightSheet(final String verseId, final int position, final int priorColor,
                                   final String verseNumber, final String verseText) {
        // Saves the verse id, row position, prior colour, number and text to prefs, then builds
        // and shows the colour sheet on the UI thread; ydisputePalace reads these keys back when a
        // sheet view is tapped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("ver_number", verseNumber);
                editor.putString("ver_text", verseText);
                // apply updates the in-memory preferences at once, so the later read in
                // ydisputePalace sees these values even before they reach disk.
                editor.apply();

                int layoutId;
                // Lollipop and newer use one sheet layout, older versions the other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutId = R.layout.married_coming;
                } else {
                    layoutId = R.layout.which_presents;
                }
                View view = getLayoutInflater().inflate(layoutId, null);

                bottomSheet = new BottomSheetDialog(AgainstSpirits.this);
                bottomSheet.setContentView(view);

                // The sheet is built either way but shown only while the screen is not finishing.
                if (activity == null || activity.isFinishing()) {

                } else {
                    bottomSheet.show();
                }
            }
        });
    }

    // Click handler of the highlight sheet views
    public void ydisputePalace(View view) {

        //Importante, cerrar el modal
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Values come from the keys showHighlightSheet stored; the defaults (verse id "1", number
        // "1", empty text, row 0, plain background) apply only if nothing was stored.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", colorBackground);

        // getViewByPosition finds the list row for the stored position, which the colour cases
        // animate.
        View vView = helper.getViewByPosition(position, listView);
        String messageOther = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

        // Each colour button calls setMark with that colour's code. On success the row fades over
        // 300 ms from its prior colour to the highlight and a message shows; on failure the row
        // fades from the highlight back to the prior colour.
        switch (view.getId()) {
            case R.id.gray:
                if (database.setMark(verseId, helper.getColorCode("SoftGray"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftGray"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftGray"), priorColor, 300, dailyFlag);
                }
                break;

            case R.id.blue:
                if (database.setMark(verseId, helper.getColorCode("SoftBlue"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftBlue"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftBlue"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (database.setMark(verseId, helper.getColorCode("SoftPink"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftPink"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftPink"), priorColor, 300, dailyFlag);
                }
                break;

            case R.id.skyblue:

                if (database.setMark(verseId, helper.getColorCode("SoftSkyblue"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftSkyblue"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftSkyblue"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (database.setMark(verseId, helper.getColorCode("SoftMarineblue"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftMarineblue"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftMarineblue"), priorColor, 300, dailyFlag);
                }
                break;

            case R.id.yellow:
                if (database.setMark(verseId, helper.getColorCode("SoftYellow"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftYellow"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftYellow"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (database.setMark(verseId, helper.getColorCode("SoftOrange"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftOrange"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftOrange"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (database.setMark(verseId, helper.getColorCode("SoftViolet"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftViolet"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftViolet"), priorColor, 300, dailyFlag);
                }
                break;

            case R.id.green:
                if (database.setMark(verseId, helper.getColorCode("SoftGreen"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftGreen"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftGreen"), priorColor, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (database.setMark(verseId, helper.getColorCode("SoftBrown"))) {
                    helper.animateBackground(context, vView, priorColor, helper.getHighlightColor(context, "SoftBrown"), 300, dailyFlag);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
                } else {
                    helper.animateBackground(context, vView, helper.getHighlightColor(context, "SoftBrown"), priorColor, 300, dailyFlag);
                }
                break;

            // Each action from here on answers to either of two view ids.
            case R.id.mburdensAnswered:
            case R.id.txt_note:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                // The note editor opens for the stored verse id, which must parse as an int.
                NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(verseId), 0);
                notesOpened = true;
                break;
            case R.id.gworthlessNations:
            case R.id.jfaminePrepare:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bstrengthenedPossession));
                shareIntent.putExtra(Intent.EXTRA_TEXT, messageOther);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ustrongholdOthers)));
                break;
            case R.id.nconscienceForest:
            case R.id.txt_img:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                }
                Intent intent = new Intent(context, VerseShareActivity.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumber));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
            case R.id.kcorruptlyPursued:
            case R.id.txt_copy:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Copy");
                }

                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), verseText);
                    clipboardManager.setPrimaryClip(clipData);
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                }
                break;
            case R.id.alionsSpoke:
            case R.id.txt_favorites:

                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                }

                if (database.toggleFavorite(verseId)) {
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.nopposedThrone)), "SHORT", 1);
                } else {
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.wdiblahEverlasting)), "SHORT", 1);
                }
                break;
        }
        // Whatever was tapped, the view is marked selected and loader 112 restarts so rows rebind
        // with the new mark or favourite.
        view.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    //-- TTS
    public void speakVerse(String versiculo, String numero) {

        // Queues a single verse: "<book> <chapter> <number>" as header, a 1000 ms pause, the
        // origin line if any with a 900 ms pause, then the text under id "Verse", whose completion
        // resets speakIndex and the sound tint. When the engine is not ready or missing, or search
        // is open, a toast shows instead.
        if (ttsReady && !searching) {

            if (ttsRef != null && ttsRef.get() != null) {

                HashMap<String, String> callbackMap = ttsParams("Verse");
                HashMap<String, String> headerMap = ttsParams("Header");
                HashMap<String, String> silentMap = ttsParams("Silence");


                if (helper.shouldShowTtsNotice(context)) {
                    helper.showMessage(context, rootView, String.valueOf(getResources()
                            .getText(R.string.ienemiesTherefore)), "SHORT", 4);
                }

                soundButton.setColorFilter(getResources().getColor(R.color.jjezreeliteLikeness));
                ttsRef.get().speak(bookName + " " + chapterNumber + " " + numero, TextToSpeech.QUEUE_ADD, headerMap);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silentMap);

                // numero must parse as an int, for example "12"; it is the verse number shown in
                // the row, not the row id.
                String origin = database.getOrigin(bookIndex, chapterNumber, Integer.parseInt(numero));

                if (origin != null && !origin.equals("")) {
                    ttsRef.get().speak(origin, TextToSpeech.QUEUE_ADD, null);
                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silentMap);
                }

                ttsRef.get().speak(versiculo, TextToSpeech.QUEUE_ADD, callbackMap);
                return;
            }
        }
        Toast.makeText(activity, getResources().getStringArray(R.array.elivedTreasure)[0], Toast.LENGTH_LONG).show();
    }

    public void navigateChapter(@NonNull String direction) {
        // Moves one chapter by starting a new instance of this screen; "next" and "prev" are the
        // only handled values. The current screen finishes only when it was opened with a non-zero
        // Daily extra, otherwise it stays beneath the new one.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        String newBookName;
        int newChapCount, newBookId;

        switch (direction) {
            case "next":
                stopSpeech();
                // Within a book the chapter goes up by one and is saved as that book's last-read
                // chapter; at the last chapter the next book opens at chapter 1, unless this is
                // book bookTotal, where nothing happens.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(this, AgainstSpirits.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);

                    //if origin is notification, close activity
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    newBookId = bookId + 1;
                    if (newBookId > bookTotal) return;
                    newBookName = database.getBookName(newBookId);
                    // The next book's name is formatted with RearmostDeceive.textMode, and that
                    // formatted name forms both the "last" key and the BookName extra.
                    newBookName = helper.formatText(newBookName, RearmostDeceive.textMode);
                    newChapCount = database.getChapterCount(newBookId);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + newBookName, String.valueOf(1));
                    editor.apply();
                    Intent intent = new Intent(this, AgainstSpirits.class);
                    intent.putExtra("Book", newBookId);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", newChapCount);
                    intent.putExtra("BookName", newBookName);
                    //if origin is notification, close activity
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.hananel_gileadite, R.anim.commanded_isaiah);
                break;
            case "prev":
                stopSpeech();
                // Going back from chapter 1 opens the previous book at its last chapter, for
                // example from book 5 chapter 1 to book 4 at getChapterCount(4); from book 1
                // chapter 1 nothing happens.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(this, AgainstSpirits.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    //if origin is notification, close activity
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    newBookId = bookId - 1;
                    if (newBookId == 0) {
                        return;
                    }
                    newBookName = database.getBookName(newBookId);
                    newBookName = helper.formatText(newBookName, RearmostDeceive.textMode);
                    newChapCount = database.getChapterCount(newBookId);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + newBookName, String.valueOf(newChapCount));
                    editor.apply();
                    Intent intent = new Intent(this, AgainstSpirits.class);
                    intent.putExtra("Book", newBookId);
                    intent.putExtra("Chap", newChapCount);
                    intent.putExtra("ChapQuant", newChapCount);
                    intent.putExtra("BookName", newBookName);
                    //if origin is notification, close activity
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.wandering_lord, R.anim.oppression_kingdom);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Queries the verse URI from ChasteningJotbah with the chapter number in the selection
        // argument and the book id in the sort-order argument, and no projection or selection
        // args; the provider behind the URI decides how to read them. The id argument is ignored,
        // so any loader id gets the same query.
        Uri versUri = ChasteningJotbah.getInstance().versUri;

        return new androidx.loader.content.CursorLoader(context, versUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * Returns a VerseAdapter with no cursor whose getView styles each row. The three arguments are
     * fixed for this adapter's life; the live showComments, showNotes and showNumbers fields are
     * checked on each bind as well.
     */
    public VerseAdapter createAdapter(final boolean withComments, final boolean withNotes, final boolean withNumbers) {

        return new VerseAdapter(context, R.layout.through_iniquity, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

                // super.getView moves the adapter's cursor to this position before binding, so
                // mark and bis read below belong to this row.
                currentCursor = getCursor();
                convertView = super.getView(position, convertView, parent);
                viewHolder = (VerseAdapter.ViewHolder) convertView.getTag();
                TextView mTextVers = viewHolder.text;
                TextView mTextVersicl = viewHolder.number;
                TextView mTextCommentary = viewHolder.commentary;
                TextView mTextNotes = viewHolder.note;
                TextView originText = viewHolder.origin;
                ImageView mImageHighlighted = viewHolder.highlighted;
                ImageView shareImg = viewHolder.share;

                String verseText = String.valueOf(mTextVers.getText());
                // The bound verse text is parsed as HTML, so markup stored in the "texto" column
                // shows styled.
                mTextVers.setText(Html.fromHtml(verseText));
                mImageHighlighted.setColorFilter(context.getResources().getColor(R.color.tisraeliteFathers));
                shareImg.setColorFilter(context.getResources().getColor(R.color.bjudgmentsService));

                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                int verseNumber = Integer.parseInt(mTextVersicl.getText().toString());
                // The row id, used as the verse id when the note editor opens.
                int verseId = (int) adapter.getItemId(position);

                String origin = context.getResources().getString(R.string.kashdoditesStay);
                String originN;
                // Origin lines show only when a resource flag is "1" and the database has an
                // origin for this verse.
                if (origin.equals("1") && (originN = database.getOrigin(bookIndex, chapterNumber, verseNumber)) != null) {
                    originText.setVisibility(View.VISIBLE);
                    originText.setText(String.valueOf(originN));
                } else {
                    originText.setVisibility(View.GONE);
                }

                String commentaries = context.getResources().getString(R.string.nmothersOppression);

                // Commentary needs the resource flag, this adapter's withComments and the live
                // showComments; ClickableMovementMethod makes its links respond to taps.
                if (commentaries.equals("1") && withComments) {
                    mTextCommentary.setMovementMethod(ClickableMovementMethod.getInstance());
                    String commentary = database.getCommentary(bookIndex, chapterNumber, verseNumber);
                    if (commentary != null && showComments) {
                        mTextCommentary.setVisibility(View.VISIBLE);
                        mTextCommentary.setText(Html.fromHtml(commentary));
                    } else {
                        mTextCommentary.setVisibility(View.GONE);
                    }
                } else {
                    mTextCommentary.setVisibility(View.GONE);
                }

                String notes = context.getResources().getString(R.string.fcontemptibleAnother);
                if (notes.equals("1") && withNotes) {
                    String noteN;
                    if ((noteN = database.getNote(bookIndex, chapterNumber, verseNumber)) != null) {
                        if (showNotes) {
                            mTextNotes.setVisibility(View.VISIBLE);
                            // Only the part before the first '|' of the stored note is shown, so
                            // "text|more" shows "text".
                            String[] noteParts = noteN.split("\\|");
                            mTextNotes.setText(noteParts[0]);
                        } else {
                            mTextNotes.setVisibility(View.GONE);
                        }
                    } else {
                        mTextNotes.setVisibility(View.GONE);
                    }
                } else {
                    mTextNotes.setVisibility(View.GONE);
                }

                // When opened with Daily set to 1, the requested verse gets inverted colours
                // unless it is already highlighted.
                if (dailyFlag == 1 && verseNumber == AgainstSpirits.this.verseNumber && mark.equals("0")) {
                    convertView.setBackgroundColor(colorTail);
                    mTextVers.setTextColor(colorBackground);
                    mTextVersicl.setTextColor(colorVerseText);
                    mImageHighlighted.setColorFilter(colorVerseText);
                    originText.setTextColor(colorVerseText);
                    shareImg.setColorFilter(context.getResources().getColor(R.color.ggershomWatched));
                } else {
                    convertView.setBackgroundColor(colorBackground);
                    mTextVers.setTextColor(colorText);
                    mTextVersicl.setTextColor(colorTail);
                    mImageHighlighted.setColorFilter(colorTail);
                    originText.setTextColor(colorNote);
                    shareImg.setColorFilter(context.getResources().getColor(R.color.bjudgmentsService));

                    // mark must be numeric; a non-zero value is a colour code turned into a
                    // highlight colour through its colour name.
                    int backColor = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        convertView.setBackgroundColor(helper.getHighlightColor(context, helper.getColorName(backColor)));

                        // In night mode, highlighted rows switch the number, origin, icon and
                        // share tints to fixed colours.
                        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                            originText.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                            shareImg.setColorFilter(context.getResources().getColor(R.color.jjezreeliteLikeness));
                            mImageHighlighted.setColorFilter(context.getResources().getColor(R.color.iheavennotBarricade));
                            mTextVersicl.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                        }

                    } else {
                        // An unmarked row gets a separate colour when it is the requested verse
                        // and the plain background otherwise.
                        convertView.setBackgroundColor((verseNumber == AgainstSpirits.this.verseNumber) ? getResources().getColor(R.color.bunderImmediately) : colorBackground);
                    }
                }

                // A bis value of "1" sets the verse text in italics; any other value sets it
                // normal.
                if (bis.equals("1")) {
                    mTextVers.setTypeface(null, Typeface.ITALIC);
                } else {
                    mTextVers.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the live flag and this adapter's flag are off;
                // the number keeps an invisible 10 dp slot rather than collapsing.
                if (!showNumbers && !withNumbers) {
                    mTextVersicl.setWidth(helper.dpToPx(context, 10.0f));
                    mTextVersicl.setVisibility(View.INVISIBLE);
                }

                // Row listeners are set on every bind so they capture this row's verse id and
                // number.
                mTextNotes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NoteManager.INSTANCE.openNoteEditor(context, verseId, 0);
                        notesOpened = true;
                    }
                });

                mImageHighlighted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The highlight icon opens the same context menu as a long press on the
                        // row.
                        openContextMenu(v);
                    }
                });

                shareImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text is built at click time from this row's verse number and
                        // text.
                        String messageFb = helper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }

                        //shareLinkContent facebook;
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(messageFb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new com.facebook.share.widget.ShareDialog(AgainstSpirits.this)
                                .show(content);
                    }
                });

                return convertView;
            }

        };
    }

}
