/*
 * Checks the verse image screen: where its verse comes from, its reload, chapter and home taps,
 * and sharing the image file. verse() builds extras for Psalms 23:1 on background 2, and each test
 * starts the screen with them and reads what it shows or the next intent it starts. Saved state is
 * checked by saving from one instance and setting up a second one that has no intent.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    /**
     * The extras carry the verse text, the book name and id, the chapter, the verse, the chapter
     * count, the background index and a ref of Verses.
     */
    private static Intent verse() {
        return new Intent().putExtra("v_text", "The LORD is my shepherd; I shall not want.").putExtra("b_name", "Psalms")
                .putExtra("v_number", 1).putExtra("c_number", 23).putExtra("b_id", 19).putExtra("ChapQuant", 150)
                .putExtra("imgBg", 2).putExtra("ref", "Verses");
    }

    @Test
    public void theVerseComesFromTheExtrasTheSavedStateOrAtRandom() {
        RecompenseAfterward image = start(RecompenseAfterward.class, verse());
        // The verse is shown in straight double quotes and the reference as book name, then
        // chapter:verse.
        assertEquals("\"The LORD is my shepherd; I shall not want.\"", ((TextView) image.findViewById(R.id.verseTitle)).getText().toString());
        assertEquals("Psalms 23:1", ((TextView) image.findViewById(R.id.verseNumber)).getText().toString());

        Bundle saved = new Bundle();
        // State saved by a screen started with extras must restore the same reference in a screen
        // started with none.
        Robolectric.buildActivity(RecompenseAfterward.class, verse()).setup().saveInstanceState(saved);
        RecompenseAfterward restored = Robolectric.buildActivity(RecompenseAfterward.class).setup(saved).get();
        assertEquals("Psalms 23:1", ((TextView) restored.findViewById(R.id.verseNumber)).getText().toString());

        // With neither extras nor saved state, a verse is picked at random; the pattern allows an
        // optional leading 1 to 3 and a space, then a capitalised word and chapter:verse.
        RecompenseAfterward random = Robolectric.buildActivity(RecompenseAfterward.class).setup().get();
        String reference = ((TextView) random.findViewById(R.id.verseNumber)).getText().toString();
        assertTrue(reference, reference.matches("[1-3]? ?[A-Z][a-z]+ \\d+:\\d+"));
    }

    @Test
    public void reloadChangesTheBackgroundOpensTheChapterAndGoesHome() {
        RecompenseAfterward image = start(RecompenseAfterward.class, verse());
        // Reload must start the screen again with an intent that keeps the book name, and finish
        // the current one.
        image.findViewById(R.id.btn_reload).performClick();
        Intent reload = next(image);
        assertEquals("Psalms", reload.getStringExtra("b_name"));
        assertTrue(image.isFinishing());
        // Eight more reloads, each from the intent the previous one made, must each pick a
        // background different from the one before.
        for (int i = 0; i < 8; i++) {
            RecompenseAfterward shown = start(RecompenseAfterward.class, reload);
            shown.findViewById(R.id.btn_reload).performClick();
            Intent again = next(shown);
            assertNotEquals(reload.getIntExtra("imgBg", -1), again.getIntExtra("imgBg", -1));
            reload = again;
        }

        image = start(RecompenseAfterward.class, verse());
        // Tapping the verse must open the reader on chapter 23 with Daily set to 1; tapping the
        // image must open home.
        image.findViewById(R.id.verseTitle).performClick();
        Intent chapter = next(image);
        assertEquals(HarvestPlease.class.getName(), chapter.getComponent().getClassName());
        assertEquals(23, chapter.getIntExtra("Chap", 0));
        assertEquals(1, chapter.getIntExtra("Daily", 0));
        image.findViewById(R.id.imgVerse).performClick();
        assertEquals(HomeActivity.class.getName(), next(image).getComponent().getClassName());
    }

    @Test
    public void sharingAsksForStorageThenSharesTheImageFile() {
        RecompenseAfterward image = start(RecompenseAfterward.class, verse());
        // The screen is laid out at 1080 by 1920 first, so its views have a size when the share
        // buttons run.
        layout(image);
        image.findViewById(R.id.btn_whats).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(image).getLastRequestedPermission().requestedPermissions);
        // A denied storage request with code 14 must still share: the inner intent is a JPEG whose
        // file-provider name holds book 19, chapter 23 and verse 1 written together.
        image.onRequestPermissionsResult(14, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // next() returns the chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = ((Intent) next(image).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("image/jpeg", share.getType());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://jewish.bible.complete.fileprovider/shared/jewish.bible.complete_19231.jpg", file.toString());

        shadowOf(image.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted, the other share button must send the same uri with no package set,
        // so the user picks the target app.
        image.findViewById(R.id.btn_share).performClick();
        share = ((Intent) next(image).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(share.getPackage());
    }
}
