/*
 * Shows a list of verses that a CursorLoader reads from a content URI. The list has a header row,
 * per-verse highlight colors, optional commentary and link text, and share buttons on each row.
 * onCreate opens BibleDatabase, builds the list, a loading overlay and the adapter, and starts
 * loader 112; onLoadFinished then hides the overlay and swaps the cursor in. Each getView call
 * reads extra cursor columns and looks up book names, commentary and notes in BibleDatabase. The
 * context menu later rereads the texts left in the row's holder to share, copy, favorite, unmark
 * or annotate a verse, and the favorite and unmark actions restart the loader so the list
 * re-queries. onDestroy releases the cursor, adapter, note editor and database.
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
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.ChasteningJotbah;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.houseagainst.AssarionJordan;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.ui.VerseShareActivity;

import adapter.VerseCursorAdapter;
import base.BaseActivity;
import database.BibleDatabase;
import notes.NoteManager;

public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;
    /**
     * Paired by index with toViewIds: texto fills the verse text view, numero the verse number
     * view and capitulo the chapter view.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};

    int[] toViewIds = {R.id.kyourselfSurface, R.id.ver_num, R.id.ver_chap};
    private VerseCursorAdapter cursorAdapter;
    private ListView verseList;
    private RelativeLayout loadingOverlay;
    /**
     * Holder of the most recently bound row; getView overwrites it on every bind and onDestroy
     * clears it.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    private TextView titleView;
    private ViewGroup rootView;
    /**
     * Set both by getView and by onContextItemSelected to the adapter's cursor, and closed in
     * onDestroy unless the activity is changing configuration.
     */
    private Cursor currentCursor;
    /**
     * Background of unhighlighted rows; onCreateContextMenu compares a row's background against it
     * to pick the mark item's title.
     */
    private int defaultBackgroundColor;
    /**
     * Queried in full by onCreateLoader, and notified after a verse is unmarked.
     */
    private final Uri verseUri = ChasteningJotbah.getInstance().highUri;
    private int fontSize;
    private AppCompatActivity lifecycleOwner;
    private SharedPreferences preferences;
    public Context context;
    private BibleDatabase bibleDatabase;
    /**
     * Becomes true once the note editor has been opened from the context menu; nothing resets it
     * to false.
     */
    private boolean noteSaved;
    /**
     * List position to scroll to, read from the "Ver" extra; 0 when absent, which skips the
     * scroll.
     */
    private int initialVerse;


    @Override
    public void onLoaderReset(Loader<Cursor> cLoader) {
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cLoader, Cursor cursor) {
        loadingOverlay.setVisibility(View.INVISIBLE);
        cursorAdapter.swapCursor(cursor);
        if (cursor.getCount() == 0) {
            utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jcongregationGrieved)), "LONG", 0);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, verseUri, null, null, null, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = menuInfo.position;


        currentCursor = cursorAdapter.getCursor();
        // The list has a header row, so adapter positions are shifted by one
        currentCursor.moveToPosition(position - 1);
        // Every action needs at least one row; with none, control goes to the superclass at the
        // end.
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) ((LinearLayout) menuInfo.targetView).getTag();
            TextView verseNumView = holder.verseNumber;
            TextView verseTextView = holder.verseText;
            TextView noteView = holder.note;
            TextView linkView = holder.summary;
            TextView chapterRefView = holder.chapter;
            TextView bookNameView = holder.bookName;
            // A CursorAdapter takes row ids from the cursor's _id column, and that id is the verse
            // key for favorites, marks and notes.
            String verseId = String.valueOf(menuInfo.id);

            String verseNum = String.valueOf(verseNumView.getText());
            // getView shows the chapter as, for example, "3:", so the colon is dropped to get "3"
            // back for the share text and parseInt.
            String chapterNum = String.valueOf(chapterRefView.getText()).replace(":", "");
            String verseText = String.valueOf(verseTextView.getText());
            String bookName = String.valueOf(bookNameView.getText());
            String noteText = String.valueOf(noteView.getText());
            String linkText = String.valueOf(linkView.getText());


            // All three share texts are built before the switch even though each item uses at most
            // one; the second argument picks the target format.
            String shareTextFb = utils.buildShareText(context, "FB", bookName, chapterNum, verseNum, verseText);
            String shareText = utils.buildShareText(context, "Other", bookName, chapterNum, verseNum, verseText);
            String shareTextWA = utils.buildShareText(context, "WA", bookName, chapterNum, verseNum, verseText);


            switch (menuItem.getItemId()) {


                case R.id.fav:
                    // toggleFavorite's boolean result selects which of two short messages is
                    // shown.
                    if (bibleDatabase.toggleFavorite(verseId)) {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.nopposedThrone)), "SHORT", 1);
                    } else {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wdiblahEverlasting)), "SHORT", 1);
                    }

                    // Restarting loader 112 re-runs the query so the list reflects the change.
                    LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                    return true;

                case R.id.whats:
                    // Nothing happens if WhatsApp is not installed; onCreateContextMenu also hides
                    // this item in that case.
                    if (utils.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // Limiting the intent to the WhatsApp package skips the chooser; if no
                            // matching activity exists the exception is swallowed and the item
                            // still counts as handled.
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextWA);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ignored) {

                        }

                    }


                    return true;


                case R.id.face:


                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                    // The Facebook share carries the verse as a quote and a store link whose id
                    // and referrer term both use this app's package name.
                    ShareLinkContent content = new ShareLinkContent.Builder()

                            .setQuote(shareTextFb)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();

                    new ShareDialog(this).show(content);

                    return true;


                case R.id.copycom:
                    // The commentary is copied only when getView set non-empty note text; rows
                    // without commentary hold an empty string.
                    if (!noteText.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                            clipboard.setPrimaryClip(clip);
                            utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                        }
                    }
                    return true;


                case R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                        clipboard.setPrimaryClip(clip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                    }

                    return true;


                case R.id.share_as_img:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");

                    // The book id is not shown in the row, so it is read from the libro column of
                    // the cursor row positioned above.
                    int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));


                    Intent intent = new Intent(context, VerseShareActivity.class);
                    intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    // Integer.parseInt throws NumberFormatException if the displayed verse or
                    // chapter text is not a plain number.
                    intent.putExtra("v_number", Integer.parseInt(verseNum));
                    intent.putExtra("c_number", Integer.parseInt(chapterNum));
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", utils.getImageBackground(context));
                    intent.putExtra("ref", "Verses");
                    intent.putExtra("from", "verse");

                    // A timestamp action makes each launch intent distinct, so no two compare
                    // equal under Intent.filterEquals even with the same extras.
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(intent);
                    return true;


                case R.id.mark:
                    // Writing 0 as the mark matches getView's test for "0", so after the re-query
                    // the row is drawn with the default background.
                    bibleDatabase.setMark(verseId, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dadulterersEgyptians)), "SHORT", 0);
                    // The change is announced on verseUri as well as by restarting the loader.
                    context.getContentResolver().notifyChange(verseUri, null);
                    LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                    return true;


                case R.id.share:
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bstrengthenedPossession));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.ustrongholdOthers)));
                    return true;

                // Item added at runtime in onCreateContextMenu for copying the link text
                case 7777:
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard2 != null) {
                        // linkText holds only the first "|"-separated part of the note, as getView
                        // shows it, so a stored "a|b" is copied as "a".
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), linkText);
                        clipboard2.setPrimaryClip(clip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sisraelitesPeoples)), "SHORT", 0);
                    }
                    return true;


                // Opens the note editor for this verse id, which must parse as an int.
                case R.id.note:
                    // Setting the flag makes onDestroy call NoteManager.dismissEditor.
                    NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(verseId), 3);
                    noteSaved = true;
                    return true;
            }
        }

        // Reached when the item id matches no case, or when the cursor is empty.
        return super.onContextItemSelected(menuItem);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.israel_yeshua);
        // context and lifecycleOwner both point to this activity; the inner classes below use them
        // instead of HighlightedActivity.this.
        context = this;
        lifecycleOwner = this;
        utils.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The title is shown in a custom action bar view, since the default title is switched
            // off above.
            View customView = LayoutInflater.from(this).inflate(R.layout.thing_another, null);
            titleView = customView.findViewById(R.id.lcalledMountains);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // RearmostDeceive fields are shared process-wide, so setting them here affects other screens that
        // read them.
        RearmostDeceive.counter = 0;
        if (analytics != null) analytics.logScreenView(this, "Highlighted");
        titleView.setText(getResources().getString(R.string.hgoodnessSennacherib));
        preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // 0 is used when no font size is stored; onResume reads it again and applies the scale.
        fontSize = preferences.getInt("fontSize", 0);
        // The translation read here feeds formatText in getView. "DEFAULT" is used when none
        // is stored.
        RearmostDeceive.textMode = preferences.getString("pazbproclamationWaters", "DEFAULT");
        LoaderManager.getInstance(this).initLoader(112, null, this);
        defaultBackgroundColor = getResources().getColor(R.color.nprincessesInheritance);
        rootView = findViewById(android.R.id.content);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the "Ver" key is missing.
            initialVerse = bundle.getInt("Ver");
        }

        bibleDatabase = BibleDatabase.getInstance(context);

        // Opened here and released in onDestroy; getView, the menus and the click handlers query
        // it between those two points.
        bibleDatabase.open();
        verseList = findViewById(R.id.umountainsideBrother);

        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay in the background color covers the content until onLoadFinished
        // hides it.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.nprincessesInheritance));

        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        spinner.setIndeterminate(true);

        // As the list's empty view, the spinner is shown while the adapter has no rows and hidden
        // otherwise.
        verseList.setEmptyView(spinner);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingOverlay.addView(spinner, params);
        // Added last to the content root, so it is drawn above the list.
        rootView.addView(loadingOverlay);


        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.hgoodnessSennacherib));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.tisraeliteFathers));
        // 15 dp converted to pixels for the current density; the right side gets no padding.
        int padding = utils.dpToPx(context, 15);
        headerText.setPadding(padding, padding, 0, padding);
        headerText.setGravity(Gravity.START);
        // A freshly created TextView usually has no layout params yet, so the else branch normally
        // builds them; list children need AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerText.setLayoutParams(headerParams);

        // The header is not selectable and takes list position 0, which is why context menu
        // positions are reduced by one.
        verseList.addHeaderView(headerText, null, false);

        // Starts with no cursor until onLoadFinished; FLAG_REGISTER_CONTENT_OBSERVER lets the
        // adapter react to content changes on its cursor.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.zedekiahs_against, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                view = super.getView(position, view, viewGroup);
                final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                // currentHolder and currentCursor track the last row bound, not a row the user
                // picked.
                currentHolder = holder;
                currentCursor = getCursor();
                TextView textView = holder.verseText;
                TextView numView = holder.verseNumber;
                TextView chapView = holder.chapter;
                TextView nameView = holder.bookName;
                TextView noteView = holder.note;
                TextView linkView = holder.summary;
                ImageView shareView = holder.menuButton;
                ImageView shareFbView = holder.shareButton;
                // The raw chapter and verse numbers are read before chapView is rewritten below
                // with a trailing colon, so they still parse as ints.
                String chapNum = chapView.getText().toString();
                String verseNum = numView.getText().toString();
                // The verse text is run through formatText with the stored mode before being
                // rendered as HTML.
                String verseText = utils.formatText(textView.getText().toString(), RearmostDeceive.textMode);
                // mark and bis are read from the cursor, which the base CursorAdapter has already
                // moved to this row's position.
                String color = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String pilcrow = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                int chapter = Integer.parseInt(chapNum);
                int verse = Integer.parseInt(verseNum);
                int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                // getBookIndex turns the libro id into the index used for the commentary and note
                // lookups.
                final int bookIndex = bibleDatabase.getBookIndex(bookId);
                final String formattedName = utils.formatText(bibleDatabase.getBookName(bookId), RearmostDeceive.textMode);

                textView.setText(Html.fromHtml(verseText));
                nameView.setText(formattedName);
                chapView.setText(String.format("%s:", chapNum));


                // A "mark" value other than "0" means the verse is highlighted with that color
                if (!color.equals("0")) {
                    view.setBackgroundColor(utils.getHighlightColor(context, utils.getColorName(Integer.parseInt(color))));

                    // modType defaults to 1; only the value 2 recolors the buttons and labels of
                    // highlighted rows.
                    if (preferences.getInt("modType", 1) == 2) {
                        shareFbView.setColorFilter(context.getResources().getColor(R.color.jjezreeliteLikeness));
                        shareView.setColorFilter(context.getResources().getColor(R.color.iheavennotBarricade));
                        chapView.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                        numView.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                        nameView.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                    }
                } else {
                    // Unhighlighted rows get the default background and the normal icon and label
                    // colors.
                    view.setBackgroundColor(defaultBackgroundColor);
                    shareFbView.setColorFilter(context.getResources().getColor(R.color.bjudgmentsService));
                    shareView.setColorFilter(context.getResources().getColor(R.color.tisraeliteFathers));
                    chapView.setTextColor(context.getResources().getColor(R.color.jjezreeliteLikeness));
                    numView.setTextColor(context.getResources().getColor(R.color.jjezreeliteLikeness));
                    nameView.setTextColor(context.getResources().getColor(R.color.jjezreeliteLikeness));

                }

                // A bis value of "1" sets the verse text in italics; any other value sets it
                // upright.
                textView.setTypeface(null, pilcrow.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                String noteText;
                // Commentary is shown only when the nmothersOppression resource is "1" and the
                // database has text for this book index, chapter and verse; the assignment inside
                // the condition runs only after the first test passes.
                if (getResources().getString(R.string.nmothersOppression).equals("1")
                        && (noteText = bibleDatabase.getCommentary(bookIndex, chapter, verse)) != null) {
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setText(Html.fromHtml(noteText));
                } else {
                    noteView.setVisibility(View.GONE);
                    // Clearing the text matters because onCreateContextMenu and the copy action
                    // treat an empty note as no commentary.
                    noteView.setText("");
                }

                String linkText;
                if (getResources().getString(R.string.fcontemptibleAnother).equals("1")
                        && (linkText = bibleDatabase.getNote(bookIndex, chapter, verse)) != null) {
                    linkView.setVisibility(View.VISIBLE);
                    // Only the part before the first "|" is shown; for example, "a|b" shows "a".
                    linkView.setText(linkText.split("\\|")[0]);
                } else {
                    linkView.setVisibility(View.GONE);
                    linkView.setText("");
                }


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row opens that verse, passing the chapter count of its book.
                        utils.openVerse(context, formattedName, chapter, bookId, verse, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });


                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The list works out which row the button sits in, so the context menu
                        // receives that row's menu info just as for a long press.
                        openContextMenu(v);

                    }
                });

                final String textToShare = verseText;
                shareFbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareTextFb = utils.buildShareText(context, "FB", formattedName, chapNum, verseNum, textToShare);

                        if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()

                                .setQuote(shareTextFb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        // This version logs under the Verse category and uses the book name from
                        // the database rather than the row text.
                        new ShareDialog(HighlightedActivity.this).show(content);

                    }
                });

                return view;
            }
        };


        verseList.setAdapter(cursorAdapter);
        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, HighlightedActivity.this);
            }
        });
        if (initialVerse != 0) verseList.post(new Runnable() {
            public void run() {
                verseList.setSelection(initialVerse);
            }
        });


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getMenuInflater().inflate(R.menu.likeness_language, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsappMenu = menu.findItem(R.id.whats);
        MenuItem noteMenu = menu.findItem(R.id.note);
        MenuItem copyComMenu = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout rowView = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) rowView.getTag();
        TextView noteView = holder.note;
        TextView linkView = holder.summary;
        String verseId = String.valueOf(info.id);
        String noteText = String.valueOf(noteView.getText());
        String linkText = String.valueOf(linkView.getText());
        listenItem.setVisible(false);

        if (getResources().getString(R.string.nmothersOppression).equals("0"))
            copyComMenu.setVisible(false);
        // Copy commentary is also hidden when the note is empty or equals the sisraelitesPeoples
        // string.
        if (noteText.equals("") || noteText.contentEquals(context.getResources().getText(R.string.sisraelitesPeoples)))
            copyComMenu.setVisible(false);


        if (getResources().getString(R.string.fcontemptibleAnother).equals("0"))
            noteMenu.setVisible(false);
        else {
            // When link text is present and differs from the ipermitsToward string, the note item
            // is retitled and a copy-link item is added in group 0 at order 9.
            if (!linkText.equals("") && !linkText.contentEquals(context.getResources().getText(R.string.ipermitsToward))) {
                noteMenu.setTitle(getResources().getText(R.string.fkingdomsOffering));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.tenthronedAnother));
            }
        }

        whatsappMenu.setVisible(utils.isWhatsAppInstalled(context));

        // isFavorite queries the database by row id each time the menu opens.
        if (bibleDatabase.isFavorite(verseId))
            favItem.setTitle(getResources().getText(R.string.hdiminishedThirty));


        // setBackgroundColor in getView gives every row a ColorDrawable, so the cast holds; a
        // match with the default color means the verse shows no highlight.
        int color = ((ColorDrawable) rowView.getBackground()).getColor();
        if (color == defaultBackgroundColor)
            markItem.setTitle(getResources().getText(R.string.gjezreelDestroyed));
        else
            markItem.setTitle(getResources().getText(R.string.gpossessionWhatever));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.preserve_elements, menu);
        MenuItem highsMenu = menu.findItem(R.id.menu_high);
        MenuItem storeMenu = menu.findItem(R.id.menu_store);
        MenuItem videoMenu = menu.findItem(R.id.menu_video);

        highsMenu.setVisible(false);
        // The store and video items appear only when isFeatureEnabled returns true for their keys.
        if (!utils.isFeatureEnabled(context, "str")) storeMenu.setVisible(false);
        if (!utils.isFeatureEnabled(context, "vid")) videoMenu.setVisible(false);


        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cursorAdapter != null) {
            // The cursor the adapter gives back is not closed here. It is the same one getView
            // stored in currentCursor, which is closed next unless the retained loader hands it to
            // the screen that a recreation (night mode) makes.
            cursorAdapter.swapCursor(null);
        }

        if (currentCursor != null && !isChangingConfigurations()) {
            currentCursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        if (noteSaved) {
            NoteManager.INSTANCE.dismissEditor();
        }

        // The screen is identified to BibleDatabase.release by its simple class name,
        // "HighlightedActivity".
        if (bibleDatabase != null) bibleDatabase.release(lifecycleOwner.getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.menu_fav:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Favorites");
                intent = new Intent(this, ShieldReturn.class);
                startActivity(intent);
                return true;

            case R.id.menu_notes:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Notes");
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                return true;


            case R.id.menu_settings:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Settings");
                intent = new Intent(this, OfferingThemselves.class);
                startActivity(intent);
                return true;

            case R.id.menu_feedback:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Feedback");
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.cspeakingFellows)});
                // The subject is a resource text followed by ": " and the package name.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.egilgalSince) + ": " + getPackageName());

                emailIntent.setType("message/rfc822");
                intent = Intent.createChooser(emailIntent, getResources().getString(R.string.wuncleannessJudah));
                startActivity(intent);
                return true;

            case R.id.menu_store:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Store");
                utils.openFeature(context, "str");
                return true;
            case R.id.menu_video:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Video");
                utils.openFeature(context, "vid");
                return true;
            case R.id.menu_ads:

                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Remove ads");

                // The ads screen opens only when both the uvengeanceImmediately and
                // brabbiUncleanness resource strings are non-empty; otherwise the item does
                // nothing but still returns true.
                if (!context.getResources().getString(R.string.uvengeanceImmediately).equals("") && !context.getResources().getString(R.string.brabbiUncleanness).equals("")) {
                    intent = new Intent(this, AssarionJordan.class);
                    startActivity(intent);
                }

                return true;

            case R.id.menu_home:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Home");
                intent = new Intent(this, AnimalsAgainst.class);
                startActivity(intent);
                return true;

            case android.R.id.home:
                // There is no return after onBackPressed, so execution continues into default and
                // returns the superclass result.
                onBackPressed();

            default:
                return super.onOptionsItemSelected(menuItem);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Font size preference maps to a scale of 1.0 to 1.9; read again, as settings may have changed it
        fontSize = preferences.getInt("fontSize", 0);
        // The stored size becomes the fractional digits of a float literal: 3 gives "1.3f", which
        // parses as 1.3, and 0 gives 1.0; parseFloat accepts the trailing f.
        float zoomFactor = Float.parseFloat("1." + fontSize + "f");
        utils.applyFontScale(this, getResources().getConfiguration(), zoomFactor);
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
