package net.renrilin.aliexpress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric with the web sites' stand-in running, shows
 * each page in turn and prints its title and the HTML that its WebView loaded. The plain test
 * command leaves it out; run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        String[] titles = activity.getResources().getStringArray(R.array.page_titles);
        // All pages are shown in one activity, in title order, whereas each test in
        // MainActivityTest launches a fresh activity.
        for (int i = 0; i < titles.length; i++) {
            String html = MainActivityTest.show(activity, i);
            System.out.println("== " + titles[i] + " ==");
            System.out.println(html);
        }
    }
}
