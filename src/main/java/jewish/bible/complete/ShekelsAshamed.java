/*
 * Shows the user's favorite verses as a list fed by a CursorLoader on the favorites content URI,
 * with a header title and a spinner overlay that stay until the first load arrives. The adapter's
 * getView rewrites each bound row: the numeric book id becomes a book name, the verse text is
 * converted for the stored translation, and the background follows the stored mark. A long press
 * or the row's menu button opens a context menu to copy, share, toggle favorite, add a note or
 * mark the verse. Marking goes through a bottom sheet: showColorPicker saves the verse id and list
 * position to shared preferences, and coffspringGreat reads them back when given a clicked swatch
 * view. Every change restarts loader 112 so the list is requeried, and the database opened in
 * onCreate is closed in onDestroy.
 */
package jewish.bible.complete;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Acts as its own loader callback, so every restartLoader(112, null, this) call ends in
 * onCreateLoader and then onLoadFinished below.
 */
public class ShekelsAshamed extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView versesList;
	private VerseAdapter adapter;
	public Context context;

	private NoteDialog notes;
	private SharedPreferences prefs;
	/**
	 * These views are reassigned inside getView for each row bound, so between calls they point at
	 * the last row the adapter bound.
	 */
	private TextView verseIdView, verseTextView, verseNumView, markView,  bookView, chapterView, bookIdView, toolbarTitle;
	private String translation;
	private BibleDatabase dataStore;
	/**
	 * Can be null; onCreate checks it before logging the screen.
	 */
	private final Analytics colorFirst = Analytics.erighteousJerusalem;
	private final AppHelper appHelper = AppHelper.erighteousJerusalem;
	private RelativeLayout loadingLayout;
	/**
	 * Holds the activity itself so anonymous listeners, where this would be the listener, can
	 * still reach the LoaderManager.
	 */
	private AppCompatActivity loaderOwner;
	/**
	 * Keeps the most recently opened picker so coffspringGreat can dismiss it after a color is
	 * chosen.
	 */
	private BottomSheetDialog colorSheet;
	/**
	 * whiteColor is the unmarked background; the context menu compares a row's background against
	 * it to choose the mark title.
	 */
	private int whiteColor, markColor;
	
	private float verseTextScale, bookTextScale;
	
	/**
	 * A value of 0, the default read in onCreate, keeps the text sizes from the row layout.
	 */
	private int fontSize;

	/**
	 * Cursor columns bound by index to the view ids in viewIDs, so both arrays must keep the same
	 * length and order.
	 */
	String[] columns = new String[] {"_id", "texto", "numero", "capitulo", "libro", "mark"};
	int[] viewIDs = new int[] {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};


	/**
	 * The note dialog is tied to this activity when the instance is constructed, before onCreate
	 * runs.
	 */
	public ShekelsAshamed() {
		notes = new NoteDialog(this);
	}
	
	/**
	 * Applies the swatch chosen in the color sheet to the verse that showColorPicker saved. The
	 * defaults "1" and 0 apply when nothing was saved.
	 */
	public void coffspringGreat(View view) {

        String verseId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);
		
		// Finds the on-screen row from the saved list position so its background can be animated
		// without waiting for the reload.
		View layout = appHelper.getViewByPosition(position, versesList);

        int grey  = getResources().getColor(R.color.ofallenWorthless);
        int blue  = getResources().getColor(R.color.dcarnallyWhich);
        int green  = getResources().getColor(R.color.nnicodemusDedication);
        int skyblue  = getResources().getColor(R.color.qlistenCommanded);
        int marineblue  = getResources().getColor(R.color.festablishedAuthority);
        int pink  = getResources().getColor(R.color.tenchantersLord);
        int yellow  = getResources().getColor(R.color.fplannedMountains);
        int orange  = getResources().getColor(R.color.kwhichRemember);
        int violet  = getResources().getColor(R.color.xhouseholdTurban);
        int brown  = getResources().getColor(R.color.tthousandMeshezabel);

		// Each branch works the same way: if setMark reports success, the row fades from white to
		// the swatch color over 300 ms and a snackbar confirms. Otherwise it fades from that color
		// back to white.
		switch (view.getId()) {
            case R.id.gray:
                if(dataStore.setMark(verseId, grey)) {
                    appHelper.animateBackground(context, layout, whiteColor, grey, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, grey, whiteColor, 300, 0);
				break;
			case R.id.green:
                if(dataStore.setMark(verseId, green)) {
                    appHelper.animateBackground(context, layout, whiteColor, green, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, green, whiteColor, 300, 0);
				break;
            case R.id.blue:
                if(dataStore.setMark(verseId, blue)) {
                    appHelper.animateBackground(context, layout, whiteColor, blue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, blue, whiteColor, 300, 0);
				break;
            case R.id.skyblue:
                if(dataStore.setMark(verseId, skyblue)) {
                    appHelper.animateBackground(context, layout, whiteColor, skyblue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, skyblue, whiteColor, 300, 0);
                break;
            case R.id.marineblue:
                if(dataStore.setMark(verseId, marineblue)) {
                    appHelper.animateBackground(context, layout, whiteColor, marineblue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, marineblue, whiteColor, 300, 0);
                break;
            case R.id.violet:
                if(dataStore.setMark(verseId, violet)) {
                    appHelper.animateBackground(context, layout, whiteColor, violet, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, violet, whiteColor, 300, 0);
                break;
            case R.id.pink:
                if(dataStore.setMark(verseId, pink)) {
                    appHelper.animateBackground(context, layout, whiteColor, pink, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, pink, whiteColor, 300, 0);
                break;
            case R.id.yellow:
                if(dataStore.setMark(verseId, yellow)) {
                    appHelper.animateBackground(context, layout, whiteColor, yellow, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, yellow, whiteColor, 300, 0);
                break;
            case R.id.orange:
                if(dataStore.setMark(verseId, orange)) {
                    appHelper.animateBackground(context, layout, whiteColor, orange, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, orange, whiteColor, 300, 0);
                break;
            case R.id.brown:
                if(dataStore.setMark(verseId, brown)) {
                    appHelper.animateBackground(context, layout, whiteColor, brown, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, layout, brown, whiteColor, 300, 0);
                break;
		}
        // Runs for any id, including ones no case matches, so the loader restart and the sheet
        // dismissal below also happen then.
        view.setSelected(true);
		LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

		// colorSheet exists only after showColorPicker has run at least once.
		if (colorSheet != null) {
			colorSheet.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The transition is set before super so it applies to the finish that super.onBackPressed
		// triggers.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position counts ListView rows, including the header view added in onCreate, and is
		// passed on unchanged to showColorPicker.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int listPosition = info.position;
		// Values are read back from the row's text views, so they hold what getView wrote: a
		// translated book name and a chapter ending in ":".
		RelativeLayout ver_holder = (RelativeLayout) info.targetView;
        TextView verseIdTextView = ver_holder.findViewById(R.id.ver_id);
		TextView verseNumTextView = ver_holder.findViewById(R.id.ver_num);
		TextView verseTextView = ver_holder.findViewById(R.id.ver_texto);
		TextView verseChapterTextView = ver_holder.findViewById(R.id.ver_chap);
		TextView verseBookTextView = ver_holder.findViewById(R.id.ver_book);
		TextView verseMarkTextView = ver_holder.findViewById(R.id.ver_mark);

		String verseId = String.valueOf(verseIdTextView.getText());
		String verseNum = String.valueOf(verseNumTextView.getText());
		String verseChapter = String.valueOf(verseChapterTextView.getText());
		String verseText = String.valueOf(verseTextView.getText());
		String verseBook = String.valueOf(verseBookTextView.getText());
		String verseMark = String.valueOf(verseMarkTextView.getText());

		// Because getView appended the colon, book "Genesis", chapter "1:" and number "3" give
		// "Genesis 1:3", followed by the quoted text, the app title and a store link built from
		// the package name.
		String vText = "✝ " + verseBook + " " + verseChapter + verseNum + "\n" + "\n" + "\"" + verseText + "\"" + "\n" +"\n" + getResources().getString(R.string.title) + "\n" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

		switch (item.getItemId()) {
			case R.id.copy:
							
				// If the clipboard service is unavailable, nothing is copied and no snackbar
				// appears, but the item still counts as handled.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			    if (clipboard != null) {
			        clipboard.setText(vText);
					appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
			    }
				return true;
            case R.id.fav:
				// toggleFavorite's result selects the added or removed message. The restart then
				// requeries, so a removed verse drops out of this list.
				if (dataStore.toggleFavorite(verseId)) {
					appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
				} else {
					appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
				}
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
				return true;
            case R.id.mark:

				// The cast relies on getView having set a plain color background on the row.
				int currentColor = ((ColorDrawable)ver_holder.getBackground()).getColor();

                // A mark of "0" means unmarked and opens the picker. Any other value clears the
                // mark to 0 and fades the row from its current color to white.
                if (verseMark.equals("0")) {
                    showColorPicker(verseId, listPosition);
				} else {
                    dataStore.setMark(verseId, 0);
                    appHelper.animateBackground(context, ver_holder, currentColor, whiteColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // When the picker was opened, this restart runs before any color is chosen.
                // coffspringGreat restarts again after the choice.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
				return true;
            case R.id.note:
                // The verse id text must be numeric; otherwise parseInt throws
                // NumberFormatException.
                notes.show(Integer.parseInt(verseId));
				return true;
            case R.id.share:
                // Generic text share through the system chooser, with a subject line and the same
                // text that copy uses.
                Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
				intent.putExtra(Intent.EXTRA_TEXT, vText);
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
				return true;
            case R.id.whats:
                // Sends straight to one fixed messaging package. onCreateContextMenu shows this
                // item only when appHelper's install check passes.
                Intent whatsApp = new Intent();
				whatsApp.setAction(Intent.ACTION_SEND);
				whatsApp.setPackage("com.whatsapp");
				whatsApp.putExtra(Intent.EXTRA_TEXT, vText);
				whatsApp.setType("text/plain");
				startActivity(whatsApp);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messiah_michael);

		// context and loaderOwner are set before any listener or loader callback can use them.
		context = this;
		loaderOwner = this;

        appHelper.setupWindow(this, getWindow());
		
		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            View customToolbar = inflator.inflate(R.layout.little_nakedness, null);
            toolbarTitle = customToolbar.findViewById(R.id.toolbar_title);
			actionBar.setCustomView(customToolbar);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		if(colorFirst != null) {
			colorFirst.logScreen(this, "Favorites");
		}
		
		toolbarTitle.setText(getResources().getString(R.string.favorites));

		// Mode 0 is private mode. The "BiblePreferences" file holds the font size here and the
		// saved mark target used by showColorPicker.
		prefs = getSharedPreferences("BiblePreferences", 0);
		translation = appHelper.getLanguage(context);
		fontSize = prefs.getInt("fontSize", 0);

		// Every restartLoader call in this class uses id 112, so each one replaces this query.
		LoaderManager.getInstance(this).initLoader(112, null, this);
		
		whiteColor = getResources().getColor(R.color.colorWhite);
		markColor = getResources().getColor(R.color.colorMark);
		
		// The database stays open for the activity's lifetime and is closed in onDestroy.
		dataStore = new BibleDatabase(this);
		dataStore.open();

		versesList = findViewById(R.id.versiculosList);

		// A white overlay added over the whole content view hides the list until onLoadFinished
		// makes it invisible.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

		ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pb.setIndeterminate(true);
		// The same progress bar also serves as the list's empty view, then is placed inside the
		// overlay below.
		versesList.setEmptyView(pb);

		// A 100 by 100 pixel spinner centered in the overlay.
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(100, 100);
		pp.addRule(RelativeLayout.CENTER_IN_PARENT);

		loadingLayout.addView(pb, pp);
		((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

		TextView textView = new TextView(this);
		textView.setText(getResources().getString(R.string.favorites));
		textView.setTextSize(34);
		textView.setTextColor(getResources().getColor(R.color.colorPrimary));
		textView.setPadding(appHelper.dpToPx(context,15f),appHelper.dpToPx(context,15f),0,appHelper.dpToPx(context,15f));
		textView.setGravity(Gravity.START);

		// ListView header rows take AbsListView.LayoutParams. Both branches end with a full-width,
		// wrap-content height header.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) textView.getLayoutParams();

		if(params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		textView.setLayoutParams(params);
		// Passing false makes the header unselectable. It still takes list position 0, which
		// shifts every verse position by one.
		versesList.addHeaderView(textView, null, false);
		// Starts with no cursor. onLoadFinished swaps one in, and super.getView fills each row
		// from the columns-to-viewIDs mapping before the overrides below.
		adapter = new VerseAdapter(ShekelsAshamed.this, R.layout.would_exceedingly, null, columns, viewIDs, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	
            	View row = super.getView(position, convertView, parent);
            	
				verseIdView = row.findViewById(R.id.ver_id);
				verseTextView = row.findViewById(R.id.ver_texto);
				verseNumView = row.findViewById(R.id.ver_num);
				markView = row.findViewById(R.id.ver_mark);
				chapterView = row.findViewById(R.id.ver_chap);
				bookView = row.findViewById(R.id.ver_book);
				bookIdView = row.findViewById(R.id.book_id);

                ImageView morebutton = row.findViewById(R.id.ver_menu);

                // The book column holds a numeric id. It is parsed and copied to bookIdView before
                // bookView is overwritten with the name, since the row click needs the id later.
                int bookId = Integer.parseInt(bookView.getText().toString());

                String bookName = dataStore.getBookName(bookId);
                String chapterStr = chapterView.getText().toString();
                String bookTranslated = appHelper.convertText(bookName, translation);
                String verseTranslated = appHelper.convertText(verseTextView.getText().toString(), translation);
                String verseMarkString = String.valueOf(markView.getText());

                bookIdView.setText(bookView.getText().toString());
                // Verse text is rendered as HTML after translation conversion.
                verseTextView.setText(Html.fromHtml(verseTranslated));
                bookView.setText(bookTranslated);
                // The colon is appended for display, so chapter "3" shows as "3:". The row click
                // strips it again with extractNumber.
                chapterView.setText(chapterStr + ":");

				// Mark values: 0 is unmarked, 1 is the default mark color, and any other value is
				// used directly as a color int.
				int mark = Integer.parseInt(verseMarkString);

				// A stored mark of 1 stands for the default mark color
				if (mark == 1)  {
					mark = markColor;
				}
                
				// Examples: "0" gives whiteColor, "1" gives markColor, and a stored swatch value
				// such as the one setMark wrote in coffspringGreat is painted as is.
				row.setBackgroundColor(verseMarkString.equals("0") ? whiteColor : mark);
				
    			verseTextScale = (float) verseTextView.getTextSize() / (float) getResources().getDisplayMetrics().scaledDensity;
    			bookTextScale = (float) bookView.getTextSize() / (float) getResources().getDisplayMetrics().scaledDensity;
    			
    			// A positive font size overrides the layout. Book, chapter and number get two more
    			// than the text, so 16 gives 18 for them and 16 for the verse.
    			if(fontSize > 0) {
            		bookView.setTextSize(fontSize + 2); 
            		chapterView.setTextSize(fontSize + 2);
            		verseNumView.setTextSize(fontSize + 2);
            		verseTextView.setTextSize(fontSize);
            	} 
    			
    			// Rebuilds the target from the row's own views: the name from bookView, the
    			// numeric id from bookIdView, and the chapter digits without the colon. It then
    			// opens that chapter with its total count.
    			row.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {

	    			    TextView verseNumTextView = v.findViewById(R.id.ver_num);
	    			    TextView verseBookTextView = v.findViewById(R.id.ver_book);
	    			    TextView verseChapterTextView = v.findViewById(R.id.ver_chap);
	    			    TextView verseBookIdTextView = v.findViewById(R.id.book_id);
	    			    	    			    
	    			    String bookChapterName  = verseBookTextView.getText().toString();
	    			    int chapterNumber = Integer.parseInt(appHelper.extractNumber(verseChapterTextView.getText().toString()));
	    			    int bookNumber =  Integer.parseInt(verseBookIdTextView.getText().toString());
	    			    int verseNum = Integer.parseInt(verseNumTextView.getText().toString());
	    			    int chapterTotal = dataStore.getChapterCount(bookNumber);

	    			    appHelper.openChapter(context, bookChapterName, chapterNumber, bookNumber, verseNum, chapterTotal, 0);
    				}
    	        });
    			
    			// The menu button opens the activity's context menu with the button as the anchor
    			// view.
    			morebutton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                          openContextMenu(v);
                     }
                });
                return row;
            }
        };
		versesList.setAdapter(adapter);

		// Registering the list makes a long press deliver AdapterContextMenuInfo to
		// onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(versesList);

		versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Marks the tapped view selected and requeries. The verse id view found here is
				// not read further.
				RelativeLayout array = v.findViewById(R.id.ver_holder);
                TextView verseIdTextView = array.findViewById(R.id.ver_id);
				v.setSelected(true);
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ShekelsAshamed.this);
            }
        });
	}

	/**
	 * Adjusts the inflated menu for the pressed row: hides listen, shows the send item only when
	 * the install check passes, and retitles fav and mark from the row's current state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	    MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.husband_heart, menu);
        
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout ver_holder = (RelativeLayout) info.targetView;

        TextView verseIdTextView = ver_holder.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdTextView.getText());

        listen.setVisible(false);

        if (appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        if (dataStore.isFavorite(verseId)) {
        	fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // Reads the row background set in getView. Any color other than white means the verse is
        // marked, so the item offers removal.
        int currentColor = ((ColorDrawable)ver_holder.getBackground()).getColor();
        
        if (currentColor == whiteColor) {
        	mark.setTitle(getResources().getText(R.string.mark));
        } else {
        	mark.setTitle(getResources().getText(R.string.mark_del));
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		dataStore.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button finishes the activity. super still runs for every item.
		if (item.getItemId() == android.R.id.home) {
			finish();
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears "ExtraData" in the shared preferences each time this screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries the favorites URI with no projection, selection or sort, so the provider must
		// return the columns listed in the columns array.
		Uri uri = WrittenMaster.FAVORITES_URI;
		return new CursorLoader(this, uri, null, null, null, null);
	}

	/**
	 * The target verse is saved to preferences because coffspringGreat receives only the clicked
	 * swatch view.
	 */
	public void showColorPicker(String verseId, int position) {
		SharedPreferences.Editor editorPrefs = prefs.edit();
		editorPrefs.putString("ver_id_color", verseId);
		editorPrefs.putInt("ver_position_color", position);
		editorPrefs.apply();
		
        // A new sheet is inflated on each call and replaces the previous reference in colorSheet.
        View view = getLayoutInflater().inflate(R.layout.hebron_flight, null);
		colorSheet = new BottomSheetDialog(this);
		colorSheet.setContentView(view);
		colorSheet.show();
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hides the loading overlay and hands the new cursor to the adapter. swapCursor does not
		// close the old cursor, which stays with the loader.
		loadingLayout.setVisibility(View.INVISIBLE);
		adapter.swapCursor(data);
		int list_size = data.getCount();
    	// An empty result shows a long snackbar rather than an empty-state view.
    	if (list_size == 0) {
    		appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), 	"LONG");
    	}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor reference when the loader's data is released.
		adapter.swapCursor(null);		
	}
}
