/*
 * Launches LoginActivity under Robolectric and checks its first screen: the service fragment fills
 * the container, the authentication panel is shown and the service info hidden. It also checks
 * that setup records exactly one launch in the "apprater" preferences.
 */
package name.galvidex.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsLoginFormAndIsCounted() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authentication).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.service_info).getVisibility());
        // The default 0 means a missing key fails too, so the value 1 proves the launch counter
        // was written once.
        assertEquals(1L, RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }
}
