/*
 * Launches MainActivity under Robolectric through AppHarness, then checks that MainApplication
 * reports that same instance and that calling the method somethingElse returns, as its first
 * element, a one-entry map from "222" to "222".
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ym.fxy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityRegistersAndAnswersOnTheChannel() {
        MainActivity activity = AppHarness.launch();
        assertSame(activity, MainApplication.getMainActivity());
        assertEquals(Collections.singletonMap("222", "222"), AppHarness.call(activity, "somethingElse")[0]);
    }
}
