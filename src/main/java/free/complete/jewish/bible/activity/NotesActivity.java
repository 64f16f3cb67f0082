/*
 * Shows the rows of a notes query in a list and lets the user share, copy, favorite, annotate and
 * color-mark each verse. onCreate sets up the views, starts a CursorLoader (id 112) on
 * ChasteningJotbah's notsUri and installs a VerseCursorAdapter whose getView override rewrites
 * each row and wires its buttons. The loader's cursor reaches the adapter through onLoadFinished.
 * Changes to favorites or marks restart the same loader so every row is rebound from fresh data.
 * Marking an unmarked verse goes through two steps: showColorSheet saves the verse in shared
 * preferences, and ydisputePalace reads it back when a sheet button is clicked.
 */
package free.complete.jewish.bible.activity;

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
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;

import com.facebook.share.model.ShareLinkContent;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.ChasteningJotbah;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;
import free.complete.jewish.bible.houseagainst.AssarionJordan;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.ui.VerseShareActivity;
import base.BaseActivity;
import notes.NoteManager;
import database.BibleDatabase;
import adapter.VerseCursorAdapter;

/**
 * Screen that lists the verses with notes. Rows are tinted by their "mark" value, and each row has
 * a context menu and a color bottom sheet for sharing, copying, favorites, notes and marks. The
 * rows come from the cursor handed to onLoadFinished, which is built in onCreateLoader from
 * ChasteningJotbah's notsUri.
 */
