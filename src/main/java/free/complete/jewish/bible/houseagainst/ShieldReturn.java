/*
 * Shows the user's favorite verses in a list and offers per-verse actions: favorite, highlight,
 * note, copy and share. A CursorLoader with id 112 reads favsUri, and onLoadFinished swaps the
 * cursor into an anonymous VerseCursorAdapter subclass whose getView colors each row by its "mark"
 * column and shows commentary and summary text when string resources enable them. Actions from the
 * row buttons, the context menu and the color bottom sheet mostly write to BibleDatabase and then
 * restart loader 112, so the list is rebuilt from fresh data. showColorSheet saves the chosen
 * verse's details in SharedPreferences under "ver_*" keys, and ydisputePalace reads them back and
 * acts on the id of the view it receives. The header row added in onCreate shifts list positions
 * by one relative to cursor rows, so context actions read cursor row position minus one.
 */
package free.complete.jewish.bible.houseagainst;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapter.VerseCursorAdapter;
import adapter.VerseCursorAdapter.VerseViewHolder;
import base.BaseActivity;
import database.BibleDatabase;
import notes.NoteManager;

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

public class ShieldReturn extends BaseActivity implements LoaderCallbacks<Cursor>{

    /**
     * Both helpers are shared singleton instances, so every screen that uses them sees the same
     * objects.
     */
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    public Context context;
    private AppCompatActivity activity;
    private ListView listView;
    private TextView titleview;
    private VerseCursorAdapter adapter;
    private BibleDatabase db;
    private int fontSize;
    /**
     * Set once a note editor is opened from this screen, so that onDestroy knows to dismiss the
     * editor through NoteManager.
     */
    private boolean notesChanged;
    /**
     * List position taken from the "Ver" extra. It stays 0 when there are no extras, and 0 skips
     * the scroll at the end of onCreate.
     */
    private int VerseNo;
    private int defaultColor;
    /**
     * The adapter's current cursor. It is refreshed in getView and onContextItemSelected and
     * closed in onDestroy, so all three share one reference.
     */
    private Cursor c;
    private ViewGroup root;
    private BottomSheetDialog bottomSheet;
    /**
     * Holder of the most recently bound row. onDestroy clears it.
     */
    private VerseViewHolder viewholder = null;
    private RelativeLayout progressOverlay;
    private SharedPreferences prefs;
    /**
     * The two arrays are matched by index: "texto" goes to the verse text view, "numero" to the
     * verse number and "capitulo" to the chapter. Reordering one without the other binds columns
     * to the wrong views.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.kyourselfSurface, R.id.ver_num, R.id.ver_chap};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.brothers_prepare);
        RearmostDeceive.counter=0;
        context = this;
        activity = this;

        helper.setupWindow(this, getWindow());
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            //use a custom view
            actionBar.setDisplayShowTitleEnabled(false);
            // The inflated custom view replaces the standard action bar title, and titleview keeps
            // the TextView that receives the screen title below.
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.thing_another, null);
            titleview = mCustomView.findViewById(R.id.lcalledMountains); // keep reference to current title
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        if (analytics != null) {
            analytics.logScreenView(this, "Favorites");
        }

        titleview.setText(getResources().getString(R.string.qrightShould));

        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The font step defaults to 0 and is read again in onResume, where it becomes the font
        // scale.
        fontSize = prefs.getInt("fontSize", 0);
        // The text mode defaults to "DEFAULT" and is passed to helper.formatText for verse text
        // and book names in getView.
        RearmostDeceive.textMode = prefs.getString("pazbproclamationWaters", "DEFAULT");

        // Loader id 112 is the same id used by every restartLoader call in this class. initLoader
        // reuses an existing loader with that id instead of creating a new query.
        LoaderManager.getInstance(ShieldReturn.this).initLoader(112, null, this);
        // Background of unmarked rows. onCreateContextMenu compares a row's background to this
        // value to choose the title of the mark item.
        defaultColor = getResources().getColor(R.color.nprincessesInheritance);
        root = activity.findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            VerseNo = extras.getInt("Ver");

        }
        db = BibleDatabase.getInstance(context);
        // Opened here and released in onDestroy, which passes the class's simple name to
        // db.release.
        db.open();

        listView = findViewById(R.id.umountainsideBrother);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Full-screen overlay with the screen color, added on top of the content. It stays visible
        // until onLoadFinished hides it.
        progressOverlay = new RelativeLayout(this);
        progressOverlay.setBackgroundColor(getResources().getColor(R.color.nprincessesInheritance));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // ListView shows its empty view while the adapter has no rows, so the spinner also appears
        // whenever the list is empty. The same spinner sits inside the overlay.
        listView.setEmptyView(progressBar);

        // The spinner is a fixed 100 by 100 pixels and centered in the overlay.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(100, 100);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressOverlay.addView(progressBar, rlp);

        root.addView(progressOverlay);

        // Header row showing the screen title. Because it occupies list position 0, every verse
        // row's list position is one higher than its cursor row.
        TextView textView = new TextView(ShieldReturn.this);
        textView.setText(getResources().getString(R.string.qrightShould));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.tisraeliteFathers));
        textView.setPadding(helper.dpToPx(context, 15),helper.dpToPx(context, 15),0,helper.dpToPx(context, 15));
        textView.setGravity(Gravity.START);
        // A TextView created in code has no layout params yet, so the else branch builds
        // AbsListView params: full width, height wrapping the text.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) textView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(params);
        // Passing false makes the header unselectable, so taps on it do not reach the item click
        // listener.
        listView.addHeaderView(textView, null, false);

        // Created without a cursor. Rows appear only after onLoadFinished swaps in the loaded
        // cursor.
        adapter = new VerseCursorAdapter(this, R.layout.zedekiahs_against, null,
                fromColumns, toViews, 0, 0) {

            public View getView(int position, View convertView, ViewGroup parent){
                // Refreshing c keeps the shared field pointing at whichever cursor the adapter
                // holds now, since swapCursor may have replaced it since the last call.
                c = this.getCursor();

                // CursorAdapter.getView moves the cursor to this position before binding, so the
                // "mark" and "libro" reads below come from this row.
                View row = super.getView(position, convertView, parent);
                viewholder = (VerseViewHolder)row.getTag();

                TextView verse = viewholder.verseText;
                TextView ver_num = viewholder.verseNumber;
                TextView ver_chap = viewholder.chapter;
                TextView ver_libro = viewholder.bookName;
                TextView ver_note = viewholder.note;
                TextView ver_resumen = viewholder.summary;
                final ImageView contextMenu = viewholder.menuButton;
                final ImageView shareBtn = viewholder.shareButton;

                // Chapter and verse numbers are read back from the views super.getView just bound,
                // then parsed as ints. A non-numeric value would make Integer.parseInt throw.
                final String chapter_number = ver_chap.getText().toString();
                final String verse_number = ver_num.getText().toString();
                final String verse_text = helper.formatText(verse.getText().toString(), RearmostDeceive.textMode);
                String markVal = c.getString(c.
                        getColumnIndexOrThrow("mark"));
                final int chapNum = Integer.parseInt(chapter_number);
                final int verseNum = Integer.parseInt(verse_number);
                int bookId = Integer.parseInt(c.getString(c.
                        getColumnIndexOrThrow("libro")));
                // Commentary and summary lookups use this index, while the book name, chapter
                // count and row click use the raw "libro" id.
                int bookIndex = db.getBookIndex(bookId);
                String bookName = helper.formatText(db.getBookName(bookId), RearmostDeceive.textMode);

                verse.setText(Html.fromHtml(verse_text));
                ver_libro.setText(bookName);

                // The chapter view gets a trailing colon, so "3" becomes "3:".
                // onContextItemSelected strips the colon before parsing the chapter back.
                ver_chap.setText(String.format("%s:",chapter_number));

                int markNo = Integer.parseInt(markVal);
                // A mark of "0" means the verse is not highlighted. Any other number is turned
                // into a highlight color through getColorName and getHighlightColor.
                if (!markVal.equals("0")){
                    row.setBackgroundColor(helper.getHighlightColor(context, helper.getColorName(markNo)));
                    // For highlighted rows, icon and label tints change only when the "modType"
                    // preference equals 2. Its default is 1.
                    if(prefs.getInt("modType", 1) == 2){
                        shareBtn.setColorFilter(context.getResources().getColor(R.color.jjezreeliteLikeness));
                        contextMenu.setColorFilter(context.getResources().getColor(R.color.iheavennotBarricade));
                        ver_chap.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                        ver_num.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                        ver_libro.setTextColor(context.getResources().getColor(R.color.iheavennotBarricade));
                    }
                } else{
                    row.setBackgroundColor(defaultColor);
                    shareBtn.setColorFilter(context.getResources().getColor(R.color.bjudgmentsService));
                    contextMenu.setColorFilter(context.getResources().getColor(R.color.tisraeliteFathers));
                    ver_chap.setTextColor(context.getResources().getColor(R.color.jjezreeliteLikeness));
                    ver_num.setTextColor(context.getResources().getColor(R.color.jjezreeliteLikeness));
                    ver_libro.setTextColor(context.getResources().getColor(R.color.jjezreeliteLikeness));
                }

                String shownotes = getResources().getString(R.string.nmothersOppression);
                // Commentary shows only when this string resource is exactly "1".
                // onCreateContextMenu checks the same resource for "0".
                if(shownotes.equals("1")) {
                    String notes = db.getCommentary(bookIndex, chapNum, verseNum);
                    if (notes != null) {
                        ver_note.setVisibility(View.VISIBLE);
                        ver_note.setText(Html.fromHtml(notes));
                    }else{
                        // Visibility and text are reset in both branches because rows are
                        // recycled, and a reused row would otherwise keep the previous verse's
                        // note.
                        ver_note.setVisibility(View.GONE);
                        ver_note.setText("");
                    }
                } else {
                    ver_note.setVisibility(View.GONE);
                    ver_note.setText("");
                }

                String showresumen = getResources().getString(R.string.fcontemptibleAnother);
                if(showresumen.equals("1")) {
                    String vresumen = db.getNote(bookIndex, chapNum, verseNum);
                    if (vresumen != null) {
                        ver_resumen.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown. For example, "first|second"
                        // displays "first". The pipe is escaped because split takes a regular
                        // expression.
                        ver_resumen.setText(vresumen.split("\\|")[0]);
                    }else{
                        ver_resumen.setVisibility(View.GONE);
                        ver_resumen.setText("");
                    }
                } else {
                    ver_resumen.setVisibility(View.GONE);
                    ver_resumen.setText("");
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the verse in its book and chapter, passing the book's chapter
                        // count from the database.
                        helper.openVerse(context, bookName, chapNum, bookId,
                                verseNum, db.getChapterCount(bookId), 0);
                    }
                });
                contextMenu.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The button is inside a list row, so the context menu request travels up
                        // to the ListView registered for context menus. The ListView supplies
                        // AdapterContextMenuInfo for this row.
                        openContextMenu(view);
                    }
                });

                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share text in its "FB" variant, built from the values captured for this
                        // row when it was bound.
                        String message = helper.buildShareText(context, "FB", bookName,  chapter_number, verse_number, verse_text);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        // The Facebook share carries the verse as a quote and, as its link, this
                        // package's store listing with a URL-encoded referrer.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(message)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer="+
                                        "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        new ShareDialog(ShieldReturn.this).show(content);
                    }
                });
                return row;
            }
        };

        // Registering the ListView makes long-presses on rows open the same context menu as the
        // row's menu button.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                view.setSelected(true);
                // A tap on a list item marks it selected and reloads the list.
                LoaderManager.getInstance(activity).restartLoader(
                        112, null, ShieldReturn.this);
            }
        });

        if (VerseNo != 0) {
            // Posting defers setSelection until the ListView has laid out. VerseNo is used as a
            // ListView position, and list positions count the header row.
            listView.post(new Runnable() {
                public void run() {
                    listView.setSelection(VerseNo);
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.likeness_language, menu);

        MenuItem favoritos = menu.findItem(R.id.fav);
        MenuItem marcar = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem notas = menu.findItem(R.id.note);
        MenuItem copiar = menu.findItem(R.id.copycom);
        MenuItem escuchar = menu.findItem(R.id.listen);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The row root is cast to LinearLayout, and its tag is read as a VerseViewHolder. A
        // different row layout root would make the cast throw.
        LinearLayout layout = (LinearLayout) info.targetView;
        VerseViewHolder viewHolder = (VerseViewHolder) layout.getTag();
        TextView ver_note = viewHolder.note;
        TextView ver_resumen = viewHolder.summary;

        // For a CursorAdapter, info.id is the row's _id column. That id is the key for favorite,
        // mark and note calls.
        String idVersiculo = String.valueOf(info.id);
        String ver_note_text = String.valueOf(ver_note.getText());
        String ver_resumen_text = String.valueOf(ver_resumen.getText());

        // The listen item is always hidden on this screen.
        escuchar.setVisible(false);
        String shownotes = getResources().getString(R.string.nmothersOppression);
        if(shownotes.equals("0")) {
            copiar.setVisible(false);
        }
        // Copying the commentary is also hidden when the note view is empty or holds the same text
        // as the sisraelitesPeoples resource.
        if(ver_note_text.equals("") || ver_note_text.contentEquals(context.getResources().getText(R.string.sisraelitesPeoples))) {
            copiar.setVisible(false);
        }

        String showresumen = getResources().getString(R.string.fcontemptibleAnother);
        if(showresumen.equals("0")) {
            notas.setVisible(false);
        }else{
            // When a real summary is shown, the note item is retitled and an extra item with id
            // 7777 is added at order 9. onContextItemSelected handles 7777 by copying the summary.
            if (!ver_resumen_text.equals("") && !ver_resumen_text.contentEquals(context.getResources().getText(R.string.ipermitsToward))){
                notas.setTitle(getResources().getText(R.string.fkingdomsOffering));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.tenthronedAnother));
            }
        }

        // The WhatsApp item is shown only when the app is installed.
        whatsapp.setVisible(helper.isWhatsAppInstalled(context));

        // An already-favorite verse gets a different title on the favorite item.
        if (db.isFavorite(idVersiculo)) {
            favoritos.setTitle(getResources().getText(R.string.hdiminishedThirty));
        }

        // getView always sets the row background with setBackgroundColor, which leaves a
        // ColorDrawable, so this cast holds for bound rows.
        int backgroundColor = ((ColorDrawable) layout.getBackground()).getColor();

        if (backgroundColor == defaultColor) {
            marcar.setTitle(getResources().getText(R.string.gjezreelDestroyed));
        } else {
            marcar.setTitle(getResources().getText(R.string.gpossessionWhatever));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu groups are drawn with dividers between them.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.preserve_elements, menu);

        MenuItem favoritos = menu.findItem(R.id.menu_fav);
        MenuItem tienda = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Store and video entries appear only when helper.isFeatureEnabled reports the feature
        // for "str" and "vid".
        if (!helper.isFeatureEnabled(context, "str")) {
            tienda.setVisible(false);
        }
        if (!helper.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        // The favorites entry is always hidden on the favorites screen itself.
        favoritos.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(adapter != null){
            // swapCursor detaches the cursor from the adapter without closing it. Closing is
            // decided separately below.
            adapter.swapCursor(null);
        }

        // On a recreation (night mode) the retained loader hands this cursor to the new screen.
        if(c != null && !isChangingConfigurations()){
            c.close();
        }

        if(listView != null){
            listView.setAdapter(null);
        }

        if (viewholder != null) {
            viewholder = null;
        }

        // Only screens that opened a note editor ask NoteManager to dismiss it.
        if (notesChanged){
            NoteManager.INSTANCE.dismissEditor();
        }

        // dismiss and cancel are both called, and the reference is cleared so the dialog is not
        // kept past the activity.
        if (bottomSheet !=null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (db != null) {
            db.release(activity.getClass().getSimpleName());
        }

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = null;
        int id = item.getItemId();
        // Branches that start an activity only assign intent, and a single startActivity call at
        // the end launches it. Branches that act by themselves return early instead.
        if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        }else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedActivity.class);
        }else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(this, OfferingThemselves.class);
        }else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Feedback");
            }
            // The feedback entry opens a chooser for an email intent, with the recipient and
            // subject taken from resources and the subject followed by the package name.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String[] recipients = {getResources().getString(R.string.cspeakingFellows)};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.egilgalSince)
                            + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, 
                    getResources().getString(R.string.wuncleannessJudah));
        }else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Store");
            }
            helper.openFeature(context, "str");
            return true;
        }else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Video");
            }
            helper.openFeature(context, "vid");
            return true;
        }else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            }
            // Opens nothing and still reports the item as handled when either of the two string
            // resources is empty.
            if(getResources().getString(R.string.uvengeanceImmediately).equals("")
                    || getResources().getString(R.string.brabbiUncleanness).equals("")){
                return true;
            }
            intent = new Intent(this, AssarionJordan.class);
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, AnimalsAgainst.class);
        } else if (id == android.R.id.home) {
            // The Up arrow goes back, then passes the item on to the superclass as well.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }else{
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;

    }

    public boolean onContextItemSelected(final MenuItem menuItem) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuItem.getMenuInfo();
        int itemLocation = info.position;
        c = adapter.getCursor();
        // The list's position 0 is the header, so cursor row = list position - 1. For example,
        // long-pressing the first verse (position 1) reads cursor row 0.
        c.moveToPosition(itemLocation - 1);
        // An empty cursor falls through to the default handling, so no action runs.
        if(c.getCount() == 0 || c == null){
            return super.onContextItemSelected(menuItem);
        }

        LinearLayout layout = (LinearLayout) info.targetView;
        VerseViewHolder viewHolder = (VerseViewHolder) layout.getTag();
        TextView ver_num = viewHolder.verseNumber;
        TextView ver_texto = viewHolder.verseText;
        TextView ver_note = viewHolder.note;
        TextView ver_resumen = viewHolder.summary;
        TextView ver_chap = viewHolder.chapter;
        TextView ver_libro = viewHolder.bookName;

        String idVersiculo = String.valueOf(info.id);
        String ver_verse_number = String.valueOf(ver_num.getText());
        // Removes the colon added in getView, turning "3:" back into "3" so it can be passed on
        // and parsed as an int.
        String ver_chapter_number = String.valueOf(ver_chap.getText()).replace(":","");

        String ver_verse_text = String.valueOf(ver_texto.getText());
        String ver_book = String.valueOf(ver_libro.getText());
        String ver_note_text = String.valueOf(ver_note.getText());
        String ver_resumen_text = String.valueOf(ver_resumen.getText());

        // All three share text variants are built before the item is known, from the values shown
        // in the row.
        String fbText = helper.buildShareText(context, "FB", ver_book,  ver_chapter_number, ver_verse_number, ver_verse_text);
        String restText = helper.buildShareText(context, "Other", ver_book,  ver_chapter_number, ver_verse_number, ver_verse_text);
        String waText = helper.buildShareText(context, "WA", ver_book,  ver_chapter_number, ver_verse_number, ver_verse_text);

        int id = menuItem.getItemId();
        if (id == R.id.fav) {
            // toggleFavorite's boolean result picks which message is shown. The list is then
            // reloaded so it reflects the change.
            if (db.toggleFavorite(idVersiculo)) {
               helper.showMessage(context, root, getResources().getText(R.string.nopposedThrone).toString(), "SHORT", 1);
            }else{
               helper.showMessage(context, root, getResources().getText(R.string.wdiblahEverlasting).toString(), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }else if (id == R.id.share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bstrengthenedPossession));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    restText);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ustrongholdOthers)));
            return true;
        }else if (id == R.id.whats) {
            if (helper.isWhatsAppInstalled(context)) {
                // Has whatsapp installed.
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    // Setting the package sends the intent straight to WhatsApp, with no chooser.
                    // If no activity can handle it, the exception is swallowed and the item still
                    // counts as handled.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT,
                            waText);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // WhatsApp could not handle the share intent.
                }
            }
            return true;
        }else if (id == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Menu", "Facebook");
            }
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setQuote(fbText);
            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                    + getPackageName() + "&referrer=" +
                    "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
            ShareLinkContent content = builder.build();
            new ShareDialog(this).show(content);
            return true;
        }else if (id == R.id.note) {
            // The note editor is opened for the row's _id, and the flag is set so that onDestroy
            // dismisses the editor.
            NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(idVersiculo), 1);
            notesChanged = true;
            return true;
        } else if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), restText);
                clipboard.setPrimaryClip(clip);
                helper.showMessage(context, root, getResources().getText(R.string.sisraelitesPeoples).toString(), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.copycom) {
            // The commentary is copied only when the note view has text. Otherwise the item is
            // consumed with no effect.
            if (!ver_note_text.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), ver_note_text);
                    clipboard.setPrimaryClip(clip);
                    helper.showMessage(context, root, getResources().getText(R.string.sisraelitesPeoples).toString(), "SHORT", 0);
                }
            }
            return true;
        }else if (id == 7777) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), ver_resumen_text);
                clipboard.setPrimaryClip(clip);
                helper.showMessage(context, root, getResources().getText(R.string.sisraelitesPeoples).toString(), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.mark) {
            int backgroundColor = ((ColorDrawable) layout.getBackground()).getColor();
            // Mark and book id come from the cursor row chosen at the top of this method. A mark
            // of "0" opens the color sheet. Any other value clears the mark to 0 and fades the row
            // to the default color over 300 ms.
            String mark = c.getString(c.getColumnIndexOrThrow("mark"));
            int libro = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")));
            if (mark.equals("0")) {
                showColorSheet(idVersiculo, itemLocation, backgroundColor, ver_verse_number, ver_verse_text, ver_book, Integer.parseInt(ver_chapter_number), libro);
            } else {
                db.setMark(idVersiculo, 0);
                helper.animateBackground(context, layout, backgroundColor, defaultColor, 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.dadulterersEgyptians).toString(), "SHORT", 3);
            }
            // The list is reloaded in both cases, including right after the color sheet opens.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Menu", "Share with img");
            }
            // The book id comes from the cursor, while verse text, book name and numbers come from
            // the row's views.
            int libro = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")));
            Intent imageIntent = new Intent(context, VerseShareActivity.class);
            imageIntent.putExtra("ChapQuant",db.getChapterCount(libro));
            imageIntent.putExtra("v_text",ver_verse_text); // Verse text
            imageIntent.putExtra("b_name",ver_book); // Book name
            imageIntent.putExtra("v_number",Integer.parseInt(ver_verse_number)); //verse number
            imageIntent.putExtra("c_number",Integer.parseInt(ver_chapter_number)); // chapter number
            imageIntent.putExtra("b_id",libro); // book number
            imageIntent.putExtra("imgBg", helper.getImageBackground(context)); // Image to use as background
            imageIntent.putExtra("ref", "Verses"); //from verse
            imageIntent.putExtra("from", "verse");
            // Each launch of the share-image screen gets its own action string, taken from the
            // current time.
            imageIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(imageIntent);
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries favsUri for all columns, with no selection and no sort order.
        return new CursorLoader(context, ChasteningJotbah.getInstance().favsUri,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay hides as soon as any result arrives, including a null one.
        progressOverlay.setVisibility(View.INVISIBLE);
        if (data!=null) {
            // swapCursor does not close the previous cursor. The loader manages the cursors it
            // delivers.
            adapter.swapCursor(data);
            // An empty result keeps the empty view visible and also shows a long message.
            if(data.getCount()==0){
                helper.showMessage(context, root, getResources().
                        getText(R.string.ofishermenFatherless).toString(),
                        "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        SimpleCursorAdapter adapter;
        if (ShieldReturn.this.adapter != null) {
            adapter = ShieldReturn.this.adapter;
            // When the loader resets, the adapter is detached from its cursor and the detached
            // cursor is closed.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    public void showColorSheet(final String idVersiculo, final int itemLocation, final int priorColor, final String ver_verse_number, final String ver_verse_text, final String ver_book, final int ver_chapter_number, final int libro){
        // Runs on the UI thread because it builds and shows a dialog.
        this.runOnUiThread(new Runnable() {
            public void run() {
                // These eight values are what ydisputePalace reads back under the same keys. apply
                // updates the in-memory preferences at once, so the read sees them even before
                // they reach disk.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color" ,idVersiculo);
                editor.putInt("ver_position_color" ,itemLocation);
                editor.putInt("ver_prior_color" ,priorColor);
                editor.putInt("ver_capitulo", ver_chapter_number);
                editor.putInt("ver_id_libro", libro);
                editor.putString("ver_number", ver_verse_number);
                editor.putString("ver_text", ver_verse_text);
                editor.putString("ver_nombre_libro", ver_book);
                editor.apply();
                // Pick the color sheet layout for the platform version.
                int dialogLayout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.married_coming : R.layout.which_presents;
                View view = getLayoutInflater().inflate(dialogLayout, null);
                // Kept in a field so that onPause, onDestroy and ydisputePalace can dismiss it.
                bottomSheet = new BottomSheetDialog(ShieldReturn.this);
                bottomSheet.setContentView(view);
                if (activity != null) {
                    // The sheet is shown only while the activity is not finishing.
                    if (!activity.isFinishing()){
                        bottomSheet.show();
                    }
                }
            }
        });

    }

    public void ydisputePalace(View v){
        // The sheet is closed first, whatever action follows.
        if (bottomSheet !=null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Values saved by showColorSheet. If any key is missing, the defaults here apply, such as
        // "1" for the verse id and defaultColor for the prior color.
        String id = prefs.getString("ver_id_color" ,"1");
        String ver_verse_number = prefs.getString("ver_number" ,"1");
        String ver_book = prefs.getString("ver_nombre_libro", "");
        String ver_verse = prefs.getString("ver_text", "");

        int position = prefs.getInt("ver_position_color" , 0);
        int prior = prefs.getInt("ver_prior_color" , defaultColor);
        int book = prefs.getInt("ver_id_libro", 0);
        int chapter = prefs.getInt("ver_capitulo", 0);

        // The saved position is the ListView position, header included, as taken from the context
        // menu info.
        View row = helper.getViewByPosition(position, listView);

        // Share text in its "Other" variant. The chapter is stored as an int and turned back into
        // a string here.
        String textToShare = helper.buildShareText(context, "Other", ver_book,  String.valueOf(chapter), ver_verse_number, ver_verse);

        if (v.getId() == R.id.gray) {
            // Each color branch follows the same pattern. If setMark returns true, the row fades
            // from its prior color to the highlight over 300 ms and a message is shown. If it
            // returns false, the row fades from the highlight back to the prior color.
            if(db.setMark(id, helper.getColorCode("SoftGray"))){
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftGray"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftGray"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.blue) {
            if (db.setMark(id, helper.getColorCode("SoftBlue"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftBlue"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftBlue"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.pink) {
            if (db.setMark(id, helper.getColorCode("SoftPink"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftPink"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftPink"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.skyblue) {
            if (db.setMark(id, helper.getColorCode("SoftSkyblue"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftSkyblue"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftSkyblue"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.marineblue) {
            if (db.setMark(id, helper.getColorCode("SoftMarineblue"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftMarineblue"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftMarineblue"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.yellow) {
            if (db.setMark(id, helper.getColorCode("SoftYellow"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftYellow"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftYellow"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.orange) {
            if (db.setMark(id, helper.getColorCode("SoftOrange"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftOrange"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftOrange"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.violet) {
            if (db.setMark(id, helper.getColorCode("SoftViolet"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftViolet"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftViolet"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.green) {
            if (db.setMark(id,  helper.getColorCode("SoftGreen"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftGreen"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftGreen"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.brown) {
            if (db.setMark(id, helper.getColorCode("SoftBrown"))) {
                helper.animateBackground(context, row, prior, helper.getHighlightColor(context, "SoftBrown"), 300, 0);
                helper.showMessage(context, root, getResources().getText(R.string.hdrunkennessKindness).toString(), "SHORT", 3);
            } else {
                helper.animateBackground(context, row, helper.getHighlightColor(context, "SoftBrown"), prior, 300, 0);
            }
        }else if (v.getId() == R.id.alionsSpoke) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Bottom menu", "Favorites");
            }
            // Favorite toggling here works as in the context menu. The boolean result picks the
            // message.
            if (db.toggleFavorite(id)) {
                helper.showMessage(context, root, getResources().getText(R.string.nopposedThrone).toString(), "SHORT", 1);
            }else{
                helper.showMessage(context, root, getResources().getText(R.string.wdiblahEverlasting).toString(), "SHORT", 1);
            }
        }else if (v.getId() == R.id.mburdensAnswered) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Bottom menu", "Notes");
            }
            // The verse id saved as a string is parsed back to an int for the note editor.
            NoteManager.INSTANCE.openNoteEditor(context, Integer.parseInt(id), 1);
            notesChanged = true;
        } else if (v.getId() == R.id.kcorruptlyPursued) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the saved verse text as it was shown in the row. The other copy paths use
                // the formatted share text.
                android.content.ClipData copy = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), ver_verse);
                clipboard.setPrimaryClip(copy);
                helper.showMessage(context, root, getResources().getText(R.string.sisraelitesPeoples).toString(), "SHORT", 0);
            }
        } else if (v.getId() == R.id.gworthlessNations) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Menu", "Share");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bstrengthenedPossession));
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    textToShare);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ustrongholdOthers)));
        }else if (v.getId() == R.id.nconscienceForest) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter","Menu", "Share as img");
            }
            Intent imageIntent = new Intent(context, VerseShareActivity.class);
            imageIntent.putExtra("ChapQuant",db.getChapterCount(book));
            imageIntent.putExtra("v_text",ver_verse); // Verse text
            imageIntent.putExtra("b_name",ver_book); // Book name
            imageIntent.putExtra("v_number",Integer.parseInt(ver_verse_number)); //verse number
            imageIntent.putExtra("c_number",chapter); // chapter number
            imageIntent.putExtra("b_id",book); // book number
            imageIntent.putExtra("imgBg", helper.getImageBackground(context)); // Image to use as background
            imageIntent.putExtra("ref", "Verses"); //from verse
            imageIntent.putExtra("from", "verse");
            imageIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(imageIntent);
        }

        // After any action, the clicked view is marked selected and the list is reloaded.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(
                112, null, ShieldReturn.this);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Dismiss the menu bottom sheet.
    @Override
    public void onPause() {
        super.onPause();
        if (bottomSheet !=null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The digits of fontSize are appended after "1.", and the trailing "f" is accepted by
        // Float.parseFloat. For example, 0 gives 1.0, 3 gives 1.3 and 12 gives 1.12. The step is read
        // again, as settings may have changed it.
        fontSize = prefs.getInt("fontSize", 0);
        float scale = Float.parseFloat("1." + fontSize + "f");
        helper.applyFontScale(this, getResources().getConfiguration(), scale);
        // The "ExtraData" preference is reset each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

}
