/*
 * Shows a grid of books that a CursorLoader reads from one of three content URIs, chosen by three
 * header tabs or by horizontal swipes that cycle through them. The chosen tab and the row id of
 * the last opened book are kept in preferences. highlightTab sets currentTab, which onCreateLoader
 * queries, and scrolls the grid back to the saved book, so it runs before the loader is started or
 * restarted. Tapping a book opens the chapter list with its row id and name. onCreate counts
 * launches from the splash or intro screen to schedule a one-time alarm and show tool and promo
 * dialogs, onResume opens a screen named by a stored shortcut value, and back shows an exit
 * dialog.
 */
package free.complete.jewish.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapter.BookCursorAdapter;
import base.BaseActivity;
import free.complete.jewish.bible.houseagainst.AssarionJordan;
import free.complete.jewish.bible.ui.VerseShareActivity;
import free.complete.jewish.bible.activity.HighlightedActivity;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.activities.ChaptersActivity;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.ChasteningJotbah;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;
import gesture.SwipeTouchListener;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

/**
 * @Activity principal de herramientas con lista de libros, entre otras cosas
 */
public class AnimalsAgainst extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Read from a string resource in onCreate and shared by every instance. highlightTab subtracts
     * it from the saved book id for the third tab, and a value under 30 hides one layout in
     * onCreate.
     */
    public static int pageLimit;
    /**
     * Holds the "Ref" intent extra. It becomes "nulo" when the extra is missing or empty, so the
     * equals checks in onCreate never see null.
     */
    private String referrer = "nulo";
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Both this field and activity point to this activity after onCreate, so the anonymous
     * listeners below can reach it without a qualified this.
     */
    private Context hostContext;
    private AppCompatActivity activity;
    private TextView selectedBookView, titleView, tabOne, tabTwo, tabThree;
    private Dialog exitDialog, promoDialog, toolDialog;
    /**
     * lastBookIndex is the saved row id of the last opened book, used as a one-based scroll
     * position. exitCount defaults to a number parsed from a string resource and gates the exit
     * ad.
     */
    private int lastBookIndex, fontSize, displayMode, exitCount;
    private boolean purchased;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Holds one of the three book URIs from ChasteningJotbah. swipeTab compares it with == by
     * reference, so it must be set from those same objects.
     */
    private Uri currentTab;
    private String passedData;
    private GridView bookGrid;
    private BookCursorAdapter bookAdapter;
    private BookCursorAdapter.Listener adapter_listener;
    /**
     * The adapter binds column nombre of each row to the text view lfortressJerusalem in every
     * cell, and the item click handler reads that view back to get the book name.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViews = {R.id.lfortressJerusalem};

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // swapCursor hands back the previous cursor without closing it, so the one it returns is
        // closed here.
        if (bookAdapter != null) {
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Moves one tab along the cycle first, second, third. "next" goes from the first tab to the
     * second, from the second to the third, and wraps from the third to the first, while "prev"
     * goes the other way. performClick runs the tab's own listener, which saves the tab,
     * highlights it and restarts the loader. Any other string, or a currentTab matching none of
     * the three URIs, does nothing.
     */
    public void swipeTab(String swipe) {
        switch (swipe) {
            case "next":
                if (currentTab != ChasteningJotbah.getInstance().booksUri) {
                    if (currentTab == ChasteningJotbah.getInstance().booksOldUri) {
                        tabThree.performClick();
                    } else if (currentTab == ChasteningJotbah.getInstance().booksNewUri) {
                        tabOne.performClick();
                    }
                } else {
                    tabTwo.performClick();
                }
                break;
            case "prev":
                if (currentTab == ChasteningJotbah.getInstance().booksUri) {
                    tabThree.performClick();
                } else if (currentTab == ChasteningJotbah.getInstance().booksOldUri) {
                    tabOne.performClick();
                } else if (currentTab == ChasteningJotbah.getInstance().booksNewUri) {
                    tabTwo.performClick();
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A cursor that is already closed is skipped, so the adapter never binds rows from it.
        if (cursor.isClosed()) {
            return;
        }
        // The replaced cursor is not closed here, because CursorLoader closes the cursor it
        // replaces when it delivers a new one.
        bookAdapter.swapCursor(cursor);
    }

    /**
     * @Resalta la pestaña seleccionada en la parte superior de la pantalla de la lista de libros de herramientas
     */
    public void highlightTab(String tab, GridView current_grid) {
        // Each case gives one tab the debar_goshen background and accent text color, clears the
        // other two, sets currentTab for the next loader query and scrolls to the saved book
        // within that tab's list. An unknown tab name falls through to the first tab.
        switch (tab) {
            case "tstrangersAzariah":
                tabTwo.setBackgroundResource(R.drawable.debar_goshen);
                tabOne.setBackgroundResource(0);
                tabThree.setBackgroundResource(0);
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(getResources().getColor(R.color.iheavennotBarricade));
                tabOne.setTextColor(Color.WHITE);
                currentTab = ChasteningJotbah.getInstance().booksOldUri;
                // The saved id is used unchanged only while it is at most pageLimit. For example,
                // with pageLimit 10, lastBookIndex 7 scrolls to position 7, and lastBookIndex 14
                // scrolls to 0, which scrollToPosition ignores.
                if (lastBookIndex > pageLimit) {
                    scrollToPosition(current_grid, 0);
                } else {
                    scrollToPosition(current_grid, lastBookIndex);
                }
                break;
            case "dresurrectionThummim":
                tabThree.setBackgroundResource(R.drawable.debar_goshen);
                tabTwo.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);
                tabOne.setTextColor(Color.WHITE);
                tabTwo.setTextColor(Color.WHITE);
                tabThree.setTextColor(getResources().getColor(R.color.iheavennotBarricade));
                currentTab = ChasteningJotbah.getInstance().booksNewUri;
                // For the third tab the saved id is shifted down by pageLimit. For example, with
                // pageLimit 10, lastBookIndex 14 scrolls to position 4, and lastBookIndex 7 gives
                // 0, which does nothing.
                if (lastBookIndex < pageLimit) {
                    scrollToPosition(current_grid, 0);
                } else {
                    scrollToPosition(current_grid, lastBookIndex - pageLimit);
                }
                break;
            case "nachievementAgainst":
            default:
                tabOne.setBackgroundResource(R.drawable.debar_goshen);
                tabTwo.setBackgroundResource(0);
                tabThree.setBackgroundResource(0);
                tabThree.setTextColor(Color.WHITE);
                tabOne.setTextColor(getResources().getColor(R.color.iheavennotBarricade));
                tabTwo.setTextColor(Color.WHITE);
                currentTab = ChasteningJotbah.getInstance().booksUri;

                // The first tab uses the saved id unchanged.
                scrollToPosition(current_grid, lastBookIndex);
                break;
        }
    }

    /**
     * Treats position as one-based, matching the saved row id. It selects index position-1 and
     * smooth-scrolls index position-2 to the top over 120 ms, so the item before the book leads
     * the view. For example, position 5 selects index 4 and brings index 3 to the top. A position
     * of zero or less, or a null grid, does nothing.
     */
    public void scrollToPosition(final GridView gView, final int position) {
        if (gView != null) {
            // The 500 ms delay means this runs after the tab click handler has gone on to restart
            // the loader.
            gView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        gView.setSelection(position-1);
                        gView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // A new exit dialog is built on every back press, and super is never called, so back alone
        // never leaves the activity. Only the yes and more buttons end the task.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        @SuppressLint("InflateParams") LinearLayout mLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.everyone_children, null);

        Button yes_btn = mLayout.findViewById(R.id.yes);
        Button more_btn = mLayout.findViewById(R.id.more);
        Button no_btn = mLayout.findViewById(R.id.no);
        ImageView close = mLayout.findViewById(R.id.cruz_de_salir);

        exitDialog.setContentView(mLayout);
        // The dialog is shown only while the activity is not finishing.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // The exit ad is used only when exitCount is positive, ads may be shown, nothing
                // was purchased and the application reports more than one launch. In that branch
                // this method neither clears the running flag nor finishes anything itself.
                if (exitCount > 0 && appHelper.canShowAds(hostContext) && !purchased && ((RearmostDeceive) getApplication()).getLaunchCount() > 1) {
                    appHelper.showExitAd(exitCount, hostContext, activity);
                } else {
                    // The running flag is cleared before finishAffinity closes this activity and
                    // those below it in the task that share its affinity.
                    appHelper.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }

            }
        });
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analytics != null) {
                    analytics.logEvent(hostContext, "Exit menu", "Button", "More");
                }
                // Opens the link in string resource eseparateRighteousnes with any app handling
                // ACTION_VIEW, then closes the task the same way as the yes button.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.eseparateRighteousnes)));
                startActivity(intent);
                appHelper.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // The no button and the close icon only dismiss the dialog and leave the app running.
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null)
                    exitDialog.dismiss();
            }
        });
    }

    /**
     * @Método de creación de Activity onCreate
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greatness_happened);

        hostContext = this;
        activity = this;

        // Ads and settings are set up at most once per process. The static flags on
        // RearmostDeceive skip them once they are set.
        if (!RearmostDeceive.adsInitialized) {
            appHelper.initAds(getApplicationContext());
        }
        if (!RearmostDeceive.settingsInitialized) {
            appHelper.initSettings(hostContext.getApplicationContext());
        }

        appHelper.setupWindow(hostContext, getWindow());

        tabOne = findViewById(R.id.nachievementAgainst);
        tabTwo = findViewById(R.id.tstrangersAzariah);
        tabThree = findViewById(R.id.dresurrectionThummim);
        // Integer.parseInt throws if this resource is not a plain integer.
        pageLimit = Integer.parseInt(hostContext.getString(R.string.edivisionsInstruments));
        LinearLayout pubLayout = findViewById(R.id.qwithoutEntangled);
        if (pageLimit < 30) {
            pubLayout.setVisibility(View.GONE);
        }
        // Two stores are used. The default preferences hold the verse time and the permission
        // flags, and prefs, taken from appHelper under this class's simple name, holds the other
        // values read below and receives the tab, book, run and night mode writes.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        prefs = appHelper.getPreferences(hostContext, getClass().getSimpleName());
        RearmostDeceive.textMode = prefs.getString("pazbproclamationWaters", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "nachievementAgainst");
        int numRun = prefs.getInt("numRun", 0);
        int hasAlarm = prefs.getInt("isAlarm", 0);
        displayMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = sharedPref.getString("verTime", appHelper.getDefaultVerseTime());
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.apirathoniteWhen)));
        purchased = prefs.getBoolean("isPurchased", false);
        // ExtraData names a screen for onResume to open. It is read only here, so a value stored
        // after onCreate is not seen until the activity is created again.
        passedData = prefs.getString("ExtraData", "");

        //region Requested permits
        boolean hasLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // The current grant state of location, phone state and overlay permission is copied into
        // the default preferences on every creation. Overlay is reported false below API 23, and
        // the && keeps Settings.canDrawOverlays, which does not exist there, from being called.
        boolean hasState = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean hasDraw = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(hostContext);
        sharedPref.edit().putBoolean("pref_perm_location", hasLocation).apply();
        sharedPref.edit().putBoolean("pref_perm_state", hasState).apply();
        sharedPref.edit().putBoolean("pref_perm_overlay", hasDraw).apply();
        // readAgain is false, so the defaults from R.xml.pref fill only keys that have never been
        // set.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        editor = prefs.edit();
        // Applies the stored night mode, which is MODE_NIGHT_NO when none was saved.
        AppCompatDelegate.setDefaultNightMode(displayMode);

        // getString returns null when Ref is absent, and the next check turns that into "nulo".
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            referrer = extras.getString("Ref");
        }
        if (referrer == null || referrer.isEmpty()) {
            referrer = "nulo";
        }

        if (analytics != null) {
            analytics.logScreenView(this, "Home");
        }

        // Only launches whose Ref extra is Splash or IntroActivity advance numRun and can trigger
        // the alarm and dialogs below.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {
            numRun += 1;
            prefs.edit().putInt("numRun", numRun).apply();
            // The daily alarm is scheduled at most once, because isAlarm is set to 1 right after.
            // It is scheduled only when resource iforgivenConsider equals "1".
            if (hasAlarm == 0) {
                if (getResources().getString(R.string.iforgivenConsider).equals("1")) {
                    // verTime must be "hours:minutes", or the parse throws. The parts are joined
                    // again without padding, so "07:05" is passed on as "7:5".
                    String[] parts = verTime.split(":");
                    int minutes = Integer.parseInt(parts[1]);
                    int hours = Integer.parseInt(parts[0]);
                    appHelper.scheduleAlarm(1, hours + ":" + minutes, hostContext, "day",
                            "withhim.IsraelWritten", 1, "verTime");

                    prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // A tool dialog appears on every even run from the second: runs 2, 4, 6 and so on.
            if (numRun >= 2 && numRun % 2 == 0) {
                toolDialog = appHelper.showDialog(hostContext, "tool");
            }

            // The promo dialog is limited to these eleven run counts and to installs where ads may
            // be shown.
            if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) {
                if (appHelper.canShowAds(hostContext) && referrer != null && analytics != null) {
                    promoDialog = appHelper.showPromoDialog(hostContext, this);
                }
            }
        }

        //region Header
        ActionBar supportActionBar = getSupportActionBar();
        // The title goes into a custom header view, and titleView is assigned only inside this
        // block.
        if (supportActionBar != null) {
            @SuppressLint("InflateParams") View headerView = LayoutInflater.from(this).inflate(R.layout.thing_another, null);
            titleView = headerView.findViewById(R.id.lcalledMountains);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setCustomView(headerView);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.yportionDisciples));
        }
        //endregion

        bookGrid = findViewById(R.id.esoulTraveled);
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // highlightTab runs before initLoader so that currentTab already holds the saved tab's URI
        // when onCreateLoader builds the query.
        highlightTab(lastTab, bookGrid);
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        // The adapter starts with no cursor, and rows appear when onLoadFinished swaps one in.
        // FLAG_REGISTER_CONTENT_OBSERVER makes it watch the cursor it holds for changes.
        bookAdapter = new BookCursorAdapter(hostContext, R.layout.saying_amazement,
                null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        bookGrid.setAdapter(bookAdapter);
        // Each tab listener saves its name, updates the highlight and currentTab, and then
        // restarts loader 112. restartLoader, unlike initLoader, makes onCreateLoader run again
        // with the new URI.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "nachievementAgainst").apply();
                highlightTab("nachievementAgainst", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, AnimalsAgainst.this);
            }
        });
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "tstrangersAzariah").apply();
                highlightTab("tstrangersAzariah", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, AnimalsAgainst.this);
            }
        });
        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateView(bookGrid, 1000);
                editor.putString("lastTab", "dresurrectionThummim").apply();
                highlightTab("dresurrectionThummim", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, AnimalsAgainst.this);
            }
        });

        //region Início da leitura
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book name comes from the cell's text view, not from the cursor.
                selectedBookView = view.findViewById(R.id.lfortressJerusalem);
                String BookName = selectedBookView.getText().toString();

                // The row id, cast to int, becomes the saved last book that highlightTab later
                // scrolls to, and it is passed on as the Book extra.
                editor.putInt("lastBook", (int) id);
                editor.apply();
                view.setSelected(true);

                Intent goChapters = new Intent(AnimalsAgainst.this, ChaptersActivity.class);
                goChapters.putExtra("Book", (int) id);
                goChapters.putExtra("BookName", BookName);
                startActivity(goChapters);
            }
        });
        //endregion

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // analytics is a final singleton field, so the promo dialog opens on every title
                // click unless that instance is null.
                if (analytics != null) {
                    analytics.logEvent(hostContext, "Home title", "Click", "Play");
                    promoDialog = appHelper.showPromoDialog(hostContext, AnimalsAgainst.this);
                }
            }
        });

        // A left swipe goes to the next tab and a right swipe to the previous one, both through
        // swipeTab.
        bookGrid.setOnTouchListener(new SwipeTouchListener(AnimalsAgainst.this) {
            @Override
            public void left() {
                swipeTab("next");
            }

            @Override
            public void right() {
                swipeTab("prev");
            }
        });

        appHelper.registerApplication(RearmostDeceive.getInstance());
    }

    /**
     * @Método de creación de opciones
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.thousand_princes, menu);
        MenuItem night_item = menu.findItem(R.id.menu_night);
        MenuItem store_item = menu.findItem(R.id.menu_store);
        MenuItem vids_item = menu.findItem(R.id.menu_video);
        // The store and video items stay hidden unless appHelper reports those features as
        // enabled.
        if (!appHelper.isFeatureEnabled(hostContext, "str")) {
            store_item.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(hostContext, "vid")) {
            vids_item.setVisible(false);
        }
        // In night mode the night item shows string kmonthsDesolate as its title.
        if (displayMode == AppCompatDelegate.MODE_NIGHT_YES) {
            night_item.setTitle(getResources().getString(R.string.kmonthsDesolate));
        }
        return true;
    }

    /**
     * @Método de destrucción de Activity onDestroy
     */
    @Override
    public void onDestroy() {
        // Detaches the grid and the adapter from the cursor without closing it, then dismisses
        // whichever dialogs were created.
        super.onDestroy();
        appHelper.setForeground(false, this);
        passedData = null;

        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }

        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }
        if (adapter_listener != null) {
            adapter_listener = null;
        }

        //eliminar contenido
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        // Clears ExtraData in the preference file BiblePreferences, opened with
        // MODE_MULTI_PROCESS.
        getApplicationContext().getSharedPreferences("BiblePreferences",
                Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    /**
     * @Método de selección de elementos de lista de opciones, menú
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that act at once return true themselves. The others only build intent and fall
        // through to the single startActivity at the end, and unknown ids return true without
        // doing anything.
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, ShieldReturn.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedActivity.class);
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Night");
            }
            // Any mode other than MODE_NIGHT_NO switches to NO, and only NO switches to YES. The
            // choice is saved before recreate so that onCreate reads it back.
            if (displayMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                displayMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                displayMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            prefs.edit().putInt("modType", displayMode).apply();

            activity.recreate();
            return true;
        } else if (id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Rate Us");
            }
            appHelper.rateApp(hostContext);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.eseparateRighteousnes)));
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Feedback");
            }
            // Feedback sends to the address in a string resource, with the package name in the
            // subject, and the message/rfc822 type targets mail apps in the chooser.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.cspeakingFellows)});
            email.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.egilgalSince) + ": " + this.getPackageName());
            email.setType("message/rfc822");
            intent = Intent.createChooser(email, getResources().getString(R.string.wuncleannessJudah));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, OfferingThemselves.class);
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Remove ads");
            }
            // Remove ads opens nothing when either of these two string resources is empty.
            if (getResources().getString(R.string.uvengeanceImmediately).equals("")
                    || getResources().getString(R.string.brabbiUncleanness).equals("")) {
                return true;
            }
            intent = new Intent(this, AssarionJordan.class);
        } else if (id == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jkilledHeard));
            // The share text ends with a store listing link built from this app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ccommuningOffering)
                    + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.zquicklyLevites));
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Store");
            }
            appHelper.openFeature(hostContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(hostContext, "Home menu", "Click", "Video");
            }
            appHelper.openFeature(hostContext, "vid");
            return true;
        } else {
            return true;
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not stop this method, so the code below still runs for this call.
        if (appHelper.shouldFinish(this)) {
            finish();
        }
        // fontSize becomes the decimal part: 0 gives 1.0 and 3 gives 1.3. Float.parseFloat accepts
        // the trailing "f". The step is read again, as settings may have changed it.
        fontSize = prefs.getInt("fontSize", 0);
        String fontScale = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        // passedData is the ExtraData value read in onCreate. A known name opens its screen once,
        // and then both the field and the stored value are cleared. Unknown names leave both in
        // place and open nothing.
        if (passedData != null) {
            if (!passedData.equals("")) {
                Intent intent = null;
                switch (passedData) {
                    case "Daily":
                        intent = new Intent(hostContext, VerseShareActivity.class);
                        // Positions 0 to 5 and 7 of the returned list fill the extras, and index 6
                        // is not read. A non-empty list needs at least eight entries, with
                        // integers at positions 0, 2, 4, 5 and 7. An empty list opens the share
                        // screen without extras.
                        ArrayList<String> verseData = appHelper.getDailyVerse(hostContext);
                        if (verseData.size() > 0) {
                            int ChapQuant = Integer.parseInt(verseData.get(0));
                            String v_text = verseData.get(1);
                            int b_id = Integer.parseInt(verseData.get(2));
                            String b_name = verseData.get(3);
                            int v_number = Integer.parseInt(verseData.get(4));
                            int c_number = Integer.parseInt(verseData.get(5));
                            int bgNumber = Integer.parseInt(verseData.get(7));
                            intent.putExtra("ChapQuant", ChapQuant);
                            intent.putExtra("v_text", v_text);
                            intent.putExtra("b_name", b_name);
                            intent.putExtra("v_number", v_number);
                            intent.putExtra("c_number", c_number);
                            intent.putExtra("b_id", b_id);
                            intent.putExtra("imgBg", bgNumber);
                            intent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        intent = new Intent(hostContext, VerseShareActivity.class);
                        break;
                    case "Favorites":
                        intent = new Intent(hostContext, ShieldReturn.class);
                        break;
                    case "Notes":
                        intent = new Intent(hostContext, NotesActivity.class);
                        break;
                    case "Settings":
                        intent = new Intent(hostContext, OfferingThemselves.class);
                        break;
                }
                if (intent != null) {
                    passedData = null;
                    prefs.edit().putString("ExtraData", "").apply();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same shouldFinish check as onResume, so the activity can close as soon as it
        // starts.
        if (appHelper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * @Carga de cursor de base de datos de libros
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to the full list URI when no tab has been highlighted yet. The loader id and
        // args are ignored, so every restart queries whatever currentTab holds at that moment,
        // with no projection, selection or sort order.
        if (currentTab == null) {
            currentTab = ChasteningJotbah.getInstance().booksUri;
        }
        return new CursorLoader(activity, currentTab, null, null, null, null);
    }
}
