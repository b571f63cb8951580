// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: no registry
// reachable here serves the support library, so this small replacement keeps the one member the
// app calls; the toolbar becomes the framework action bar (the app's themes have none of their own).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
