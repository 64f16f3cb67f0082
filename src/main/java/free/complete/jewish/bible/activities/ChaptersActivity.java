/*
 * Lists one book's chapters from a content query and hands the chosen chapter to the reader. The
 * launching intent supplies the book number, name and daily flag, and onCreate starts loader 112.
 * onCreateLoader builds the query from bookNumber, and onLoadFinished gives the cursor to the grid
 * adapter and records how many chapters came back. Preferences in BiblePreferences hold the
 * day/night mode, font size, run count and last chapter per book, and the same screen reads and
 * writes them. Every return to the screen through onRestart rebuilds it from its original intent.
 */
package free.complete.jewish.bible.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.ChasteningJotbah;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;

import base.BaseActivity;

import free.complete.jewish.bible.wickedisrael.AdManager;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.activity.HighlightedActivity;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.houseagainst.AssarionJordan;
import free.complete.jewish.bible.houseagainst.ShieldReturn;

import adapter.ChapterCursorAdapter;

/**
 * Shows the chapters of one book in a grid loaded through a loader. Tapping a chapter stores it as
 * the book's last chapter and opens the reader (AgainstSpirits).
 */
public class ChaptersActivity 
	extends BaseActivity 
	implements LoaderManager.LoaderCallbacks<Cursor> 
{
	/**
	 * Set once a title tap has asked AdManager for an interstitial and never cleared afterwards,
	 * so from then on both onStop and onDestroy release the ad.
	 */
	private boolean 
		adPending;
	private Context 
		context;
	private Dialog 
		infoDialog;
	private final AnalyticsHelper 
		analytics = AnalyticsHelper.INSTANCE;
	private final AppHelper 
		appHelper = AppHelper.INSTANCE;
	private GridView 
		chapterGrid;
	/**
	 * Pairs by index with viewIds: the cursor column capitulo is bound to the chapter_number view
	 * of each cell.
	 */
	String[]
		columns = new String[] {"capitulo"};
	int[]
		viewIds = new int[] {R.id.chapter_number};
	private ChapterCursorAdapter 
		cursorAdapter;
	/**
	 * Overwritten on every getView call, so it refers only to the holder of the most recently
	 * bound cell.
	 */
	private ChapterCursorAdapter.ChapterViewHolder 
		viewHolder;		
	/**
	 * bookNumber and dailyFlag come from getInt, which yields 0 for a missing key; chapterCount
	 * stays null until the loader delivers its cursor.
	 */
	private Integer 
		bookNumber, 
		chapterCount, 
		dailyFlag; 
	/**
	 * Both are read in onCreate; modType is 1 for day and 2 for night, and fontSize feeds the
	 * scale built in onResume.
	 */
	private int 
		fontSize, 
		modType; 
	private SharedPreferences 
		prefs; 
	/**
	 * The last chapter of this book as text, or null when none is stored; cell labels are compared
	 * with it, and the delayed scroll parses it.
	 */
	private String 
		bookName, 
		savedChapter; 
	private TextView 
		selectedText,
		titleText;
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter lets go of the cursor before it is closed, so the grid never reads a closed
		// cursor.
		if (cursorAdapter != null) {
			Cursor cursor = cursorAdapter.swapCursor(null);
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public void 
	onLoadFinished(
		Loader<Cursor> loader, 
		Cursor cursor) 
	{
		// The row count becomes the chapter total sent to the reader as ChapQuant.
		cursorAdapter.swapCursor(cursor);
		chapterCount = cursor.getCount();	  
	}

	@Override
	public void onBackPressed() {	
		super.onBackPressed();
	}
			
	@Override 
	protected void 
	onCreate(
		Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapters);
		context = this;
		
		appHelper.setupWindow(this, getWindow());
		RearmostDeceive.counter = 0; 
		
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		
		if (analytics != null) {
			analytics.logScreenView(this, "Chapters");
		}
			
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookNumber = extras.getInt("Book");
			bookName = extras.getString("BookName");
			dailyFlag = extras.getInt("Daily");
			
			// initLoader can call onCreateLoader right away, which reads bookNumber, so the extras
			// must be read before this call.
			LoaderManager.getInstance(this).initLoader(112, null, this);		
			
			prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
			savedChapter = appHelper.getLastChapter(context, bookName);
			modType = prefs.getInt("modType", 1);
			fontSize = prefs.getInt("fontSize", 0);
			int shortCutFlag = prefs.getInt("ShorcutInstalled", 0);
								
			// Only the stored value is read here: with numRun 4 the info dialog opens, with 5 the
			// shortcut check runs, and with 0 or 1 neither happens.
			int numRun = prefs.getInt("numRun", 0);
			if (numRun >= 2) {
				if (numRun % 2 == 0) {
					infoDialog = appHelper.showDialog(context, "dial");
				} else {
					// A shortcut is installed only when the stored flag differs from what
					// AppHelper reports and AppHelper says installation is possible.
					if (shortCutFlag != appHelper.getShortcutFlag(context)) {
						if (appHelper.canInstallShortcut(context)) {
							appHelper.installShortcut(context);
						}
					}
				}
			}
			
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
	
				// This custom view replaces the standard title, and its text view is also the tap
				// target that shows an interstitial further down.
				View v = LayoutInflater.from(this).inflate(
					R.layout.actionbar_title, 
					null);
				titleText = 
					v.findViewById(
						R.id.actionbar_title_text);
							
				actionBar.setCustomView(v);
				actionBar.setDisplayShowCustomEnabled(true);

				titleText.setText(bookName);
			}
		
			chapterGrid = findViewById(R.id.chapter_grid);
			// Single choice lets setItemChecked in getView leave exactly one cell checked.
			chapterGrid.setChoiceMode(
				GridView.CHOICE_MODE_SINGLE);
										
			cursorAdapter = 
				new ChapterCursorAdapter(
					this, 
					R.layout.chapter_item, 
					null,
					columns, 
					viewIds, 
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) 
				{
				
				@Override
				public View getView(
					int position, 
					View convertView, 
					ViewGroup parent) 
				{
				
					View view = 
						super.getView(
							position, 
							convertView, 
							parent);
					viewHolder = 
						(ChapterCursorAdapter.ChapterViewHolder) 
							view.getTag();
				
					// Cells are recycled, so both branches must set background and text colour, or
					// a reused cell would keep the highlight of the chapter it showed before.
					if (viewHolder != null) {
						TextView labelText = viewHolder.textView;						
						// Highlight the chapter last read in this book
						if (labelText.getText().toString().equals(
							savedChapter)) 
						{
							chapterGrid.setItemChecked(
								position,	
								true);	
							labelText.setBackground(
								ContextCompat.getDrawable(
									context, 
									R.drawable.chapter_current_bg));
							labelText.setTextColor(
								getResources().getColor(
									android.R.color.white));
						} else {
							labelText.setBackground(
								ContextCompat.getDrawable(
									context, 
									R.drawable.chapter_bg));
							labelText.setTextColor(
								getResources().getColor(
									R.color.chapter_text));	
						}
					}
				
					return view;
				}
		    };
			chapterGrid.setAdapter(cursorAdapter);
			chapterGrid.setOnItemClickListener(
				new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(
					AdapterView parent, 
					View v,
			    	int position, 
			    	long id) 
				{
					selectedText = 
						v.findViewById(R.id.chapter_number);
					// The chapter number is taken from the cell's label text rather than from the
					// position or row id.
					Integer selectedChapter = 
						Integer.valueOf(
							selectedText.getText().toString());
					v.setSelected(true);
								
					selectedText.setBackgroundResource(
						R.drawable.chapter_selected_bg);
					selectedText.setTextColor(
						getResources().getColor(
							android.R.color.white));
							
					// The key joins "last" and the book name, so chapter 3 of a book named Genesis
					// is stored as "3" under lastGenesis.
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString(
						"last" + bookName, 
						String.valueOf(selectedChapter));
					ed.apply();
						
					Intent i = 
						new Intent(
							ChaptersActivity.this, 
							AgainstSpirits.class);
					i.putExtra("Book", bookNumber);
					i.putExtra("Chap", selectedChapter);
					i.putExtra("ChapQuant", chapterCount);
					i.putExtra("BookName", bookName);
					
					// For a daily launch this screen finishes before the reader starts, so going
					// back from the reader skips the chapter grid.
					if (dailyFlag != 0) {
						finish();
					}		
					startActivity(i);
				}
		  });
		}
		
		// Tapping the book title shows an interstitial and marks an ad as pending for the later
		// release in onStop and onDestroy.
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdManager.therethAdvantage.showInterstitial(context, ChaptersActivity.this);					
				adPending = true;
			}
		});
			
		if (savedChapter != null) {
			// The grid has no items yet during onCreate, so the scroll waits until after layout.
			// The saved chapter number counts from 1 and the grid positions from 0.
			chapterGrid.post(new Runnable() {
		        public void run() {
		        	chapterGrid.setSelection(
		        		Integer.parseInt(savedChapter) - 1);
		        }
		    });
		}
	}
	
	@Override
	public boolean 
	onCreateOptionsMenu(
		Menu menu) 
	{
		// Group dividers separate the menu groups defined in chapters_menu.
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.chapters_menu, menu);
	    
	    MenuItem night = menu.findItem(R.id.menu_night);
	    MenuItem store = menu.findItem(R.id.menu_store);
	    MenuItem video = menu.findItem(R.id.menu_video);
			
		// The store and video items stay visible only when AppHelper reports the matching feature
		// ("str" or "vid") as enabled.
		if (!appHelper.isFeatureEnabled(context, "str")) {
	    	store.setVisible(false);
	    }
			
		if (!appHelper.isFeatureEnabled(context, "vid")) {
	   		video.setVisible(false);
	    }
		
		// In night mode (modType 2) the item is titled for day mode, so it always names the mode a
		// tap switches to.
		if (modType == 2) {
			night.setTitle(
				getResources().getString(
					R.string.menu_day_mode));
		}
		return true;
	}
		
	@Override
    public void onDestroy()
	{
		super.onDestroy();
		
		// The adapter drops its cursor and the grid drops its adapter, so neither still holds the
		// other once the screen is gone.
		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(null);
		}
		if (chapterGrid != null) {
			chapterGrid.setAdapter(null);
		}
		if (viewHolder != null) {
			viewHolder = null;
		}
		if (adPending) {
			AdManager.therethAdvantage.release();
		}	
		// The info dialog exists only when it was shown in onCreate; it is closed here so its
		// window does not outlive the activity.
		if (infoDialog != null) {
	    	infoDialog.dismiss();
			infoDialog.cancel();	
		}
	}
	          
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		// Cases that break leave an Intent in i for the shared startActivity at the end, while
		// cases that return do their own work and skip it.
		switch (item.getItemId()) {
		case R.id.menu_fav:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
			}
			i = new Intent(this, ShieldReturn.class);
			break;
		case R.id.menu_notes:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Notes");
			}
			i = new Intent(this, NotesActivity.class);
			break;
		case R.id.menu_high:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Marked");
			}
			i = new Intent(this, HighlightedActivity.class);
			break;
		case R.id.menu_night:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Night");
			}
			// Toggle between day (1) and night (2) mode
			if (modType != AppCompatDelegate.MODE_NIGHT_NO) {
				// AppCompatDelegate.MODE_NIGHT_NO is compared against modType directly, so any
				// stored value other than day switches the screen to day.
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType = 1;	
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = 2;
			}
			// The new mode is saved before recreate, because the rebuilt activity reads modType
			// back from preferences in onCreate.
			prefs.edit().putInt("modType", modType).apply();
			recreate(); 
			return true;
		case R.id.menu_rateus:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
			}
			appHelper.rateApp(context);
			return true; 
		case R.id.menu_more:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "More apps");
			}
			// The link comes from the more_apps_url string resource and opens in whatever app
			// handles a view intent.
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(R.string.more_apps_url)));		
			break;
		case R.id.menu_feedback:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
			}
			i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {
				getResources().getString(R.string.feedback_email)});
			i.putExtra(Intent.EXTRA_SUBJECT, 
				getResources().getString(R.string.feedback_subject) + 
				": " + getPackageName());
			// The message/rfc822 type asks for mail apps, and the chooser lets the user pick one.
			i.setType("message/rfc822");
			i = Intent.createChooser(
				i, 
				getResources().getString(R.string.feedback_chooser_title));
			break;
		case R.id.menu_settings:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Settings");
			}
			i = new Intent(this, OfferingThemselves.class);
			break;
		case R.id.menu_ads:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
			}
			String s1 = context.getResources().getString(
				R.string.billing_license_key);
			String s2 = context.getResources().getString(
				R.string.billing_product_id);
			// When either billing resource string is blank, the tap is consumed and no purchase
			// screen opens.
			if (s1.equals("") || s2.equals("")) {
				return true;
			}	 
			i = new Intent(this, AssarionJordan.class);
			break;
		case R.id.menu_store:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Store");
			}
			appHelper.openFeature(context, "str");
			return true;
		case R.id.menu_video:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Video");
			}
			appHelper.openFeature(context, "vid");
			return true;
		case android.R.id.home:
			// The Up arrow behaves like Back and then still passes the item to the base class.
			onBackPressed();
			return super.onOptionsItemSelected(item);	
		case R.id.menu_share:
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click", "Share app");
			}
			i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(
				Intent.EXTRA_SUBJECT, 
				getResources().getString(R.string.share_subject));
			// The share text ends with a Play Store link built from this app's package name.
			i.putExtra(
				Intent.EXTRA_TEXT, 
				getResources().getString(R.string.share_text) + 
				"\n https://play.google.com/store/apps/details?id=" +
				getApplicationContext().getPackageName());
			i.setType("text/plain");
			i = Intent.createChooser(
				i, 
				getResources().getString(
					R.string.share_chooser_title));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		startActivity(i);
		return true;
	}	
	               	
    @Override
    public void onPause()
	{
        super.onPause();
    }
    
    // Relaunch this screen when coming back to it
    @Override
    public void onRestart() {
    	super.onRestart();
    	// finish runs first, so the old instance leaves the back stack while the new one runs
    	// onCreate again and rereads the preferences and the saved chapter.
    	finish();
    	startActivity(getIntent());
    }
        
    @Override
    public void onResume()
	{
        super.onResume();    
    	// The digits of fontSize are appended after "1.", so 0 gives 1.0, 2 gives 1.2 and 15 gives
    	// 1.15; Java accepts the trailing f suffix.
    	float fontScale = 
    		Float.parseFloat("1." + fontSize + "f");
    	appHelper.applyFontScale(
    		this, 
    		getResources().getConfiguration(), 
    		fontScale);    
    }
    
    @Override
    public void onStart()
	{
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Once a title tap has set adPending, every stop releases the interstitial.
        if (adPending) {
    		AdManager.therethAdvantage.release();
        }
    }   
       
	@Override
	public Loader<Cursor> 
	onCreateLoader(
		int loaderID, 
		Bundle args) 
	{	
	 	// The chapters URI comes from the ChasteningJotbah singleton; projection and selection are
	 	// null, and the book number is passed only in the sort-order position.
	 	Uri uri = 
	 		ChasteningJotbah.getInstance().chapsUri;
	 	return new CursorLoader(
	 			this, 
	 			uri, 
	 			null, 
	 			null, 
	 			null, 
	 			String.valueOf(bookNumber));
	}
}
