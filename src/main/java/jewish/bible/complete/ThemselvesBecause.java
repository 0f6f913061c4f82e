package jewish.bible.complete;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse's text on the verse image.
 */
public class ThemselvesBecause extends AppCompatTextView {

    public ThemselvesBecause(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