public class NotesActivity extends BaseActivity
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Has one header view added in onCreate, so each list position is one more than the matching
     * cursor row.
     */
    private ListView verseList;

    /**
     * Starts with no cursor and receives the loader's cursor through swapCursor; its getView
     * override does most of the per-row work.
     */
    private VerseCursorAdapter adapter;
    /**
     * The "BiblePreferences" file: it holds the font step, text mode and modType settings, and it
     * carries the verse from showColorSheet to ydisputePalace.
     */
    private SharedPreferences prefs;
    /**
     * Opened in onCreate and given back through release in onDestroy; favorites, marks, notes,
     * commentary and book lookups all go through it.
     */
    private BibleDatabase dataHelper;
    /**
     * Background of rows with mark "0". onCreateContextMenu compares a row's background to it to
     * choose the mark item's title.
     */
    private int defaultColor;
    public Context context;
    private TextView titleView;
    /**
     * Font step from preferences. onResume turns it into a scale factor.
     */
    private int fontSize;
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;

    /**
     * List position to scroll to, taken from the "Ver" extra. 0 means no jump, and 0 is also the
     * header's own position.
     */
    private int targetVerse;
    /**
     * Full-screen cover with a spinner, added over the content root in onCreate and made invisible
     * when the first results arrive.
     */
    private RelativeLayout loadingOverlay;
    private ViewGroup rootView;
    /**
     * The adapter's cursor, stored again in getView and onContextItemSelected. onDestroy closes it
     * unless the activity is being recreated.
     */
    private Cursor currentCursor;
    /**
     * Column names handed to the adapter with toViewIds. The two arrays line up by index, so
     * "texto" goes with kyourselfSurface, "numero" with ver_num, and so on.
     */
    String[] fromColumns = {"texto",
            "numero",
            "capitulo",
            "notas", "date"};
    /**
     * View ids matching fromColumns index by index. Both arrays must keep the same length and
     * order.
     */
    int[] toViewIds = {R.id.kyourselfSurface,
            R.id.ver_num, R.id.ver_chap, R.id.ypestilenceOfferings,
            R.id.note_date};

    /**
     * Set to this activity in onCreate. Used as the LoaderManager owner and for the isFinishing
     * check before the sheet is shown.
     */
    private androidx.appcompat.app.AppCompatActivity hostActivity;
    /**
     * Holder of the row bound last by getView. onDestroy clears it.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    /**
     * Set whenever the note editor is opened from this screen, so onDestroy knows to dismiss the
     * editor.
     */
    private boolean noteAdded;
    /**
     * Message posted after a note edit comes back through onNewIntent. onPause and onDestroy
     * remove it if it has not run yet.
     */
    private Runnable pendingToast;
    /**
     * Only used to post and cancel pendingToast.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);

    /**
     * Uses the no-argument Handler constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    private static class WeakActivityHandler extends Handler {
        public WeakActivityHandler(NotesActivity activity) {
        }

    }
    /**
     * Runs when the loader's data is going away. The adapter drops its cursor, and the returned
     * old cursor is closed here.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader) {
        if (adapter != null) {
            // swapCursor, unlike changeCursor, leaves the old cursor open, which is why the close
            // on the next line is needed.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) oldCursor.close();
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Hides the loading cover on every delivery, including each reload started by
        // restartLoader.
        loadingOverlay.setVisibility(View.INVISIBLE);
        // The jump to the "Ver" extra waits for the first rows; the one posted in onCreate may come first.
        if (adapter.swapCursor(data) == null && targetVerse != 0)
            verseList.setSelection(targetVerse);
        // An empty result still swaps in the empty cursor and then shows a long message over the
        // content root.
        if (data.getCount() == 0)
            utils.showMessage(context, rootView,
                    String.valueOf(this.getResources().getText(R.string.ounderstandinHearing)), "LONG", 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handles every context-menu choice for a row. It reads the verse's texts from the row's view
     * holder and its mark and book columns from the cursor.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        currentCursor = adapter.getCursor();
        // Subtracts one for the header view. For example, the first verse row sits at list
        // position 1 and cursor row 0.
        currentCursor.moveToPosition(position - 1);
        // Menu actions run only when the cursor has rows. Otherwise the choice goes to the
        // superclass.
        if (currentCursor.getCount() != 0 &&currentCursor != null) {
            LinearLayout lin = (LinearLayout) info.targetView;
            // The row views keep a VerseViewHolder as their tag. That holder is the source of the
            // displayed texts used below.
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) lin.getTag();
            TextView v_numberText = holder.verseNumber;
            TextView v_txtText = holder.verseText;
            TextView notesText = holder.note;
            TextView quoteText = holder.summary;
            TextView capText = holder.chapter;
            TextView bookNameText = holder.bookName;
            // The adapter's id for the pressed row, used as the verse key for favorites, notes and
            // marks.
            String idPosition = String.valueOf(info.id);
            final String v_number = String.valueOf(v_numberText.getText());
            // getView shows the chapter as "N:", so the colon is removed to get the bare number.
            // For example, "12:" becomes "12".
            final String v_chap = String.valueOf(capText.getText()).replace(":", "");
            final String v_txt = String.valueOf(v_txtText.getText());
            final String b_name = String.valueOf(bookNameText.getText());
            final String notes = String.valueOf(notesText.getText());
            final String quote = String.valueOf(quoteText.getText());

            // Three versions of the share text are built for each choice, one each for the "FB",
            // "Other" and "WA" targets. Only the branch taken uses one of them.
            final String shareTagPro = utils.buildShareText(context, "FB",
                    b_name, v_chap, v_number, v_txt);
            final String shareTagOther = utils.buildShareText(context, "Other",
                    b_name, v_chap, v_number, v_txt);
            final String shareTagWa = utils.buildShareText(context, "WA",
                    b_name, v_chap, v_number, v_txt);
            final int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // The flag returned by toggleFavorite decides which of the two short messages is
                // shown.
                if (dataHelper.toggleFavorite(idPosition))
                    utils.showMessage(context, rootView,
                            String.valueOf(this.getResources().getText(R.string.nopposedThrone)), "SHORT", 1);
                else
                    utils.showMessage(context, rootView,
                            String.valueOf(this.getResources().getText(R.string.wdiblahEverlasting)), "SHORT", 1);

                // Restarting loader 112 requeries notsUri, so the list is rebound with the changed
                // favorite.
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return true;
            } else if (itemId == R.id.share) {
                final Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.bstrengthenedPossession));
                share.putExtra(Intent.EXTRA_TEXT, shareTagOther);
                share.setType("text/plain");
                String dialogTitle = getResources().getString(R.string.ustrongholdOthers);
                startActivity(Intent.createChooser(share, dialogTitle));
                return true;
            } else if (itemId == R.id.whats) {
                // Does nothing when WhatsApp is not installed. If the app cannot take the intent,
                // the exception is caught and nothing is shown, but the item still counts as
                // handled.
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null)
                            analytics.logEvent(context, "Chapter",
                                    "Menu", "Whatsapp");
                        final Intent waI = new Intent();
                        waI.setAction(Intent.ACTION_SEND);
                        // Setting the package sends the intent straight to WhatsApp without a
                        // chooser.
                        waI.setPackage("com.whatsapp");
                        waI.putExtra(Intent.EXTRA_TEXT, shareTagWa);
                        waI.setType("text/plain");
                        startActivity(waI);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;
            } else if (itemId == R.id.face) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter",
                            "Menu", "Facebook");
                // Posts the "FB" text as the quote of a link to the app's Play Store page. The
                // link's referrer parameter also carries the package name.
                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setQuote(shareTagPro).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName() +
                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                + getPackageName()))
                        .build();
                new com.facebook.share.widget.ShareDialog(this).show(shareContent);
                return true;
            } else if (itemId == R.id.note) {
                // Opens the note editor for this verse id with mode 2. The list is reloaded later,
                // when the result arrives through onNewIntent.
                NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(idPosition), 2);
                noteAdded = true;
                return true;
            } else if (itemId == R.id.copy) {
                ClipboardManager cmc = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmc != null) {
                    cmc.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareTagOther));
                    utils.showMessage(context, rootView,
                            String.valueOf(getResources().getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.copycom) {
                // Copies the note text only when the row shows one. With an empty note nothing is
                // copied and no message appears.
                if (!notes.equals("")) {
                    ClipboardManager cmc = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmc != null) {
                        cmc.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notes));
                        utils.showMessage(context, rootView,
                                String.valueOf(getResources().getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                    }
                }
                return true;
            } else if (itemId == 7777) {
                ClipboardManager cmc = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmc != null) {
                    cmc.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), quote));
                    utils.showMessage(context, rootView,
                            String.valueOf(getResources().getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.mark) {
                // getView paints rows with setBackgroundColor, which gives them a ColorDrawable
                // background, so this cast gets the row's current color.
                ColorDrawable cd = (ColorDrawable) (lin.getBackground());
                int priorColor = cd.getColor();
                String isMark = currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("mark"));
                final int libro = Integer.parseInt(currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("libro")));
                // A mark of "0" means the verse is unmarked, so the color sheet opens. Any other
                // value clears the mark right away and fades the row back to defaultColor.
                if (isMark.equals("0")) {
                    showColorSheet(idPosition, position, priorColor, v_number, v_txt, b_name, Integer.parseInt(v_chap), libro);
                } else {
                    dataHelper.setMark(idPosition, 0);
                    utils.animateBackground(context, lin, priorColor, defaultColor, 300, 0);
                    utils.showMessage(context, rootView,
                            String.valueOf(getResources().getText(R.string.dadulterersEgyptians)), "SHORT", 3);
                }
                // The reload runs in both cases, so even while the sheet opens the list is
                // requeried.
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return true;
            } else if (itemId == R.id.share_as_img) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter",
                            "Menu", "Share with img");
                // The book id comes from the cursor's "libro" column because the row's views show
                // only the book name.
                final int libro = Integer.parseInt(currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("libro")));
                final Intent shareImg = new Intent(context, VerseShareActivity.class);
                // Passes the book's chapter count together with the verse and book data the image
                // screen needs.
                shareImg.putExtra("ChapQuant", dataHelper.getChapterCount(libro));
                shareImg.putExtra("v_text", v_txt);
                shareImg.putExtra("b_name", b_name);
                shareImg.putExtra("v_number", Integer.parseInt(v_number));
                shareImg.putExtra("c_number", Integer.parseInt(v_chap));
                shareImg.putExtra("b_id", libro);
                shareImg.putExtra("imgBg", utils.getImageBackground(context));
                shareImg.putExtra("ref", "Verses");
                shareImg.putExtra("from", "verse");
                // Sets a timestamped action on each launch, so no two share intents are equal
                // under Intent.filterEquals.
                shareImg.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(shareImg);
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }



    /**
     * Builds the screen: action bar, preferences, loader, loading cover, list header and adapter.
     * It ends with an optional jump to the "Ver" position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portion_tabernacle);
        context = this;
        hostActivity = this;
        // Window setup goes through AppHelper right after the content view is set.
        utils.setupWindow(this, getWindow());

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Uses a custom action-bar layout in place of the default title. titleView comes from
            // this layout and gets its text a few lines below.
            View abLayout = LayoutInflater.from(this).inflate(R.layout.thing_another, null);
            titleView = abLayout.findViewById(R.id.lcalledMountains);
            actionBar.setCustomView(abLayout);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets the shared static counter on RearmostDeceive each time this screen is created.
        RearmostDeceive.counter = 0;

        if (analytics != null)
            analytics.logScreenView(this, "Notes");
        titleView.setText(getResources().getString(R.string.cmultitudesDisciples));
        prefs = getSharedPreferences("BiblePreferences",
                MODE_PRIVATE);

        fontSize = prefs.getInt("fontSize", 0);

        // Text mode read once here. getView uses it when formatting verse text and book names.
        RearmostDeceive.textMode = prefs.getString
                ("pazbproclamationWaters", "DEFAULT");

        // Loader id 112 is the id every restartLoader call in this class uses, so they all rerun
        // this one query.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this);

        // The same color is used for the loading cover and for unmarked rows.
        defaultColor = getResources()
                .getColor(R.color.nprincessesInheritance);
        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        // Without extras, targetVerse stays 0 and no jump happens.
        if (extras != null)
            targetVerse = extras.getInt("Ver");

        dataHelper = BibleDatabase.getInstance(context);
        // Opened here and released in onDestroy, so every database call in between has an open
        // connection.
        dataHelper.open();
        verseList = findViewById(R.id.umountainsideBrother);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // A cover with the row background color, placed over the list until onLoadFinished hides
        // it.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources()
                .getColor(R.color.nprincessesInheritance));

        ProgressBar spinner = new ProgressBar(this,
                null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);
        // The spinner is also the list's empty view, so the list shows or hides it depending on
        // whether the adapter has any rows.
        verseList.setEmptyView(spinner);

        // The spinner is 100 by 100 pixels and centred in the cover.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(spinner, params);
        // Added on top of the content root so it covers the list until onLoadFinished hides it.
        rootView.addView(loadingOverlay);

        // A non-selectable title header at the top of the list. Its presence is what shifts list
        // positions by one.
        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.cmultitudesDisciples));
        // A plain float in setTextSize is read as scaled pixels.
        headerText.setTextSize(34);

        headerText.setTextColor(getResources().getColor(R.color.tisraeliteFathers));

        // Padding of 15 dp on the start, top and bottom sides and none at the end.
        headerText.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context,
                        15),
                0, utils.dpToPx
                        (context, 15));

        headerText.setGravity(Gravity.START);

        // A new TextView has no layout params yet, so the else branch creates AbsListView params.
        // ListView children need that type.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams)
                headerText.getLayoutParams();
        if (lp != null) {
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        headerText.setLayoutParams(lp);
        // Passing false makes the header unselectable and not clickable as a list item.
        verseList.addHeaderView(headerText, null, false);

        // Starts with no cursor; rows appear once onLoadFinished swaps the loaded cursor in.
        adapter = new VerseCursorAdapter(this, R.layout.manasseh_command, null,
                fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {

            // Rebinds every row. The superclass fills the mapped views, and this override then
            // formats them, tints the row and sets its listeners.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView moves this cursor to the row being bound, so the column reads
                // below get that row's mark, bis and libro.
                currentCursor = getCursor();

                View v = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();

                TextView v_txtText = currentHolder.verseText;

                TextView v_numberText = currentHolder.verseNumber;

                TextView capText = currentHolder.chapter;

                TextView bookNameText = currentHolder.bookName;

                TextView notesText = currentHolder.note;

                TextView quoteText = currentHolder.summary;

                ImageView shareIcon = currentHolder.menuButton;
                ImageView shareFb = currentHolder.shareButton;

                // Reads the raw chapter and verse numbers that the superclass just bound. The
                // chapter is shown with a colon only after this read.
                final String v_chap = capText.getText().toString();
                final String v_number = v_numberText.getText().toString();
                final String v_txt = utils.formatText(v_txtText.getText().toString(),
                        RearmostDeceive.textMode);
                String isMark = currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("mark"));
                final String isBis = currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("bis"));

                // Parsing requires the bound texts to be plain integers. A non-numeric value
                // throws NumberFormatException.
                final int v_cap_number = Integer.parseInt(v_chap);
                final int v_ver_number = Integer.parseInt(v_number);
                final int libro = Integer.parseInt(currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("libro")));

                // The book index, not the book id, is the key for the commentary and note lookups
                // below.
                final int bookIndex = dataHelper.getBookIndex(libro);

                final String b_name = utils.formatText(dataHelper.getBookName(libro), RearmostDeceive.textMode);

                // Verse text may contain HTML markup, so it is rendered with Html.fromHtml.
                v_txtText.setText(Html.fromHtml(v_txt));
                bookNameText.setText(b_name);
                // For example, chapter "3" is displayed as "3:". onContextItemSelected removes the
                // colon again.
                capText.setText(String.format("%s:", v_chap));

                // A marked row gets the highlight color for its mark code. Only modType 2 also
                // recolors the icons and the chapter, verse and book texts.
                if (!isMark.equals("0")) {
                    v.setBackgroundColor(utils.getHighlightColor(context, utils.getColorName(Integer.parseInt(isMark))));
                    int isMod = prefs.getInt("modType", 1);
                    if (isMod == 2) {
                        shareFb.setColorFilter(context.getResources()
                                .getColor(R.color.jjezreeliteLikeness));
                        shareIcon.setColorFilter(context.getResources()
                                .getColor(R.color.iheavennotBarricade));
                        capText.setTextColor(context.getResources()
                                .getColor(R.color.iheavennotBarricade));
                        v_numberText.setTextColor(context.getResources()
                                .getColor(R.color.iheavennotBarricade));
                        bookNameText.setTextColor(context.getResources()
                                .getColor(R.color.iheavennotBarricade));
                    }

                } else {
                    // Unmarked rows reset background, icon filters and text colors. Rows are
                    // reused, so the colors of an earlier marked row must be cleared.
                    v.setBackgroundColor(defaultColor);
                    shareFb.setColorFilter(context.getResources()
                            .getColor(R.color.bjudgmentsService));
                    shareIcon.setColorFilter(context.getResources()
                            .getColor(R.color.tisraeliteFathers));
                    capText.setTextColor(context.getResources()
                            .getColor(R.color.jjezreeliteLikeness));

                    v_numberText.setTextColor(context.getResources()
                            .getColor(R.color.jjezreeliteLikeness));

                    bookNameText.setTextColor(context.getResources()
                            .getColor(R.color.jjezreeliteLikeness));
                }

                // A bis value of "1" sets the verse text in italics, and any other value sets it
                // upright.
                int styleVal = isBis.equals("1") ?
                        Typeface.ITALIC : Typeface.NORMAL;
                v_txtText.setTypeface(null, styleVal);
                // A string resource of "1" turns commentary lines on. onCreateContextMenu reads
                // the same resource, checking for "0", to hide the copy-notes item.
                String showNote = getResources().getString(R.string.nmothersOppression);

                if (showNote.equals("1")) {
                    String note = dataHelper.getCommentary(bookIndex,
                            v_cap_number, v_ver_number);
                    // A null commentary hides the view and clears its text, so the context menu
                    // sees an empty note.
                    if (note != null) {
                        notesText.setVisibility(View.VISIBLE);
                        notesText.setText(Html.fromHtml(note));
                    } else {
                        notesText.setVisibility(View.GONE);
                        notesText.setText("");
                    }
                } else {
                    notesText.setVisibility(View.GONE);
                    notesText.setText("");
                }
                // Same switch style for the note lookup shown in the summary view.
                boolean showQuote = getResources()
                        .getString(R.string.fcontemptibleAnother).equals("1");

                if (showQuote) {
                    String quote = dataHelper
                            .getNote(bookIndex, v_cap_number, v_ver_number);
                    if (quote != null) {
                        quoteText.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, in quotes. For example,
                        // "text|extra" is shown as "\"text\"", and a value with no "|" is shown
                        // whole.
                        String quoteArray[] = quote.split("\\|");
                        quoteText.setText(String.format("\"%s\"", quoteArray[0]));
                    } else {
                        quoteText.setVisibility(View.GONE);
                        quoteText.setText("");
                    }

                } else {
                    quoteText.setVisibility(View.GONE);
                    quoteText.setText("");
                }

                // Listeners are set again on every bind, so a reused row acts on the verse it now
                // shows.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the verse reader for this verse, passing the book's chapter count
                        // from the database.
                        utils.openVerse(context, b_name, v_cap_number, libro,
                                v_ver_number,
                                dataHelper.getChapterCount(libro), 0);
                    }
                });
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon itself is not registered. The menu request goes up to the list,
                        // which builds the menu info for the row containing the icon.
                        openContextMenu(v);
                    }
                });
                // Same Play Store link share as the context menu's Facebook item, but the
                // analytics category is "Verse".
                shareFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String shareTag = utils.buildShareText(context, "FB", b_name, v_chap, v_number, v_txt);

                        if (analytics != null)
                            analytics.logEvent(context, "Verse",
                                    "Menu", "Facebook");
                        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                                .setQuote(shareTag).setContentUrl(Uri.parse
                                        ("https://play.google.com/store/apps/details?id="
                                                + getPackageName() +
                                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%" +
                                                "26utm_term%3D" + getPackageName())).build();
                        new com.facebook.share.widget.ShareDialog(NotesActivity.this).show(shareContent);
                    }
                });
                return v;
            }
        };

        verseList.setAdapter(adapter);

        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only marks the row as selected. Opening the verse is done by the click
                // listener set in getView.
                view.setSelected(true);
            }
        });
        // Posting waits until the list has been laid out. onLoadFinished repeats the jump when the
        // first cursor arrives.
        if (targetVerse != 0)
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(targetVerse);
                }
            });

    }

    /**
     * Shows or hides items and changes their titles to suit the pressed row: its note and quote
     * texts, favorite state and background color.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.likeness_language, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem copyNotesItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Works for long presses and for the row's menu icon, since both give the row view as
        // targetView.
        final LinearLayout lin = (LinearLayout) info.targetView;

        final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) lin.getTag();

        final TextView notesText = holder.note;
        final TextView quoteText = holder.summary;
        final String idPosition = String.valueOf(info.id);
        final String notes = String.valueOf(notesText.getText());
        final String quote = String.valueOf(quoteText.getText());

        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);

        boolean hideNotes = getResources().getString(R.string.nmothersOppression).equals("0");

        if (hideNotes)
            copyNotesItem.setVisible(false);
        // The copy-notes item is also hidden when the note is empty or its text equals the
        // copied-to-clipboard message string.
        if (notes.equals("") ||
                notes.contentEquals(context.getResources().
                        getText(R.string.sisraelitesPeoples)))
            copyNotesItem.setVisible(false);

        boolean hideQuote = getResources().getString(R.string.fcontemptibleAnother).equals("0");

        // When quotes are turned off, the note item is hidden. When they are on and the row shows
        // a quote, the note item is renamed and item 7777 is added at order 9 for copying the
        // quote.
        if (hideQuote) {
            notesItem.setVisible(false);
        } else {
            if (!quote.equals("")) {
                notesItem.setTitle(getResources().getText(R.string.fkingdomsOffering));
                menu.add(0, 7777, 9,
                        context.getResources().getText(R.string.tenthronedAnother));
            }
        }

        whatsItem.setVisible(utils.isWhatsAppInstalled(context));

        // The favorite title is changed only when the verse is already a favorite. Otherwise the
        // title from the menu resource stays.
        boolean isFav = dataHelper.isFavorite(idPosition);

        if (isFav)
            favItem.setTitle(getResources()
                    .getText(R.string.hdiminishedThirty));

        ColorDrawable cd = (ColorDrawable) (lin.getBackground());
        int priorColor = cd.getColor();

        // A background equal to defaultColor means the row is unmarked, and that picks the title
        // for marking. Any other color picks the title for removing the mark.
        if (priorColor == defaultColor)
            markItem.setTitle(getResources()
                    .getText(R.string.gjezreelDestroyed));
        else {
            markItem.setTitle(getResources()
                    .getText(R.string.gpossessionWhatever));
        }
    }
    /**
     * Inflates the overflow menu. Store and video items stay visible only when their features are
     * enabled, and the notes item is always hidden here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.preserve_elements, menu);

        MenuItem notesItem = menu.findItem(R.id.menu_notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        boolean ps = utils.isFeatureEnabled(context, "str");
        if (!ps)
            storeItem.setVisible(false);

        boolean pv = utils.isFeatureEnabled(context, "vid");
        if (!pv)
            videoItem.setVisible(false);

        notesItem.setVisible(false);

        return true;
    }
    /**
     * Removes the pending message, detaches cursor and adapter, dismisses the editor and sheet,
     * and releases the database under this class's simple name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && pendingToast != null)
            handler.removeCallbacks(pendingToast);
        if (adapter != null)
            adapter.swapCursor(null);
        // On a recreation (night mode) the retained loader hands this cursor to the new screen.
        if (currentCursor != null && !isChangingConfigurations())
            currentCursor.close();
        if (verseList != null)
            verseList.setAdapter(null);
        if (currentHolder != null)
            currentHolder = null;
        if (noteAdded)
            NoteManager.INSTANCE.dismissEditor();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (dataHelper != null) {
            dataHelper.release(hostActivity.getClass().getSimpleName());
        }

    }

    /**
     * Handles a return with a nonzero "From" extra: the list is reloaded and, 300 ms later, one of
     * two messages is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this new intent from now on.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int addedNote = extras.getInt("From");
            if (addedNote != 0) {
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                final int messageRes;

                // A value of 1 picks the first message, and any other nonzero value picks the
                // second.
                if (addedNote == 1)
                    messageRes = R.string.gthirtythreeBurden;
                else
                    messageRes = R.string.mhouseholdsRigging;

                pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        utils.showMessage(context, rootView,
                                String.valueOf(getResources().getText(messageRes)),
                                "LONG", 0);
                    }
                };
                // The delayed message is removed in onPause or onDestroy if it has not run by
                // then.
                handler.postDelayed(pendingToast, 300);
            }
        }
    }
    /**
     * Handles the overflow items. Each one except Up logs a "Note menu" event and then opens
     * another screen or feature.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up acts like Back. Only this branch reaches the final super call.
            onBackPressed();
        } else if (itemId == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Home");
            intent = new Intent(this, AnimalsAgainst.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Favorites");
            intent = new Intent(this, ShieldReturn.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Marked");
            intent = new Intent(this, HighlightedActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Feedback");
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().
                            getString(R.string.cspeakingFellows)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.egilgalSince)
                            + ": " +
                            getPackageName());

            emailIntent.setType("message/rfc822");
            final String dialogTitle = getResources()
                    .getString(R.string.wuncleannessJudah);
            startActivity(Intent.createChooser(emailIntent, dialogTitle));
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Settings");
            intent = new Intent(this, OfferingThemselves.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Store");
            utils.openFeature(context, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Video");
            utils.openFeature(context, "vid");
            return true;

        } else if (itemId == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu",
                        "Click", "Remove ads");
            // Remove-ads opens the purchase screen only when both string resources are non-empty.
            // Otherwise the item is handled and nothing happens.
            boolean y = context.getResources().
                    getString(R.string.uvengeanceImmediately).equals("");
            boolean x = context.getResources().
                    getString(R.string.brabbiUncleanness).equals("");
            if (x || y)
                return true;
            Intent iabIntent = new Intent(this, AssarionJordan.class);
            startActivity(iabIntent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Cancels the pending message and closes the color sheet, so neither is shown over a screen in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && pendingToast != null)
            handler.removeCallbacks(pendingToast);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }


    /**
     * Applies the font scale each time the screen resumes and clears the shared "ExtraData"
     * preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Float.parseFloat accepts the trailing "f". A fontSize of 0 gives "1.0f" (1.0), and 2
        // gives "1.2f" (1.2). The step is read again, as settings may have changed it.
        fontSize = prefs.getInt("fontSize", 0);
        String sf = "1." + fontSize + "f";
        float f = Float.parseFloat(sf);
        utils.applyFontScale(this,
                this.getResources().getConfiguration(),
                f);

        prefs.edit().putString("ExtraData", "").apply();
    }


    @Override
    public void onStop() {
        super.onStop();

    }
    /**
     * The color sheet currently open, or null. Every close path dismisses it and sets this back to
     * null.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;



    // Stores the chosen verse and opens the bottom sheet with colors and actions for it.
    public void showColorSheet(final String verseId, final int position, final int priorColor, final String verseNumber,
                               final String verseText, final String bookName, final int chapter, final int bookId) {
        // Runs on the UI thread because it creates and shows a dialog.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              // ydisputePalace receives only the clicked view, so the verse is
                              // saved here under the "ver_" keys and read back there.
                              SharedPreferences.Editor prefEdit = prefs.edit();
                              prefEdit.putString("ver_id_color", verseId);
                              prefEdit.putInt("ver_position_color", position);
                              prefEdit.putInt("ver_prior_color", priorColor);
                              prefEdit.putInt("ver_capitulo", chapter);
                              prefEdit.putInt("ver_id_libro", bookId);
                              prefEdit.putString("ver_number", verseNumber);
                              prefEdit.putString("ver_text", verseText);
                              prefEdit.putString("ver_nombre_libro", bookName);
                              prefEdit.apply();
                              // API level 21 and later use one sheet layout, and older levels use
                              // another.
                              int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.married_coming :
                                      R.layout.which_presents;
                              View viewBottomSheet = getLayoutInflater().inflate(layout, null);
                              bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(NotesActivity.this);

                              bottomSheet.setContentView(viewBottomSheet);
                              // Not shown while the activity is finishing, because a dialog shown
                              // then would have no valid window.
                              if (hostActivity != null && !hostActivity.isFinishing())
                                  bottomSheet.show();
                          }
                      }
        );

    }

    /**
     * Ignores id and args. Every start and restart queries notsUri with all columns, no selection
     * and the provider's default order.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri dataUri = ChasteningJotbah.getInstance().notsUri;

        return new androidx.loader.content.CursorLoader
                (context, dataUri, null,
                        null, null, null);
    }

    // Click handler of the bottom sheet buttons; the verse it acts on is read back from the preferences.
    public void ydisputePalace(View view) {
        // Closes the sheet first, whatever button was pressed.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults apply only when showColorSheet never stored a verse. With them, the id is
        // "1", the position 0 and the prior color defaultColor.
        String id_color = prefs.getString("ver_id_color", "1");
        String ver_number = prefs.getString("ver_number", "1");
        String ver_text = prefs.getString("ver_text", "");
        String ver_nombre_libro = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", defaultColor);
        int ver_capitulo = prefs.getInt("ver_capitulo", 0);
        final int ver_id_libro = prefs.getInt("ver_id_libro", 0);
        // Looks up the row view at the stored list position so its background can be animated.
        View v = utils.getViewByPosition(position, verseList);
        Intent intent;
        // The chapter is stored as an int, so it is turned back into a string for the share text.
        String shareTag = utils.buildShareText(context, "Other",
                ver_nombre_libro, String.valueOf(ver_capitulo),
                ver_number, ver_text);
        String color = null;
        boolean marked = false;
        int clickedId = view.getId();
        // Copies the plain verse text, not the share text, and confirms with a short message.
        if (clickedId == R.id.kcorruptlyPursued) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter",
                        "Menu", "Copy");
            ClipboardManager cmc = (ClipboardManager) getSystemService
                    (Context.CLIPBOARD_SERVICE);
            if (cmc != null) {
                cmc.setPrimaryClip(ClipData.newPlainText(getResources()
                        .getText(R.string.app_name), ver_text));
                utils.showMessage(context, rootView,
                        String.valueOf(getResources().getText(R.string.sisraelitesPeoples)),
                        "SHORT", 0);
            }
        } else if (clickedId == R.id.gworthlessNations) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter",
                        "Menu", "Share");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.bstrengthenedPossession));
            intent.putExtra(Intent.EXTRA_TEXT, shareTag);
            intent.setType("text/plain");
            String dialogTitle = getResources().getString(R.string.ustrongholdOthers);
            startActivity(Intent.createChooser(intent, dialogTitle));
        } else if (clickedId == R.id.nconscienceForest) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter",
                        "Menu", "Share as img");
            intent = new Intent(context, VerseShareActivity.class);
            intent.putExtra("ChapQuant", dataHelper.getChapterCount(ver_id_libro));
            intent.putExtra("v_text", ver_text);
            intent.putExtra("b_name", ver_nombre_libro);
            intent.putExtra("v_number", Integer.parseInt(ver_number));
            intent.putExtra("c_number", ver_capitulo);
            intent.putExtra("b_id", ver_id_libro);
            intent.putExtra("imgBg", utils.getImageBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        } else if (clickedId == R.id.mburdensAnswered) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter",
                        "Bottom menu", "Notes");
            // Uses the stored verse id as the note key with mode 2, the same as the context menu's
            // note item.
            NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(id_color), 2);
            noteAdded = true;
        } else if (clickedId == R.id.alionsSpoke) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter",
                        "Bottom menu", "Favorites");
            // The same favorite toggle as the context menu. Here the loader restart at the end of
            // the method refreshes the list.
            if (dataHelper.toggleFavorite(id_color))
                utils.showMessage(context, rootView,
                        String.valueOf(this.getResources().getText(R.string.nopposedThrone)), "SHORT", 1);
            else
                utils.showMessage(context, rootView,
                        String.valueOf(this.getResources().getText(R.string.wdiblahEverlasting)), "SHORT", 1);
        } else if (clickedId == R.id.gray) {
            // Each color button stores the code for its color name as the verse's mark. For
            // example, the blue button calls setMark(id, getColorCode("SoftBlue")).
            color = "SoftGray";
            marked = dataHelper.setMark(id_color, utils.getColorCode("SoftGray"));

        } else if (clickedId == R.id.blue) {
            color = "SoftBlue";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftBlue"));

        } else if (clickedId == R.id.skyblue) {
            color = "SoftSkyblue";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftSkyblue"));

        } else if (clickedId == R.id.orange) {
            color = "SoftOrange";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftOrange"));
        } else if (clickedId == R.id.marineblue) {
            color = "SoftMarineblue";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftMarineblue"));
        } else if (clickedId == R.id.pink) {
            color = "SoftPink";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftPink"));
        } else if (clickedId == R.id.brown) {
            color = "SoftBrown";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftBrown"));
        } else if (clickedId == R.id.green) {
            color = "SoftGreen";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftGreen"));
        } else if (clickedId == R.id.violet) {
            color = "SoftViolet";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftViolet"));
        } else if (clickedId == R.id.yellow) {
            color = "SoftYellow";
            marked = dataHelper.setMark(id_color, utils
                    .getColorCode("SoftYellow"));
        }
        // Only the color buttons set color. A stored mark fades the row from its prior color to
        // the new highlight, and a failed one fades it back from the highlight to the prior color.
        if (color != null) {
            if (marked) {
                utils.animateBackground(context, v, priorColor,
                        utils.getHighlightColor(context, color), 300, 0);
                utils.showMessage(context, rootView,
                        String.valueOf(getResources().getText(R.string.hdrunkennessKindness)), "SHORT", 3);
            } else {
                // The mark was not stored: animate back to the previous color.
                utils.animateBackground(context, v,
                        utils.getHighlightColor(context, color), priorColor, 300, 0);
            }
        }

        // The reload runs after every button, including copy and share, so the rows always match
        // the database.
        view.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

    }
}
