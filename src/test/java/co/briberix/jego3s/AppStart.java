package co.briberix.jego3s;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the launcher Intro1Act under Robolectric with MyApp as the application, against the
 * backend stand-in that -Djego3s.server names (README), and prints the dialog the start ends in. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        System.out.println("jego3s.server = " + System.getProperty("jego3s.server"));
        System.out.println("Intro1Act shows:\n" + StartTest.startApp());
    }
}
