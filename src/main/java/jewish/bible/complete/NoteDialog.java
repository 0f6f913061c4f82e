/*
 * Reads the note for a verse id from BibleDatabase into an editable field. On save it writes the
 * field back, shows a snackbar and restarts the calling screen's loader 112, so the list shows the
 * change. Cancel closes the dialog without writing.
 */
package jewish.bible.complete;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

/**
 * Shows a verse's note and lets it be written or changed. Saving an empty note removes it. The
 * showing screen's verse list (loader 112) is loaded again afterwards.
 */
public class NoteDialog {

    private final Activity activity;

    public NoteDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verseId) {
        // The same instance is opened for the read, closed, and opened again in the save handler,
        // so the database is not held open while the dialog waits.
        final BibleDatabase db = new BibleDatabase(activity);
        db.open();
        String note = db.getNote(verseId);
        db.close();
        final EditText input = new EditText(activity);
        input.setText(note);
        input.setMinLines(3);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.note)
                .setView(input)
                .setPositiveButton(R.string.note_save, (dialog, which) -> {
                    db.open();
                    db.setNote(verseId, input.getText().toString());
                    db.close();
                    AppHelper.erighteousJerusalem.showSnackbar(activity, activity.findViewById(android.R.id.content),
                            activity.getString(R.string.note_ok), "SHORT");
                    reload();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The cast is unchecked: the activity's callbacks must handle loader 112 with a Cursor.
     */
    @SuppressWarnings("unchecked")
    private void reload() {
        // Screens without loader callbacks get no reload; those that have them must also be a
        // FragmentActivity for the cast below.
        if (activity instanceof LoaderManager.LoaderCallbacks) {
            LoaderManager.getInstance((FragmentActivity) activity)
                    .restartLoader(112, null, (LoaderManager.LoaderCallbacks<Cursor>) activity);
        }
    }
}
