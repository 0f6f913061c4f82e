/*
 * Marks the app active, then goes one of two ways. If "neverPermissions" is set, it forwards
 * straight to HomeActivity. Otherwise it shows SLIDES permission slides in a ViewPager, with a
 * button below that steps through them and opens HomeActivity after the last one. Either way this
 * activity finishes, and the "Ref" extra tells Home which way was taken: "Splash" or
 * "IntroActivity".
 */
package jewish.bible.complete;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The start. While the permission slides are due it shows them, and its button leads on to the
 * home screen; once "never ask again" was confirmed, the home screen opens at once.
 */
public class IntroActivity extends BaseActivity {

    static final int SLIDES = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.erighteousJerusalem.setAppActive(this, true);
        // Returning right after openHome skips building a pager the user would never see.
        if (AppHelper.erighteousJerusalem.getPreferences(this).getBoolean("neverPermissions", false)) {
            openHome("Splash");
            return;
        }
        final ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter attaches its fragments to the pager by its id, so the pager needs
        // an id before the adapter is set.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionSlideFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        });
        Button next = new Button(this);
        next.setText(R.string.next);
        next.setOnClickListener(v -> {
            // With 6 slides, indexes 0 to 4 advance to the next slide; at index 5 the button opens
            // home.
            if (pager.getCurrentItem() < SLIDES - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                openHome("IntroActivity");
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the pager all the space the button leaves.
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void openHome(String ref) {
        startActivity(new Intent(this, HomeActivity.class).putExtra("Ref", ref));
        // Finishing keeps Back on the home screen from returning to the intro.
        finish();
    }
}
