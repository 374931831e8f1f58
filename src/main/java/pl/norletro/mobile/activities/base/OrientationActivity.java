/*
 * Locks the screen to portrait on creation unless TabletHelper reports a tablet, in which case any
 * orientation is allowed.
 */
package pl.norletro.mobile.activities.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pl.norletro.mobile.utils.TabletHelper;

public class OrientationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!TabletHelper.isTablet(getBaseContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
