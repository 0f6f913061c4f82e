package jewish.bible.complete;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen every activity of the app extends.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
