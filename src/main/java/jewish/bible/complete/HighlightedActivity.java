/*
 * The activity lists highlighted verses from a CursorLoader and lets the user open, mark,
 * favorite, annotate, share or copy each one. onCreate builds the toolbar, a loading overlay and a
 * list header, opens the BibleDatabase and installs an anonymous VerseAdapter whose getView turns
 * each row's raw columns into display text. Mark and favorite changes are written through
 * BibleDatabase and then loader 112 is restarted, so onLoadFinished swaps a fresh cursor into the
 * adapter. Colouring takes two steps: showColorPicker stores the verse id and list position in the
 * BiblePreferences file, and coffspringGreat reads them back to apply the colour chosen by view
 * id.
 */
package jewish.bible.complete;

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
 * Shows every highlighted verse from WrittenMaster.HIGHLIGHTS_URI through loader 112. Rows offer a
 * context menu for favorites, colour marks, notes, sharing and copying.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>  {

    /**
     * Opened in onCreate and closed in onDestroy; all reads and writes of favorites, marks, book
     * names and chapter counts in this class go through it.
     */
    private BibleDatabase highlights;
    /**
     * getView reassigns these for each row it binds, so outside getView they refer to whichever
     * row was bound last.
     */
    private TextView verseIdView, verseText, verseNumView, markView, chapterView, bookView, bookIdView;
    public Context context;
    private ListView versesList;
    private VerseAdapter verseAdapter;
    /**
     * Paired by index with viewIds: column "_id" is bound into R.id.ver_id, "texto" into
     * R.id.ver_texto, and so on, so both arrays must keep the same length and order.
     */
    String[] projectionColumns = {"_id", "texto", "numero", "capitulo", "libro", "mark"};
    int[] viewIds = {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};
    /**
     * Same object as this, kept so listeners inside anonymous classes can reach the LoaderManager.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Created by showColorPicker and dismissed by coffspringGreat; null until the first picker
     * opens.
     */
    private BottomSheetDialog colorSheet;

    private SharedPreferences prefs;

    private RelativeLayout loadingContainer;
    /**
     * markColor replaces a stored mark value of 1; a fontSize of 0 keeps the layout's own text
     * sizes.
     */
    private int grayColor, markColor, fontSize;
    private float verseTextScale, bookTextScale;
    private String bibleVersion;
    private final AppHelper appHelper = AppHelper.erighteousJerusalem;
    private final Analytics analytics = Analytics.erighteousJerusalem;
    private TextView toolbarTitle;
    private NoteDialog noteHelper = new NoteDialog(this);


    /**
     * Applies a colour to the verse saved by showColorPicker, so it depends on that method having
     * run first. The id and position come from "ver_id_color" and "ver_position_color", which
     * default to "1" and 0 when nothing was stored. The row view is looked up by that position so
     * its background can be animated.
     */
    public void coffspringGreat(View v) {
        String verId = prefs.getString("ver_id_color", "1");
        int verPos = prefs.getInt("ver_position_color",0);

        View bookContainer = appHelper.getViewByPosition(verPos,  versesList);

        // Each view id in the switch below maps to one of these resolved colours, and that colour
        // int is the value stored through setMark.
        int gray = getResources().getColor(R.color.ofallenWorthless);
        int blue = getResources().getColor(R.color.dcarnallyWhich);
        int green = getResources().getColor(R.color.nnicodemusDedication);
        int skyblue = getResources().getColor(R.color.qlistenCommanded);
        int marineblue = getResources().getColor(R.color.festablishedAuthority);
        int pink = getResources().getColor(R.color.tenchantersLord);
        int yellow = getResources().getColor(R.color.fplannedMountains);
        int orange = getResources().getColor(R.color.kwhichRemember);
        int violet = getResources().getColor(R.color.xhouseholdTurban);
        int brown = getResources().getColor(R.color.tthousandMeshezabel);

        // For each id: if setMark reports success, the row fades over 300 ms from grayColor to the
        // chosen colour and a short snackbar confirms it. Otherwise the row fades from that colour
        // back to grayColor.
        switch (v.getId()) {
            case R.id.gray:
                if(highlights.setMark(verId,gray)) {
                    appHelper.animateBackground(context, bookContainer, grayColor, gray, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, gray, grayColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if(highlights.setMark(verId,yellow)){
                    appHelper.animateBackground(context, bookContainer, grayColor, yellow, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, yellow, grayColor, 300, 0);
                }
                break;
            case R.id.orange:
                if(highlights.setMark(verId,orange)){
                    appHelper.animateBackground(context, bookContainer, grayColor, orange, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, orange, grayColor, 300, 0);
                }
                break;
            case R.id.blue:
                if(highlights.setMark(verId,blue)){
                    appHelper.animateBackground(context, bookContainer, grayColor, blue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, blue, grayColor, 300, 0);
                }
                break;
            case R.id.green:
                if(highlights.setMark(verId,green)){
                    appHelper.animateBackground(context, bookContainer, grayColor, green, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, green, grayColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if(highlights.setMark(verId,skyblue)){
                    appHelper.animateBackground(context, bookContainer, grayColor, skyblue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, skyblue, grayColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if(highlights.setMark(verId,marineblue)){
                    appHelper.animateBackground(context, bookContainer, grayColor, marineblue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, marineblue, grayColor, 300, 0);
                }
                break;
            case R.id.violet:
                if(highlights.setMark(verId,violet)){
                    appHelper.animateBackground(context, bookContainer, grayColor, violet, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, violet, grayColor, 300, 0);
                }
                break;
            case R.id.brown:
                if(highlights.setMark(verId,brown)){
                    appHelper.animateBackground(context, bookContainer, grayColor, brown, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, brown, grayColor, 300, 0);
                }
                break;
            case R.id.pink:
                if(highlights.setMark(verId,pink)){
                    appHelper.animateBackground(context, bookContainer, grayColor, pink, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }else{
                    appHelper.animateBackground(context, bookContainer, pink, grayColor, 300, 0);
                }
        }

        // Marks the tapped view selected, then restarts loader 112 so the list re-reads the marks
        // and getView redraws the coloured block.
        v.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

        // The null check covers the case where no picker sheet was ever created.
        if(colorSheet!=null){colorSheet.dismiss();}
    }

    @Override
    public void onBackPressed() {
        // Sets the slide transition before super finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //obtenemos los datos del item seleccionado de la lista
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This is the position as the ListView counts it, and showColorPicker stores it so
        // coffspringGreat can find the same row again.
        int itemPosition = info.position;
        // Values are read back from the row's bound views, not from the cursor, so ver_book holds
        // the display label set in getView rather than the book id.
        RelativeLayout vistaSeleccionada =(RelativeLayout) info.targetView;
        TextView verId = vistaSeleccionada.findViewById(R.id.ver_id);
        TextView verNum = vistaSeleccionada.findViewById(R.id.ver_num);
        TextView verTxt = vistaSeleccionada.findViewById(R.id.ver_texto);
        TextView verChp = vistaSeleccionada.findViewById(R.id.ver_chap);
        TextView verBook = vistaSeleccionada.findViewById(R.id.ver_book);
        TextView verMark = vistaSeleccionada.findViewById(R.id.ver_mark);
        String verses_id = String.valueOf(verId.getText());
        String verses_num = String.valueOf(verNum.getText());
        String verses_chap = String.valueOf(verChp.getText());
        String verses_body = String.valueOf(verTxt.getText());
        String verses_book = String.valueOf(verBook.getText());

        String verses_mark = String.valueOf(verMark.getText());
        // Replaces the full block (U+2588) that getView puts before marked book names with a Latin
        // cross (U+271D) in the shared text.
        verses_book = verses_book.replace("\u2588", "\u271d");

        // Builds the shared text from the label, chapter and verse, the quoted body, the app title
        // and a store link. The chapter already ends in a colon, so a marked row labelled "█
        // Genesis" with chapter "1:" and verse "1" begins "✝ Genesis 1:1".
        String textoSinFormato = verses_book+" "+verses_chap+verses_num + "\n\n\"" +verses_body+ "\"\n\n"+getResources().getString(R.string.title)+"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();
        Intent share;
        ClipboardManager clipboard;

        switch (item.getItemId()) {
            case R.id.fav:
                // toggleFavorite returns true when the verse becomes a favorite and false when it
                // is removed, and the snackbar message is chosen from that result.
                if (highlights.toggleFavorite(verses_id)) {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else{
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // The row background must be a ColorDrawable; its colour is where the fade starts
                // when a mark is removed.
                ColorDrawable drawable = (ColorDrawable) vistaSeleccionada.getBackground();
                int colorFondo = drawable.getColor();
                // Mark text "0" means unmarked, so the picker opens. Any other value clears the
                // mark by storing 0 and fades the row to grayColor.
                if(verses_mark.equals("0")){
                    showColorPicker(verses_id, itemPosition);
                }else{
                    highlights.setMark(verses_id,0);
                    appHelper.animateBackground(context, vistaSeleccionada, colorFondo, grayColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Restarts right away; when the picker was opened, coffspringGreat restarts the
                // loader again after a colour is applied.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // verses_id must be a decimal integer, or parseInt throws NumberFormatException.
                noteHelper.show(Integer.parseInt(verses_id));
                return true;


            case R.id.share:

                share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, textoSinFormato);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

                return true;

            // Sends straight to the com.whatsapp package; onCreateContextMenu shows this item only
            // when isWhatsAppInstalled returned true.
            case R.id.whats:

                share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_TEXT, textoSinFormato);
                share.setType("text/plain");
                this.startActivity(share);

                return true;

            case R.id.copy:
                clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // getSystemService may return null, and then nothing is copied and no snackbar
                // appears.
                if (clipboard != null) {
                    clipboard.setText(textoSinFormato);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.looking_opposite);

        context = this;
        loaderOwner = this;

        appHelper.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customNav = LayoutInflater.from(this).inflate(R.layout.little_nakedness, null);
            toolbarTitle = customNav.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled( true );
        }

        if (analytics != null) {
            analytics.logScreen(this, "Highlighted");
        }

        toolbarTitle.setText(getResources().getString(R.string.highlighted));

        // This is the same preferences file that showColorPicker writes the colour target into.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        bibleVersion = appHelper.getLanguage(context);
        // Defaults to 0 when no size has been stored, which leaves the layout's sizes untouched in
        // getView.
        fontSize = prefs.getInt("fontSize", 0);
        // Registers loader id 112, the id every restartLoader call in this class reuses.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // grayColor is the unmarked row background, which a mark fades back to.
        grayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);

        highlights = new BibleDatabase(this);
        highlights.open();


        versesList = findViewById(R.id.versiculosList);


        // A white overlay holding a centred 100x100 progress bar. It is added on top of the
        // content view and hidden in onLoadFinished.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same progress bar is also the list's empty view, shown whenever the adapter has no
        // rows.
        versesList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, params);
        ViewGroup content = findViewById(android.R.id.content);
        content.addView(loadingContainer);

        //Listview Header
        TextView tituloSelecion = new TextView(this);
        tituloSelecion.setText(getResources().getString(R.string.highlighted));
        tituloSelecion.setTextSize(34);
        tituloSelecion.setTextColor(getResources().getColor(R.color.colorPrimary));
        tituloSelecion.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        tituloSelecion.setGravity(Gravity.START);
        // A TextView not yet added to a parent has no layout params, so the else branch supplies
        // the AbsListView params a list header needs.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) tituloSelecion.getLayoutParams();
        if(layoutParams!=null){
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tituloSelecion.setLayoutParams(layoutParams);
        } else {
            tituloSelecion.setLayoutParams(new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The header cannot be selected but still takes list position 0, so verse rows start at
        // position 1.
        versesList.addHeaderView(tituloSelecion, null, false);


        // Starts with no cursor; onLoadFinished supplies one through swapCursor.
        verseAdapter = new VerseAdapter(this, R.layout.would_exceedingly, null, projectionColumns, viewIds, 0) {

            @Override
            public View getView(final int position, View view, final ViewGroup viewGroup) {
                // super.getView binds the six projected columns into the row, and the code below
                // rewrites several of those views in place.
                View fila = super.getView(position, view, viewGroup);
                verseIdView = fila.findViewById(R.id.ver_id);
                verseText = fila.findViewById(R.id.ver_texto);
                verseNumView = fila.findViewById(R.id.ver_num);
                markView = fila.findViewById(R.id.ver_mark);
                chapterView = fila.findViewById(R.id.ver_chap);
                bookView = fila.findViewById(R.id.ver_book);
                bookIdView = fila.findViewById(R.id.book_id);
                ImageView menuButton = fila.findViewById(R.id.ver_menu);
                // At this point ver_book holds the numeric book id from the cursor; it is replaced
                // with the book name further down.
                int bookId = Integer.parseInt(bookView.getText().toString());

                String ver_book_or = highlights.getBookName(bookId);

                String ver_cap_or = chapterView.getText().toString();

                // The book name and the verse text both go through convertText with the language
                // from getLanguage.
                String ver_book_trans = appHelper.convertText(ver_book_or, bibleVersion);
                String verses_body = appHelper.convertText(verseText.getText().toString(), bibleVersion);

                String mark = String.valueOf(markView.getText());
                // The mark column must hold an integer. A value of 0 means unmarked, 1 is replaced
                // by markColor, and any other value is used directly as the colour of the leading
                // block.
                int mark_code = Integer.parseInt(mark);

                // Copies the raw book id into book_id before bookView is overwritten, because the
                // row click handler needs the id afterwards.
                bookIdView.setText(bookView.getText().toString());
                // The body is rendered with Html.fromHtml, so markup in the stored text shows as
                // formatting.
                verseText.setText(Html.fromHtml(verses_body));
                if(mark_code==1) mark_code = markColor;
                bookView.setTypeface(Typeface.DEFAULT);
                if(!mark.equals("0")) {
                    // Marked rows get a full block character in mark_code's colour before the book
                    // name, for example "█ Genesis".
                    bookView.setText(appHelper.colorText("\u2588 " + ver_book_trans, "\u2588", mark_code));
                }else{
                    bookView.setText(ver_book_trans);
                }

                // The colon makes chapter and verse read as "chapter:verse" both on screen and in
                // the shared text.
                chapterView.setText(ver_cap_or+":");

                // Dividing the pixel text size by scaledDensity gives sp; for example, 48 px at a
                // scaledDensity of 3 is 16 sp.
                verseTextScale = (verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                bookTextScale = (bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

                // A stored size overrides the layout, and the labels get two sp more than the
                // body: fontSize 18 gives 20 sp labels and 18 sp verse text.
                if(fontSize>0){
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // Opens the verse in its chapter. The block character and its space are stripped
                // from the label so only the book name is passed on.
                fila.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView ver_num = v.findViewById(R.id.ver_num);
                        TextView ver_book = v.findViewById(R.id.ver_book);
                        TextView ver_chap = v.findViewById(R.id.ver_chap);
                        TextView book_id = v.findViewById(R.id.book_id);
                        String verses_id = book_id.getText().toString();
                        String verses_book = ver_book.getText().toString();
                        String verses_chap = ver_chap.getText().toString();
                        // extractNumber must leave only the chapter digits, since the label ends
                        // with the colon added in getView.
                        verses_chap = appHelper.extractNumber(verses_chap);
                        int chapters_book = Integer.parseInt(verses_chap);

                        int bookbible_id = Integer.parseInt(verses_id);
                        int verses_num_int = Integer.parseInt(ver_num.getText().toString());


                        // The book's chapter count is passed to openChapter along with the book,
                        // chapter and verse.
                        int chapters_total = highlights.getChapterCount(bookbible_id);
                        verses_book = verses_book.replace("\u2588 ", "");

                        appHelper.openChapter(context, verses_book, chapters_book, bookbible_id, verses_num_int, chapters_total, 0);
                    }
                });

                // The overflow icon opens the same context menu as a long press, built by
                // onCreateContextMenu.
                menuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                return fila;
            }


        };
        versesList.setAdapter(verseAdapter);
        // Long-pressing a row now calls onCreateContextMenu and sends the choice to
        // onContextItemSelected.
        registerForContextMenu(versesList);
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout vistaSeleccionada = view.findViewById(R.id.ver_holder);
                TextView verId = vistaSeleccionada.findViewById(R.id.ver_id);
                view.setSelected(true);
                // Tapping a row marks it selected and reloads the list through the same loader id.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
            }
        });

    }

    //Se ejecuta cuando se llama al context menu de un item

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // After inflating, each item's title and visibility are adjusted for the pressed row.
        inflater.inflate(R.menu.husband_heart, menu);

        MenuItem remove_fav = menu.findItem(R.id.fav);
        MenuItem remove_mark = menu.findItem(R.id.mark);
        MenuItem share_whatsapp= menu.findItem(R.id.whats);
        MenuItem listen= menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout vistaSeleccionada =(RelativeLayout) info.targetView;
        TextView verId = vistaSeleccionada.findViewById(R.id.ver_id);

        String verses_id = String.valueOf(verId.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        boolean appInstalledOrNot = appHelper.isWhatsAppInstalled(context);
        if (appInstalledOrNot) {
            share_whatsapp.setVisible(true);
        }else{
            share_whatsapp.setVisible(false);
        }

        // The favorite title changes only for verses already saved; otherwise the menu's own title
        // stays.
        if (highlights.isFavorite(verses_id)) {
            remove_fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // Uses the same "0 means unmarked" rule as onContextItemSelected, so the title offers
        // either to add a mark or to remove one.
        if("0".contentEquals(((TextView) vistaSeleccionada.findViewById(R.id.ver_mark)).getText())){
            remove_mark.setTitle(getResources().getText(R.string.mark));
        }else{
            remove_mark.setTitle(getResources().getText(R.string.mark_del));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, after super.onDestroy has run.
        highlights.close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up button finishes the activity, and super still runs for every item.
            case android.R.id.home:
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
        // Overwrites the "ExtraData" preference each time the activity resumes.
        SharedPreferences.Editor editing = prefs.edit();
        editing.putString("ExtraData", "").apply();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Saves the verse id and row position before showing the sheet so coffspringGreat can read
     * them back. apply writes to disk later, but the in-memory preferences are updated at once.
     */
    public void showColorPicker(String verid, int verpos){
        SharedPreferences.Editor editor = getSharedPreferences("BiblePreferences", MODE_PRIVATE).edit();
        editor.putString("ver_id_color", verid);
        editor.putInt("ver_position_color", verpos);
        editor.apply();

        View sheetColor = getLayoutInflater().inflate(R.layout.hebron_flight, null);
        // A new sheet is built on every call and kept in colorSheet so it can be dismissed once a
        // colour is applied.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(sheetColor);
        colorSheet.show();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = WrittenMaster.HIGHLIGHTS_URI;
        // With a null projection, selection and sort order, every column and row of HIGHLIGHTS_URI
        // is returned. The adapter needs at least the six names in projectionColumns to be among
        // them.
        return new CursorLoader(this, uri, null, null , null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every result hides the loading overlay and then swaps the cursor into the adapter.
        loadingContainer.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
        // An empty result leaves the list empty and shows a long snackbar.
        if(data.getCount()==0){
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor the loader is about to release.
        verseAdapter.swapCursor(null);
    }
}
