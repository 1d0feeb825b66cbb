/*
 * Drives MainActivity under Robolectric and checks what each page shows. launch waits for the
 * local proxy on http.proxyPort to accept a connection and then creates the activity. page
 * switches the ViewPager and returns the fragment it attached, and show waits for that page's
 * WebView to receive HTML. assertPageShows runs these steps on a fresh launch and checks for
 * substrings. The pager position, WEB_VIEWS and the title array all use the same page index, so
 * they must keep the same order.
 */
package net.renrilin.aliexpress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

import net.renrilin.fragments.SejarahFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app as its host would: MainActivity under Robolectric, the web sites' stand-in
 * (stubs/SitesProxy.java) reached through the proxy settings in pom.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The WebView of each page, in page order. */
    static final int[] WEB_VIEWS = {R.id.wv_sejarah, R.id.wv_Tab1, R.id.wv_Tab2, R.id.wv_Tab3,
            R.id.wv_Tab4, R.id.wv_Tab1, R.id.wv_Tab2, R.id.wv_Tab3};

    /** Waits until the stand-in answers, then launches the app. */
    static MainActivity launch() throws Exception {
        // Retries every 200 ms for up to 60 seconds: a refused connection throws IOException,
        // which is ignored until the deadline passes and then rethrown. If http.proxyPort is
        // unset, Integer.getInteger returns null, and unboxing it throws NullPointerException,
        // which is not retried.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            // The socket closes straight away without sending a request; SitesProxy.serve returns
            // when the head has fewer than two words, so this probe fetches nothing.
            try (Socket stub = new Socket("localhost", Integer.getInteger("http.proxyPort"))) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume; idling the main looper then runs the work those
        // steps posted.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static Fragment page(MainActivity activity, int i) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Switching without animation and then idling lets the adapter create and commit the
        // page's fragment before it is looked up.
        pager.setCurrentItem(i, false);
        shadowOf(getMainLooper()).idle();
        // FragmentPagerAdapter tags each fragment as android:switcher: plus the pager id, a colon
        // and the position; for i = 3 the tag ends in :3.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
    }

    /** Shows page i and returns the HTML that its WebView loaded once the fetch is done. */
    static String show(MainActivity activity, int i) throws InterruptedException {
        WebView web = page(activity, i).getView().findViewById(WEB_VIEWS[i]);
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 50 ms for up to 60 seconds, idling the main looper each time so that results
        // posted back from the fetch reach the WebView. If nothing has loaded by then, the next
        // line dereferences null and throws NullPointerException.
        while (shadowOf(web).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Shows page i of a new start and checks that it holds the items, and no sample script. */
    static void assertPageShows(int i, String... items) throws Exception {
        // Each call launches a new activity, so the page is checked as it appears right after
        // start.
        String html = show(launch(), i);
        for (String item : items) {
            assertTrue(item + " in " + html, html.contains(item));
        }
        assertFalse(html.contains("track("));
    }

    @Test
    public void startShowsEightTitledPagesAndThePhones() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Assumes the title strip is the pager's first child; its child at index 1 is the middle
        // text view, which holds the current page's title.
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        String[] titles = activity.getResources().getStringArray(R.array.page_titles);
        assertEquals(8, pager.getAdapter().getCount());
        // Going from 7 down to 0 visits every page and leaves page 0 current for the HTML check
        // that follows.
        for (int i = 7; i >= 0; i--) {
            page(activity, i);
            assertEquals(titles[i], ((TextView) strip.getChildAt(1)).getText().toString());
        }

        String html = show(activity, 0);
        TextView caption = page(activity, 0).getView().findViewById(R.id.txt_ketBPUPKI);
        assertEquals("Best smartphones", caption.getText().toString());
        assertTrue(html.contains("<p class=\"spasi3\"><img src=\"https://www.phonearena.com/images/pixel-9.jpg\" alt=\"Pixel 9\"></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>Bright screen, long support</span></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>Clean software, <a href=\"https://www.phonearena.com/reviews/pixel-9#camera\">great camera</a></span></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>Galaxy S24</span></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>2</span></p>"));
        assertFalse(html.contains("track("));
    }

    @Test
    public void sila1aListsCoupons() throws Exception {
        assertPageShows(1, "<p><b>$5 off orders over $50</b></p>\n<p>For new users on the app</p>", "<p>NEW5</p>",
                "<p><b>Free shipping</b></p>\n<p>No minimum spend</p>", "<p>SHIPFREE</p>");
    }

    @Test
    public void sila1bListsPromoCodes() throws Exception {
        assertPageShows(2, "<p><b>20% off fashion</b></p>\n<p>Clothing and shoes</p>", "<p>STYLE20</p>",
                "<p><b>RM15 off first order</b></p>\n<p>New customers only</p>", "<p>HELLO15</p>");
    }

    @Test
    public void sila1cTablesNewTablets() throws Exception {
        assertPageShows(3, "<table>", "<td><img src=\"https://www.phonearena.com/images/ipad-air.jpg\" alt=\"iPad Air\"></td>",
                "<td><b>iPad Air</b><li>Released March 2024</li></td>", "<td><b>Galaxy Tab S9</b><li>Released August 2023</li></td>");
    }

    @Test
    public void sila1dListsVoucherPosts() throws Exception {
        assertPageShows(4, "<p><img src=\"http://freebiesland.my/wp-content/grab.jpg\" alt=\"Grab voucher RM10\" style=\"width:200;height:200;\"></p>",
                "<h2>Grab voucher RM10</h2>", "<p>Valid on all grocery orders this week</p>", "<h2>Shopee free shipping</h2>");
    }

    @Test
    public void sila2aListsCouponsOnly() throws Exception {
        assertPageShows(5, "<p><b>$3 off sitewide</b></p>\n<p>Any order of $20 or more</p>", "<p>SAVE3</p>",
                "<p><b>15% off home goods</b></p>\n<p>Kitchen and garden</p>", "<p>HOME15</p>");
    }

    @Test
    public void sila2bListsFoodPosts() throws Exception {
        assertPageShows(6, "<p><img src=\"http://freebiesland.my/wp-content/coffee.jpg\" alt=\"Free coffee on Mondays\" style=\"width:200;height:200;\"></p>",
                "<h2>Free coffee on Mondays</h2>", "<p>Bring your own cup to any outlet</p>", "<h2>Buy 1 free 1 pizza</h2>");
    }

    @Test
    public void sila2cListsBeautyPosts() throws Exception {
        assertPageShows(7, "<p><img src=\"http://freebiesland.my/wp-content/lipstick.jpg\" alt=\"Free lipstick sample\" style=\"width:200;height:200;\"></p>",
                "<h2>Free lipstick sample</h2>", "<p>Register online to receive one</p>", "<h2>Skincare set at half price</h2>");
    }

    @Test
    public void unreachableSiteStillLoadsAnEmptyPage() throws Exception {
        String proxyPort = System.getProperty("https.proxyPort");
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so https requests through it are refused. The http settings stay as
        // they are for launch's probe.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            MainActivity activity = launch();
            // A failed fetch must still load an empty string; if the WebView got no data, show
            // would throw.
            assertEquals("", show(activity, 0));
            Method parseHTML = SejarahFragment.class.getDeclaredMethod("parseHTML", String.class);
            parseHTML.setAccessible(true);
            // parseHTML is private, so it is called through reflection; for the unreachable site
            // it must return the empty string rather than throw.
            assertEquals("", parseHTML.invoke(page(activity, 0), "https://www.phonearena.com/phones/best/Smart"));
            assertFalse(activity.isFinishing());
        } finally {
            // Restores the saved value. System.setProperty throws NullPointerException on a null
            // value, so https.proxyPort must be set before this test runs.
            System.setProperty("https.proxyPort", proxyPort);
        }
    }
}
