/*
 * Checks rules of AppHelper that need no screen, on its shared instance: how share text is built
 * for each target, how numbers are pulled out of labels, when ads may show and how text size
 * follows verse length.
 */
package jewish.bible.complete;

import static jewish.bible.complete.Screens.app;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final AppHelper helper = AppHelper.erighteousJerusalem;

    @Test
    public void shareTextsFollowTheirTarget() {
        // The app name and a store link, added to every share target except "FB".
        String store = "\n\nBible\n\nhttps://play.google.com/store/apps/details?id=jewish.bible.complete";
        // For "FB" the HTML tags in the verse are stripped and nothing is added. "WA" puts the
        // reference in asterisks and the quote in underscores.
        assertEquals("\u271d John 3:16\n\n\"For God so loved the world\"",
                helper.buildShareText(app(), "FB", "John", "3", "16", "For God so <b>loved</b> the world"));
        assertEquals("\u271d *John 3:16*\n\n_\"For God so loved the world\"_" + store,
                helper.buildShareText(app(), "WA", "John", "3", "16", "For God so loved the world"));
        assertEquals("\u271d John 3:16\n\n\"For God so loved the world\"" + store,
                helper.buildShareText(app(), "Other", "John", "3", "16", "For God so loved the world"));
    }

    @Test
    public void numbersAreTakenOutOfLabels() {
        assertEquals("3", helper.extractNumber("3:"));
        // Only the digits are kept, so the block sign, spaces and colon fall away. A label with no
        // digits gives an empty string.
        assertEquals("150", helper.extractNumber("\u2588 150 :"));
        assertEquals("", helper.extractNumber("Psalms"));
    }

    @Test
    public void adsShowUntilBoughtOrSwitchedOff() {
        // Ads show by default. Either noBanner or isPurchased set to true stops them.
        assertTrue(helper.canShowAds(app()));
        helper.getPreferences(app()).edit().putBoolean("noBanner", true).commit();
        assertFalse(helper.canShowAds(app()));
        helper.getPreferences(app()).edit().putBoolean("noBanner", false).putBoolean("isPurchased", true).commit();
        assertFalse(helper.canShowAds(app()));
    }

    @Test
    public void longerVersesGetSmallerTextButNeverUnderTheGivenSize() {
        // With a base size of 15, a short verse gets 30, twice the base. A 120-letter verse gets
        // 24, and a 1000-letter verse stays at the base size of 15.
        assertEquals(30f, helper.getFitTextSize(15, "Jesus wept."), 0);
        assertEquals(24f, helper.getFitTextSize(15, new String(new char[120]).replace('\0', 'a')), 0);
        assertEquals(15f, helper.getFitTextSize(15, new String(new char[1000]).replace('\0', 'a')), 0);
    }
}
