/*
 * Shows the verses that carry notes as a scrollable list and lets the user open, favorite,
 * color-mark, annotate, copy or share each one. A CursorLoader queries WrittenMaster.NOTES_URI
 * under loader id 112 and hands the cursor to a VerseAdapter, whose getView rewrites each bound
 * row. Each row's background and text come from that cursor. Every change made through the context
 * menu or the color sheet goes through the BibleDatabase opened in onCreate and is followed by a
 * restart of loader 112, so the list re-queries and shows the new state. The color sheet and
 * onColorSelected communicate only through two preference keys, so showColorPicker must run before
 * a swatch is tapped.
 */
package jewish.bible.complete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Deprecation warnings are silenced because the class uses the single-argument Resources.getColor,
 * Html.fromHtml and the android.text ClipboardManager.
 */
@SuppressWarnings("deprecation")
public class NotesActivity extends BaseActivity implements
    LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Created in onCreate with no cursor; onLoadFinished swaps in each new cursor and onLoaderReset
   * swaps it back to null.
   */
  private VerseAdapter adapter;
  /**
   * Always this activity; it lets anonymous listeners reach the LoaderManager, since inside them
   * "this" is the listener.
   */
  private AppCompatActivity loaderOwner;
  /**
   * These row views are reassigned on every getView call, so they only ever point at the row bound
   * most recently.
   */
  private TextView verseIdView;
  private TextView bookIdView;
  private TextView verseTextView;
  private TextView verseNumView;
  private TextView verseMarkView;
  private TextView chapterView;
  private TextView bookView;
  private TextView verseBisView;
  private TextView toolbarTitle;
  private ListView versesList;
  private BibleDatabase verseStore;
  private RelativeLayout loadingContainer;
  public Context context;
  private SharedPreferences prefs;
  private String translationName;
  /**
   * Sizes in sp of the last bound row, from pixel size divided by scaledDensity; for example, 48
   * px at density 3.0 gives 16 sp.
   */
  float verseTextSize;
  float bookTextSize;
  /**
   * A preference of 0 keeps the sizes from the row layout; a positive value overrides them in
   * getView.
   */
  int fontSize;
  /**
   * White is the background of unmarked rows and the end color of unmark animations; markColor
   * stands for a stored mark of 1.
   */
  int whiteColor;
  int markColor;
  /**
   * Built at field initialisation with this activity; show(id) is called with the parsed verse _id
   * from the context menu.
   */
  private NoteDialog noteHelper = new NoteDialog(this);
  /**
   * Stays null until showColorPicker first runs, which is why onColorSelected checks it before
   * dismissing.
   */
  private BottomSheetDialog colorDialog;
  private final AppHelper appHelper = AppHelper.erighteousJerusalem;
  private final Analytics analytics = Analytics.erighteousJerusalem;

  /**
   * These are cursor column names that the adapter binds by index to columnViewIds, so both arrays
   * must keep the same order and length: "_id" goes to ver_id, "texto" to ver_texto, and so on up
   * to "date", which goes to note_date.
   */
  String[] projection = {
      "_id",
      "texto",
      "numero",
      "capitulo",
      "libro",
      "mark",
      "bis",
      "notas",
      "date"
  };

  /**
   * Target views for projection, in the same order; the rest of the class reads these views back
   * as text, for example ver_mark and ver_bis.
   */
  int[] columnViewIds = new int[]{
      R.id.ver_id,
      R.id.ver_texto,
      R.id.ver_num,
      R.id.ver_chap,
      R.id.ver_book,
      R.id.ver_mark,
      R.id.ver_bis,
      R.id.ver_nota,
      R.id.note_date
  };

  /**
   * Handles a tap on a swatch in the color sheet. The verse id and row position are the ones
   * showColorPicker saved; if they are missing, the defaults "1" and 0 are used instead.
   */
  public void onColorSelected(View view) {
    // Get current selection IDs
    String verColorId = prefs.getString("ver_id_color", "1");
    int verColorPos = prefs.getInt("ver_position_color", 0);

    // The row view is looked up again by its saved position so that it can be animated before the
    // reload rebinds it.
    View v = appHelper.getViewByPosition(verColorPos, versesList);

    // Choose Color
    int gray = getResources().getColor(R.color.ofallenWorthless);
    int blue = getResources().getColor(R.color.dcarnallyWhich);
    int green = getResources().getColor(R.color.nnicodemusDedication);
    int skyBlue = getResources().getColor(R.color.qlistenCommanded);
    int marineBlue = getResources().getColor(R.color.festablishedAuthority);
    int pink = getResources().getColor(R.color.tenchantersLord);
    int yellow = getResources().getColor(R.color.fplannedMountains);
    int orange = getResources().getColor(R.color.kwhichRemember);
    int violet = getResources().getColor(R.color.xhouseholdTurban);
    int brown = getResources().getColor(R.color.tthousandMeshezabel);

    // Every case follows the same pattern: it stores the chosen color int as the verse's mark, and
    // the result of setMark picks the animation direction and whether a confirmation snackbar
    // appears.
    int id = view.getId();
    // When the mark is saved the row fades from white to the color, otherwise from a color back to white
    switch (id) {
      // Gray color
      case R.id.gray:
        if (verseStore.setMark(verColorId, gray) == true) {
          appHelper.animateBackground(context, v, whiteColor, gray, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, gray, whiteColor, 300, 0);
        }
        break;
      // Blue color
      case R.id.blue:
        if (verseStore.setMark(verColorId, blue) == true) {
          appHelper.animateBackground(context, v, whiteColor, blue, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, blue, whiteColor, 300, 0);
        }
        break;
      // Green color
      case R.id.green:
        if (verseStore.setMark(verColorId, green) == true) {
          appHelper.animateBackground(context, v, whiteColor, green, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, green, whiteColor, 300, 0);
        }
        break;
      // Sky blue color
      case R.id.skyblue:
        if (verseStore.setMark(verColorId, skyBlue) == true) {
          appHelper.animateBackground(context, v, whiteColor, skyBlue, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, skyBlue, whiteColor, 300, 0);
        }
        break;
      // Marine blue color
      case R.id.marineblue:
        if (verseStore.setMark(verColorId, marineBlue) == true) {
          appHelper.animateBackground(context, v, whiteColor, marineBlue, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, marineBlue, whiteColor, 300, 0);
        }
        break;
      // Pink color
      case R.id.pink:
        if (verseStore.setMark(verColorId, pink) == true) {
          appHelper.animateBackground(context, v, whiteColor, pink, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, pink, whiteColor, 300, 0);
        }
        break;
      // Yellow color
      case R.id.yellow:
        if (verseStore.setMark(verColorId, yellow) == true) {
          appHelper.animateBackground(context, v, whiteColor, yellow, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, yellow, whiteColor, 300, 0);
        }
        break;
      // Orange color
      case R.id.orange:
        if (verseStore.setMark(verColorId, orange) == true) {
          appHelper.animateBackground(context, v, whiteColor, orange, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, orange, whiteColor, 300, 0);
        }
        break;
      // Violet color
      case R.id.violet:
        if (verseStore.setMark(verColorId, violet) == true) {
          appHelper.animateBackground(context, v, whiteColor, violet, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, violet, whiteColor, 300, 0);
        }
        break;
      // Brown color
      case R.id.brown:
        if (verseStore.setMark(verColorId, brown) == true) {
          appHelper.animateBackground(context, v, whiteColor, brown, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appHelper.animateBackground(context, v, brown, whiteColor, 300, 0);
        }
        break;
    }
    // The tapped swatch is flagged selected whichever branch ran.
    view.setSelected(true);

    // The list re-queries so the row is rebound with the mark value now stored, after which the
    // sheet is closed.
    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    if (colorDialog != null) {
      colorDialog.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    // The transition is set before super finishes the activity, so the screen slides out to the
    // right.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // targetView is the full row, which is assumed to be a RelativeLayout; each field below is
    // read back from the text the adapter bound into it.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
        .getMenuInfo();
    int position = info.position;
    RelativeLayout itemContext = (RelativeLayout) info.targetView;
    TextView verID = itemContext.findViewById(R.id.ver_id);
    TextView verNum = itemContext.findViewById(R.id.ver_num);
    TextView verTexto = itemContext.findViewById(R.id.ver_texto);
    TextView verCap = itemContext.findViewById(R.id.ver_chap);
    TextView verLibro = itemContext.findViewById(R.id.ver_book);
    TextView verMark = itemContext.findViewById(R.id.ver_mark);
    String id = String.valueOf(verID.getText());
    String vnum = String.valueOf(verNum.getText());
    String ccap = String.valueOf(verCap.getText());
    String vtxt = String.valueOf(verTexto.getText());
    String lnam = String.valueOf(verLibro.getText());
    String mark = String.valueOf(verMark.getText());
    // Builds the text used by the copy and share actions. The chapter view already ends in ":"
    // from getView, so book "Genesis", chapter "1:" and verse "3" read "Genesis 1:3". The quoted
    // verse, the app title and a store link built from the package name follow.
    String whatsText =
        "✝ " + lnam + " " + ccap + vnum + "\n\n\"" + vtxt + "\"\n\n" +
        getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

    switch (item.getItemId()) {
      case R.id.fav:
        // toggleFavorite reports whether the verse is now a favorite, and that result picks the
        // added or removed message.
        if (verseStore.toggleFavorite(id)) {
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
        } else {
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
        }
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        return true;
      case R.id.mark:
        // The cast relies on getView having set the row background with setBackgroundColor, which
        // yields a ColorDrawable.
        int markColor = ((ColorDrawable) itemContext.getBackground()).getColor();
        // A mark of "0" means unmarked, so the picker opens. Any other value clears the mark to 0
        // and fades the row from its current color to white.
        if (mark.equals("0")) {
          showColorPicker(id, position);
        } else {
          verseStore.setMark(id, 0);
          appHelper.animateBackground(context, itemContext, markColor, whiteColor, 300, 0);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
        }
        // This also runs when only the picker was opened; onColorSelected restarts the loader
        // again once a color is chosen.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        return true;
      case R.id.note:
        // The bound _id text must be numeric, or parseInt throws.
        int notesID = Integer.parseInt(id);
        noteHelper.show(notesID);
        return true;
      case R.id.copy:
        // The legacy text clipboard is used, and the null check skips both the copy and the
        // message if the service is unavailable.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
          clipboard.setText(whatsText);
          appHelper.showSnackbar(context,
              findViewById(android.R.id.content),
              String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
        }
        return true;
      case R.id.share:
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, whatsText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent,
            getResources().getString(R.string.share)));
        return true;
      // Sends the same text straight to one fixed messaging app package with no chooser;
      // onCreateContextMenu shows this item only when that app's install check passes.
      case R.id.whats:
        Intent whatsIntent = new Intent();
        whatsIntent.setAction(Intent.ACTION_SEND);
        whatsIntent.setPackage("com.whatsapp");
        whatsIntent.putExtra(Intent.EXTRA_TEXT, whatsText);
        whatsIntent.setType("text/plain");
        startActivity(whatsIntent);
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notes);
    // context and loaderOwner are both this activity, stored for use inside anonymous classes.
    context = this;
    loaderOwner = this;

    appHelper.setupWindow(this, getWindow());

    androidx.appcompat.app.ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowHomeEnabled(true);
      ab.setDisplayShowTitleEnabled(false);
      // A custom title view is inflated with no parent and replaces the default action bar title;
      // toolbarTitle is only assigned inside this branch.
      @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.little_nakedness, null);
      toolbarTitle = view.findViewById(R.id.toolbar_title);
      ab.setCustomView(view);
      ab.setDisplayShowCustomEnabled(true);
    }

    if (analytics != null) {
      analytics.logScreen(this, "Notes");
    }

    toolbarTitle.setText(getResources().getString(R.string.notes));
    prefs = appHelper.getPreferences(context);
    translationName = appHelper.getLanguage(context);
    // The font size is read once here, so a change made elsewhere takes effect only when this
    // screen is recreated.
    fontSize = prefs.getInt("fontSize", 0);

    // Id 112 is the only loader id here; every restart in this class reuses it.
    LoaderManager.getInstance(this).initLoader(112, null, this);
    whiteColor = getResources().getColor(R.color.colorWhite);
    markColor = getResources().getColor(R.color.colorMark);
    // This database is opened here and closed in onDestroy; the adapter and every menu action use
    // it in between.
    verseStore = new BibleDatabase(this);
    verseStore.open();

    versesList = findViewById(R.id.versiculosList);
    // A white overlay carrying a spinner is laid over the whole content until onLoadFinished hides
    // it. The same progress bar also serves as the list's empty view.
    loadingContainer = new RelativeLayout(this);
    loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    ProgressBar progressBar = new ProgressBar(this, null,
        android.R.attr.progressBarStyleLarge);
    progressBar.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    progressBar.setIndeterminate(true);

    versesList.setEmptyView(progressBar);
    // The spinner is drawn in a centered 100 by 100 pixel box inside the overlay.
    final int boxSize = 100;
    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(boxSize, boxSize);
    rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
    loadingContainer.addView(progressBar, rllp);

    ViewGroup root = findViewById(android.R.id.content);
    root.addView(loadingContainer);

    // The title header is added as not selectable, so it scrolls with the list but takes no
    // clicks.
    TextView headerView = new TextView(this);
    headerView.setText(getResources().getString(R.string.notes));
    headerView.setTextSize(34.0f);
    headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
    headerView.setPadding(appHelper.dpToPx(context,15), appHelper.dpToPx(context,15), 0, appHelper.dpToPx(context,15));
    headerView.setGravity(Gravity.START);
    // A freshly made TextView usually has no layout params yet, so the else branch builds the
    // AbsListView params a list header needs.
    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
    if (lp != null) {
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    headerView.setLayoutParams(lp);
    versesList.addHeaderView(headerView, null, false);

    // Starts with a null cursor and flags 0; rows appear only after the loader delivers data to
    // onLoadFinished.
    adapter = new VerseAdapter(this, R.layout.note_item, null,
        projection, columnViewIds, 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // super binds the raw column text into each view, which is rewritten below; recycled rows
        // are rebound the same way, so the parsing below always sees raw values.
        View v = super.getView(position, convertView, parent);

        verseIdView = v.findViewById(R.id.ver_id);
        verseTextView = v.findViewById(R.id.ver_texto);
        verseNumView = v.findViewById(R.id.ver_num);
        verseMarkView = v.findViewById(R.id.ver_mark);
        chapterView = v.findViewById(R.id.ver_chap);
        bookView = v.findViewById(R.id.ver_book);
        bookIdView = v.findViewById(R.id.book_id);
        ImageView menuVer = v.findViewById(R.id.ver_menu);
        verseBisView = v.findViewById(R.id.ver_bis);

        // ver_book first holds the numeric "libro" column. It is copied to the hidden book_id view
        // before being replaced by the translated name, so the click handler can still parse the
        // id.
        int bookId = Integer.parseInt(bookView.getText().toString());
        String libro = verseStore.getBookName(bookId);
        String cap = chapterView.getText().toString();
        String translatedLibro = appHelper.convertText(libro, translationName);
        // The verse text goes through convertText for the current language and then through
        // Html.fromHtml, so markup stored in the text is rendered.
        String translatedVerseTextView = appHelper.convertText(verseTextView.getText().toString(), translationName);

        String bis = String.valueOf(verseBisView.getText());
        String mark = String.valueOf(verseMarkView.getText());
        bookIdView.setText(bookView.getText().toString());
        verseTextView.setText(Html.fromHtml(translatedVerseTextView));
        bookView.setText(translatedLibro);
        // The ":" suffix is for display only; the click handler strips it again with extractNumber
        // before parsing.
        chapterView.setText(cap + ":");
        int markColorInt = Integer.parseInt(mark);

        // A stored mark of 1 means the default mark color, any other value is the color itself
        int colorFromMark = markColorInt == 1 ? markColor : markColorInt;
        // A mark of "0" gives a white background.
        v.setBackgroundColor(
            mark.equals("0") ? whiteColor : colorFromMark);
        // The explicit NORMAL branch resets recycled rows that were italic before.
        if (bis.equals("1")) {
          verseTextView.setTypeface(null, Typeface.ITALIC);
        } else {
          verseTextView.setTypeface(null, Typeface.NORMAL);
        }

        verseTextSize = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        bookTextSize = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        // With a custom size set, the book, chapter and number are drawn 2 sp larger than the
        // verse; for example, 16 gives 18 sp headings with 16 sp text.
        if (fontSize > 0) {
          bookView.setTextSize(fontSize + 2);
          chapterView.setTextSize(fontSize + 2);
          verseNumView.setTextSize(fontSize + 2);
          verseTextView.setTextSize(fontSize);
        }
        // Tapping a row opens the chapter view at that verse, passing the book's chapter count
        // from the database.
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Get text
            TextView verNum = v.findViewById(R.id.ver_num);
            TextView verLibro = v.findViewById(R.id.ver_book);
            TextView verCap = v.findViewById(R.id.ver_chap);
            TextView verBookId = v.findViewById(R.id.book_id);

            String lnam = verLibro.getText().toString();
            String cap = appHelper.extractNumber(verCap.getText().toString());
            int ccap = Integer.parseInt(cap);
            int bookId = Integer.parseInt(verBookId.getText().toString());
            int vnum = Integer.parseInt(verNum.getText().toString());

            appHelper.openChapter(context, lnam, ccap, bookId, vnum,
                verseStore.getChapterCount(bookId), 0);
          }
        });

        // The overflow icon opens the same context menu that a long press shows on the list.
        menuVer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openContextMenu(v);
          }
        });

        return v;
      }
    };

    versesList.setAdapter(adapter);
    registerForContextMenu(versesList);

    // The only effects of an item click are to flag the row selected and to reload the list.
    versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view,
          int i, long l) {
        RelativeLayout relativeLayout = view
            .findViewById(R.id.ver_holder);

        TextView nota = relativeLayout.findViewById(R.id.ver_id);

        view.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, NotesActivity.this);
      }
    });
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    // The listen item is always hidden, and the messaging item follows the install check. The
    // favorite and mark titles switch to their remove wording when the verse is already a favorite
    // or its row is not white.
    inflater.inflate(R.menu.husband_heart, menu);
    MenuItem item = menu.findItem(R.id.fav);
    MenuItem item2 = menu.findItem(R.id.mark);
    MenuItem item3 = menu.findItem(R.id.whats);
    MenuItem item4 = menu.findItem(R.id.listen);
    AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    RelativeLayout itemContext = (RelativeLayout) info.targetView;
    TextView verID = itemContext.findViewById(R.id.ver_id);
    String id = String.valueOf(verID.getText());

    item4.setVisible(false);
    if (appHelper.isWhatsAppInstalled(context)) {
      item3.setVisible(true);
    } else {
      item3.setVisible(false);
    }
    if (verseStore.isFavorite(id)) {
      item.setTitle(getResources().getText(R.string.fav_del));
    }
    // Marked state is judged from the row's background color, not from the ver_mark text.
    int markColor = ((ColorDrawable) itemContext.getBackground()).getColor();

    if (markColor == whiteColor) {
      item2.setTitle(getResources().getText(R.string.mark));
    } else {
      item2.setTitle(getResources().getText(R.string.mark_del));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the database opened in onCreate after the superclass teardown.
    verseStore.close();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // The up button finishes the activity without the slide transition used by onBackPressed.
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
    // Each time this screen returns to the foreground, the shared "ExtraData" preference is
    // cleared to an empty string.
    prefs.edit().putString("ExtraData", "").apply();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * The target verse id and row position are saved to preferences because the sheet's swatch
   * handler, onColorSelected, has no other link to the row.
   */
  public void showColorPicker(String id, int position) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("ver_id_color", id);
    editor.putInt("ver_position_color", position);
    editor.apply();
    @SuppressLint("InflateParams") View contentView = getLayoutInflater()
        .inflate(R.layout.color_picker_sheet, null);
    // Each call builds a new sheet and keeps it in colorDialog so onColorSelected can dismiss it.
    colorDialog = new BottomSheetDialog(this);
    colorDialog.setContentView(contentView);
    colorDialog.show();
  }

  @Override
  public void onLoadFinished(@androidx.annotation.NonNull Loader<Cursor> loader, Cursor cursor) {
    // The overlay is hidden before the cursor is swapped in, and an empty result gets a long
    // snackbar instead of an empty list.
    loadingContainer.setVisibility(View.INVISIBLE);
    adapter.swapCursor(cursor);

    if (cursor.getCount() == 0) {
      appHelper.showSnackbar(context,
          findViewById(android.R.id.content),
          String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");

    }
  }

  @androidx.annotation.NonNull
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    // All columns are requested with no selection or sort order, so the list shows the rows the
    // provider returns for the notes URI, in the order it returns them.
    Uri notesQuery = WrittenMaster.NOTES_URI;
    return new CursorLoader(this,
        notesQuery, null, null,
        null, null);
  }

  @Override
  public void onLoaderReset(@androidx.annotation.NonNull Loader<Cursor> loader) {
    // The adapter drops its cursor reference before the loader releases the data.
    adapter.swapCursor(null);
  }
}
