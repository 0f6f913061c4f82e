/*
 * Shows the home screen of a book browser: a grid of books fed by a CursorLoader from one of three
 * content URIs, chosen by tabs that also respond to swipes. selectTab sets currentTabUri and the
 * scroll target, and the tab listeners then restart the loader so onCreateLoader queries that URI
 * and onLoadFinished swaps the result into the adapter. Preferences carry state across launches:
 * last tab, last book, run count, theme, purchase flag and a pending ExtraData key that onResume
 * turns into a jump to another screen. The activity also drives run-based promotions, a daily
 * alarm, a delayed interstitial load and an exit dialog.
 */
package jewish.bible.complete;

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
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeActivity extends BaseActivity
		implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, and set in onCreate from the last_nt_book string; selectTab compares lastBook
	 * against it to pick the scroll position inside the old or new tab.
	 */
	public static int lastNtBook;
	/**
	 * Holds 1 or 2 and is passed straight to AppCompatDelegate.setDefaultNightMode, where 1 is
	 * MODE_NIGHT_NO and 2 is MODE_NIGHT_YES; the night menu item toggles it.
	 */
	int themeMode;
	int runCount;
	/**
	 * Read from the exits preference, defaulting to the exit_inter string; a value above zero is
	 * one of the conditions for an ad on exit.
	 */
	int exitInterstitialCount;
	/**
	 * Number of the book last opened from the grid, kept in the lastBook preference; selectTab
	 * scrolls back to it whenever a tab is shown.
	 */
	int lastBook;
	int alarmSet;
    /**
     * Caller name from the Ref extra; it is reset to nulo when absent or empty, so the equals
     * checks in onCreate never meet null.
     */
    private String refSource = "nulo";
	private Context context;
	/**
	 * Pending jump key read in onCreate; onResume consumes it and clears it.
	 */
	private String extraData;
	private AppCompatActivity host;
	private final Analytics analytics = Analytics.erighteousJerusalem;
	private final AppHelper helper = AppHelper.erighteousJerusalem;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private TextView allBooksTab;
	private TextView oldBooksTab;
	private TextView newBooksTab;
	private TextView selectedTitle;
	private TextView selectedNumber;
	private TextView toolbarTitle;
	private GridView bookList;
	private VerseAdapter bookAdapter;
	/**
	 * Set only by selectTab to one of the three WrittenMaster URIs; onCreateLoader queries it and
	 * navigateBook reads it to find the neighbouring tab.
	 */
	private Uri currentTabUri;
	private boolean purchased;
	private com.facebook.ads.InterstitialAd interstitialAd;
	/**
	 * Posts the delayed interstitial load; delayedTask keeps that Runnable so onPause and
	 * onDestroy can cancel it.
	 */
	private final WeakHandler handler = new WeakHandler(this);
	private Runnable delayedTask;

	// Columnas que se mostrara
	private final String[] fromColumns = {
			"_id",
			"nombre"
	};
	// Campos donde se mostrara cada columna
	private final int[] toViews = {
			R.id.poppressedTherefore,
			R.id.libro_name
	};

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Closed cursors are skipped, so the adapter is only handed a cursor it can still read.
		if (!data.isClosed()) {
			bookAdapter.swapCursor(data);
		}
	}

    /**
     * Moves to the neighbouring tab in the cycle all, old, new for next and the reverse for prev,
     * by clicking that tab so its listener saves, selects and reloads. Any other direction, or a
     * currentTabUri matching none of the three, does nothing. For example, next from the old tab
     * clicks the new tab.
     */
    public void navigateBook(String direction )
	{
		TextView theTab;
		switch(direction) {
			case "prev":
				// This compares by reference. That works because selectTab only ever assigns these
				// same WrittenMaster constants.
				if (currentTabUri == WrittenMaster.ALL_BOOKS_URI)
				{
					theTab = newBooksTab;                     // new selection
				} else if (currentTabUri == WrittenMaster.OLD_BOOKS_URI)
				{
					theTab = allBooksTab;                     // new selection
				} else if (currentTabUri == WrittenMaster.NEW_BOOKS_URI)
				{
					theTab = oldBooksTab;                     // new selection
				} else return;
				break;
			case "next":
				if (currentTabUri == WrittenMaster.ALL_BOOKS_URI)
				{
					theTab = oldBooksTab;                     // new selection
				} else if (currentTabUri == WrittenMaster.OLD_BOOKS_URI)
				{
					theTab = newBooksTab;                     // new selection
				} else if (currentTabUri == WrittenMaster.NEW_BOOKS_URI)
				{
					theTab = allBooksTab;                     // new selection
				} else return;
				break;
			default:
				return;
		}

		theTab.performClick();

	}

    public void scrollToBook(final GridView gridView, final int position ) {

		// Runs after 200 ms on the grid's message queue. For a position above zero it selects and
		// checks the row before it, then smooth-scrolls three rows above the target over 120 ms.
		// For example, position 5 checks row 4 and brings row 2 to the top; position 0 checks
		// nothing.
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Select the previous book and force its position to visibility
				if(position > 0){
					gridView.setSelection(position-1);
					gridView.setItemChecked(position-1,true);

				}

				gridView.smoothScrollToPositionFromTop(position-3, 0,120);
			}
		}, 200);
    }

	// Method to select a particular Book Category
	public void selectTab(String seltab) {

        // Select the appropriate tab
	switch (seltab) {
		// A seltab other than the three keys matches no case, leaving colours, currentTabUri and
		// the scroll position as they were.
		case "allBooks":
			allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
			newBooksTab.setBackgroundResource(0);
			oldBooksTab.setBackgroundResource(0);

			allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
			newBooksTab.setTextColor(Color.WHITE);
			oldBooksTab.setTextColor(Color.WHITE);

			currentTabUri = WrittenMaster.ALL_BOOKS_URI;

			// Move the list to the appropriate (last visited position in tab)
			scrollToBook(bookList, lastBook);
			break;
		case "oldBooks":
			oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
			newBooksTab.setBackgroundResource(0);
			allBooksTab.setBackgroundResource(0);

			allBooksTab.setTextColor(Color.WHITE);
			newBooksTab.setTextColor(Color.WHITE);
			oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));

			currentTabUri = WrittenMaster.OLD_BOOKS_URI;
			// In the old tab, a lastBook above lastNtBook scrolls to the top. With lastNtBook 10,
			// lastBook 14 scrolls to 0, while lastBook 6 scrolls to 6.
			if (lastBook > lastNtBook) {
				scrollToBook(bookList, 0);
			}else{
				scrollToBook(bookList, lastBook);
			}
			break;
		case "newBooks":
			newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
			allBooksTab.setBackgroundResource(0);
			oldBooksTab.setBackgroundResource(0);

			allBooksTab.setTextColor(Color.WHITE);
			newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
			oldBooksTab.setTextColor(Color.WHITE);

			currentTabUri = WrittenMaster.NEW_BOOKS_URI;
			// The new tab offsets positions by lastNtBook. With lastNtBook 10, lastBook 14 gives
			// position 4 and lastBook 10 gives 0, while lastBook 6 scrolls to the top.
			if (lastBook < lastNtBook) {
				scrollToBook(bookList, 0);
			}else{
				scrollToBook(bookList, lastBook - lastNtBook);
			}
			break;
	}
	}

    /**
     * Back never finishes directly. It opens a cancelable dialog whose buttons exit, open the
     * more-apps link and then exit, or just close the dialog.
     */
    @Override
    public void onBackPressed() {
	// Create a dialog to confirm exiting
	final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setCancelable(true);
	LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.unseemly_brother, null);

	Button yesBtn = layout.findViewById(R.id.yes);
	Button moreBtn = layout.findViewById(R.id.more);
	Button noBtn = layout.findViewById(R.id.no);

	// set layout and show dialog
	dialog.setContentView(layout);
	dialog.show();
	// Set the button actions
	yesBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View view) {

		dialog.dismiss();  // dismiss the dialog

		// Exit goes through the helper's ad only when exits are counted, ads are allowed, no
		// purchase is recorded and the application reports more than one start. Otherwise the app
		// is marked inactive and finishAffinity closes this activity together with those below it
		// in the task that share its affinity.
		if (exitInterstitialCount > 0 && (helper.canShowAds(context)) && !purchased && ((FrogsPrisoners) getApplication()).getStartCount() > 1){

			helper.showExitAd(exitInterstitialCount, context);
		} else {
			helper.setAppActive(getApplicationContext(), false);

			finishAffinity();
		}

		}

	});

	moreBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View view) {
			dialog.dismiss();    //dismiss the dialog
			if(analytics != null )
            {
                analytics.trackEvent( context,  "Exit menu","Button", "More");
		    }

			//Open More apps URI
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.exit_url)));
			startActivity(intent);

			helper.setAppActive(getApplicationContext(), false);

			finishAffinity();

		}
	});

	noBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View view) {
			dialog.dismiss(); //dismiss the dialog
			// Do nothing
		}
	});
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.adoram_mountain);
	// Initialize context
	context = this;
	host = this;
	helper.setupWindow(this, this.getWindow());
	allBooksTab = findViewById(R.id.allBooks);
	oldBooksTab = findViewById(R.id.oldBooks);
	newBooksTab = findViewById(R.id.newBooks);

    // Parsed from a string resource, so a non-numeric value throws here. Below 30 the tab bar is
    // hidden and the grid keeps the saved tab.
    lastNtBook = Integer.parseInt(context.getString(R.string.last_nt_book));
	LinearLayout topMenu = findViewById( R.id.topMenu);

	if (lastNtBook < 30){
        topMenu.setVisibility(View.GONE);
	}

	// Get Sharedpref preferences objects
	SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	// Two stores are in play: the helper's preferences hold app state, while the default
	// preferences hold verTime and the permission flags.
	prefs = helper.getPreferences(context);
	prefs.getInt("fontSize", 0);
	lastBook = prefs.getInt("lastBook", 0);
	String lastTabUri = prefs.getString("lastTab", "allBooks");
	runCount = prefs.getInt("numRun", 0);
	alarmSet = prefs.getInt("isAlarm", 0);
	themeMode = prefs.getInt("modType", 1);
	String verTime = defaultPrefs.getString("verTime", helper.getDefaultVerseTime());
	exitInterstitialCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
	purchased = prefs.getBoolean("isPurchased", false);
	extraData = prefs.getString("ExtraData", "");

	// Current grants are copied into the default preferences on every create, so these keys
	// reflect the state at launch. Overlay stays false below API 23, where
	// Settings.canDrawOverlays is not available.
	boolean loc = pub.devrel.easypermissions.EasyPermissions.hasPermissions(host.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
	boolean state = pub.devrel.easypermissions.EasyPermissions.hasPermissions(host.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

	boolean overlay = false;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		overlay = Settings.canDrawOverlays(HomeActivity.this.context);
	}

	// Set initial values for permissions preferences
	defaultPrefs.edit().putBoolean("pref_perm_location", loc).apply();
	defaultPrefs.edit().putBoolean("pref_perm_state", state).apply();
	defaultPrefs.edit().putBoolean("pref_perm_overlay", overlay).apply();

	// Load app preferences with default values on first run
	PreferenceManager.setDefaultValues(this, R.xml.pref, false);

	// One editor shared by the listeners; each put is followed by apply.
	prefsEditor = prefs.edit();

	// Set the theme
	AppCompatDelegate.setDefaultNightMode(themeMode);

	// Recive the caller activity
	Bundle extras = getIntent().getExtras();
	if ( extras != null && !extras.isEmpty() )
	{
        refSource = extras.getString("Ref");

	}

        if (refSource == null || refSource.isEmpty()) {
            refSource = "nulo";
        }

	/***************************** Analytics *****************************/
	if(analytics != null)
	{

            analytics.logScreen(this, "Home");

	}
	/***************************** End Analytics Stuff *****************************/
	
	if (refSource.equals("Splash") || refSource.equals("IntroActivity")) {

		// Only launches from Splash or IntroActivity count as runs; they register a start and may
		// schedule the alarm or a promotion.
		helper.registerStart(context, analytics, "tool");

		// Run counter and daily notification alarm
		runCount++;
		prefs.edit().putInt("numRun", runCount).apply();
		if (alarmSet == 0 && (getResources().getString(R.string.notification)).equals("1")) {
			// verTime must be H:M with numeric parts. Re-joining the parsed ints drops leading
			// zeros, so 07:05 becomes 7:5.
			String[] timeParts = verTime.split(":");
			int minute = Integer.parseInt(timeParts[1]);
			int hour = Integer.parseInt(timeParts[0]);
			String time_var = hour + ":" + minute;
			helper.setAlarm(1, time_var, context, "day", "GentilesStraight", 1, "verTime");
			// Storing isAlarm makes later creates read 1, so the alarm is scheduled once rather
			// than on every counted run.
			prefs.edit().putInt("isAlarm", 1).apply();
		}

		// A promotion is offered only on these counted runs, for example the third and fifth
		// launch, and only when ads are allowed and analytics exists.
		if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) {
			if (helper.canShowAds(context) && refSource != null) {

				if(analytics != null)
				{
					helper.showPromotion(analytics, context, this);
				}

			}
		}
	}

	   // Setup the Customized action bar
	ActionBar theActionBar = getSupportActionBar();
	if (theActionBar != null) {

		// Inflate your custom layout
		LayoutInflater inflater = LayoutInflater.from(this);
		android.view.View customNavView = inflater.inflate(R.layout.little_nakedness, null);

		toolbarTitle = customNavView.findViewById(R.id.toolbar_title);

		// Set up the ActionBar
		theActionBar.setDisplayShowTitleEnabled(false);
		theActionBar.setCustomView(customNavView);
		theActionBar.setDisplayShowCustomEnabled(true);
		theActionBar.setElevation(0);
		toolbarTitle.setText(getResources().getString(R.string.title));

	}

	// Initialize GridView
	bookList = findViewById(R.id.librosList);
	bookList.setTextFilterEnabled(true);

	// Select initial tab
	selectTab(lastTabUri);

	// Prepare the loader.  Either re-connect with an existing one,
	// or start a new one.
	LoaderManager.getInstance(host).initLoader(112, null, this);
	// Loader id 112 is reused by every restartLoader call, so a tab switch replaces this one
	// loader. initLoader above reconnects to an existing loader after recreation and relies on
	// selectTab having already set currentTabUri.
	bookAdapter = new VerseAdapter(// Pass the context
			this,
			// Pass the Layout
			R.layout.peace_shall,
			// Pass the Cursor
			null,
			// Pass the Column that will be shown
			fromColumns,
			// Mapping each column to a field in the layout
			toViews, 0){
	    // super.getView binds _id to the number view and nombre to the name view, and the name is
	    // then converted for the current language. Because super rebinds the text first, a
	    // recycled view is never converted twice.
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		// Get your view here.
		View view = super.getView(position, convertView, parent);

			TextView textViewVerse = view.findViewById(R.id.poppressedTherefore);
			TextView textViewVerseShow = view.findViewById(R.id.libro_name);
			String textToShow = textViewVerseShow.getText().toString();
			String changedText = helper.convertText(textToShow,helper.getLanguage(context));
			textViewVerseShow.setText(changedText);

		return view;
	    }

	};

	// Assign adapter to GridView
	bookList.setAdapter(bookAdapter);

	// OnClickListener
	allBooksTab.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

			// Order matters: the tab is saved, selectTab sets currentTabUri, and only then does
			// restartLoader make onCreateLoader query the new URI.
			helper.animateView(bookList, 1000);

			// Set new tab
			prefsEditor.putString("lastTab", "allBooks").apply();
			selectTab("allBooks");

			LoaderManager.getInstance(host).restartLoader(112, null, HomeActivity.this);
		}
	});

	oldBooksTab.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

			helper.animateView(bookList, 1000);

			// Set new tab
			prefsEditor.putString("lastTab", "oldBooks").apply();
			selectTab("oldBooks");

			LoaderManager.getInstance(host).restartLoader(112, null, HomeActivity.this);
		}
	});

	newBooksTab.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

			helper.animateView(bookList, 1000);

			// Set new tab
			prefsEditor.putString("lastTab", "newBooks").apply();
			selectTab("newBooks");

			LoaderManager.getInstance(host).restartLoader(112, null, HomeActivity.this);
		}
	});

	// Initialize book GridView OnItemClickListener
	bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Get row data of the selected book
			selectedNumber = view.findViewById(R.id.poppressedTherefore);
			// The book number is read back from the row's _id text, so it must parse as an int. It
			// is stored both in preferences and in the field, so later tab switches scroll back to
			// it.
			int bookNum = Integer.parseInt(selectedNumber.getText().toString());
			selectedTitle = view.findViewById(R.id.libro_name);
			String bookName = selectedTitle.getText().toString();

			// Save last selected book as the last book
			prefsEditor.putInt("lastBook", bookNum);
			prefsEditor.apply();
			lastBook = bookNum;

			// For animation purposes
			view.setSelected(true);

			// Prepare intent
			Intent myIntent = new Intent(HomeActivity.this, ChaptersActivity.class);
			myIntent.putExtra("Book", bookNum);
			myIntent.putExtra("BookName", bookName);

			// Call next activity and open chapters / verses list
			HomeActivity.this.startActivity(myIntent);

		}
	});

	// A tap on the title logs a click and offers a promotion, but only when analytics exists.
	toolbarTitle.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

			if (analytics != null) {
				analytics.trackEvent( context,  "Home title", "Click", "Play");

					helper.showPromotion(analytics, context, HomeActivity.this);

			}

		}
	});

	// Swipes over the grid cycle tabs: right goes to the previous tab and left to the next.
	bookList.setOnTouchListener(new SwipeListener(HomeActivity.this) {
		@Override
		public void onSwipeRight() {

			navigateBook( "prev");

		}

		@Override
		public void onSwipeLeft() {

			navigateBook( "next");

		}
	});
	// The interstitial loads seven seconds after create. onPause cancels the pending task and
	// nothing posts it again, so leaving within that window skips the load.
	handler.postDelayed(delayedTask = new Runnable() {
		public void run() {
			interstitialAd = helper.loadInterstitial(context);
		}
	}, 7000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	MenuCompat.setGroupDividerEnabled(menu, true);
	getMenuInflater().inflate(R.menu.daughters_yeshua, menu);
	MenuItem nightMenuItem = menu.findItem(R.id.menu_night);
	menu.findItem(R.id.notes);
	// if not enabled, keep hidden
	MenuItem menuStore = menu.findItem(R.id.menu_store);
	MenuItem menuVideo = menu.findItem(R.id.menu_video);
	// Store and video items stay in the menu only when the helper reports their feature enabled.
	if (!helper.isFeatureEnabled(context,"str")) {
	    menuStore.setVisible(false);
	}
	if (!helper.isFeatureEnabled(context,"vid")) {
	    menuVideo.setVisible(false);
	}

	// In night mode (2) the item is titled with menu_day, naming the mode a tap switches to.
	if (themeMode == 2) {
	    nightMenuItem.setTitle(getResources().getString(R.string.menu_day));
	}
	return true;
    }

    /**
     * Releases the ad, cancels the pending load and blanks ExtraData in the BiblePreferences file,
     * so a pending jump is not carried into the next create.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
	helper.setActivityActive(false, this);
	extraData = null;

	if (interstitialAd != null){
		interstitialAd.destroy();
	}
	handler.removeCallbacks(delayedTask);

	getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData","").apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	int id = item.getItemId();
	Intent intent;
	switch (id) {
	    case R.id.menu_fav:
		if(analytics != null ){
            analytics.trackEvent( context, "Home menu","Click", "Favorites");
        }
		intent = new Intent(HomeActivity.this, ShekelsAshamed.class);
		startActivity(intent);
		return true;
	    case R.id.menu_high:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Marked");
        }
		intent = new Intent(HomeActivity.this, HighlightedActivity.class);
		startActivity(intent);
		return true;
	    case R.id.menu_notes:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Notes");
        }
		intent = new Intent(HomeActivity.this, NotesActivity.class);
		startActivity(intent);
		return true;
	    case R.id.menu_store:
		if(analytics != null ){
            analytics.trackEvent( context, "Home menu","Click", "Store");
        }
		helper.openFeature(context, "str");
		return true;
	    case R.id.menu_video:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Video");
        }
		helper.openFeature(context, "vid");
		return true;
		case R.id.menu_ads:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Remove ads");
        }
		// Remove ads opens JeremiahsDaughters only when product_id and merchant_id are both
		// non-empty; otherwise the tap is consumed with no action.
		if (getResources().getString(R.string.product_id).equals("") || getResources().getString(R.string.merchant_id).equals("")) {
		    return true;
		}
		intent = new Intent(HomeActivity.this, JeremiahsDaughters.class);
		startActivity(intent);
		return true;
	    case R.id.menu_settings:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Settings");
        }
		intent = new Intent(HomeActivity.this, WedlockFifty.class);
		startActivity(intent);
		return true;
	    case R.id.menu_rateus:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Rate Us");
        }
		helper.rateApp(context);
		return true;
	    case R.id.menu_night:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Night");
        }
		// Any mode other than 1 switches to day. recreate rebuilds the activity, and onCreate then
		// applies the saved modType.
		if (themeMode != 1) {
		    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		    themeMode = 1;
		} else {
		    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		    themeMode = 2;
		}
		prefs.edit().putInt("modType", themeMode).apply();
		recreate();
		return true;
	    case R.id.menu_more:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "More apps");
        }

		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
		startActivity(intent);
		return true;
	    case R.id.menu_feedback:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Feedback");
        }
		String aEmail = getResources().getString(R.string.email);
		// The subject carries the package name, so feedback shows which app sent it.
		String emailSubject = getResources().getString(R.string.feedback_title) + ": " + getPackageName();
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{aEmail});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_client)));
		return true;
	    case R.id.menu_share:
		if(analytics != null ){
            analytics.trackEvent( context,  "Home menu","Click", "Share app");
        }
		// Send Intent
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.menu_share)));
		return true;
        // Unhandled items are still reported as consumed.
        default:
		return true;
    }
    }

    @Override
    public void onPause() {
        super.onPause();
	handler.removeCallbacks(delayedTask);
    }

    @Override
    public void onResume() {
        super.onResume();
	// Both onStart and onResume ask the helper whether this activity should close.
	if (helper.shouldFinish(this)) {
            finish();
        }

	// A known ExtraData key opens one screen; after launch both the field and the stored key are
	// cleared, so the jump happens once. An unknown key leaves intent null and extraData
	// unchanged.
	if (extraData != null && !extraData.equals(""))
	{
		Intent intent = null;
		switch (extraData) {
			case "Favorites":
				intent = new Intent(context, ShekelsAshamed.class);
				break;
			case "Notes":
				intent = new Intent(context, NotesActivity.class);
				break;
			case "Daily":
				intent = new Intent(context, RecompenseAfterward.class);
				// The list is read by position into chapter count, text, book id, book name,
				// verse, chapter, day and image index, so it needs at least eight entries. An
				// empty list opens the screen with no extras. The local lastBook shadows the field
				// and leaves it unchanged.
				ArrayList<String> views = helper.getDailyVerse(context);
				if (views.size() > 0) {
				int chapQuant = Integer.parseInt(views.get(0));
				String theVerse = views.get(1);
				int lastBook = Integer.parseInt(views.get(2));
				String bookname = views.get(3);
				int theVerseNumber = Integer.parseInt(views.get(4));
				int theChapter = Integer.parseInt(views.get(5));
				int dayNum = Integer.parseInt(views.get(6));
				int nImg = Integer.parseInt(views.get(7));
				intent.putExtra("ChapQuant", chapQuant);
				intent.putExtra("v_text", theVerse);
				intent.putExtra("b_name", bookname);
				intent.putExtra("v_number", theVerseNumber);
				intent.putExtra("c_number", theChapter);
				intent.putExtra("b_id", lastBook);
				intent.putExtra("imgBg", nImg);
				intent.putExtra("from", "daily");
				}
				break;
			case "Random":
				intent = new Intent(context, RecompenseAfterward.class);
				break;
			case "Settings":
				intent = new Intent(context, WedlockFifty.class);
				break;
		}
		if (intent != null) {
			extraData = null;
			prefs.edit().putString("ExtraData", "").apply();

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
    }

    /**
     * Same shouldFinish check as onResume, made earlier in the lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (helper.shouldFinish(this)) {
            finish();
        }
    }

    // Create a loader for the books of the selected tab
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args: it queries whichever URI selectTab last set, with all columns, no
        // filter and the provider's default order.
        return new CursorLoader(host,
            currentTabUri, // Table to query
            null,     // Projection to return all columns
            null,            // No selection clause
            null,            // No selection arguments
	    null             // Default sort order
        );
    }

    /**
     * Drops the cursor so the adapter keeps no reference to one the loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	// Delete the reference to the existing Cursor
	bookAdapter.swapCursor(null);
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper; this one only
     * posts and cancels delayedTask.
     */
    private static class WeakHandler extends Handler {
		public WeakHandler(HomeActivity activity) {
			new WeakReference<>(activity);
		}
	}
}
