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
import java.net.Socket;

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
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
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
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static Fragment page(MainActivity activity, int i) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(i, false);
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
    }

    /** Shows page i and returns the HTML that its WebView loaded once the fetch is done. */
    static String show(MainActivity activity, int i) throws InterruptedException {
        WebView web = page(activity, i).getView().findViewById(WEB_VIEWS[i]);
        long deadline = System.currentTimeMillis() + 60000;
        while (shadowOf(web).getLastLoadData() == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void startShowsEightTitledPagesAndThePhones() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        String[] titles = activity.getResources().getStringArray(R.array.page_titles);
        assertEquals(8, pager.getAdapter().getCount());
        for (int i = 7; i >= 0; i--) {
            page(activity, i);
            assertEquals(titles[i], ((TextView) strip.getChildAt(1)).getText().toString());
        }

        String html = show(activity, 0);
        TextView caption = page(activity, 0).getView().findViewById(R.id.txt_ketBPUPKI);
        assertEquals("Best smartphones", caption.getText().toString());
        assertTrue(html.contains("<p class=\"spasi3\"><img src=\"https://www.phonearena.com/images/pixel-9.jpg\" alt=\"Pixel 9\"></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>Bright screen, long support</span></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>Galaxy S24</span></p>"));
        assertTrue(html.contains("<p class=\"spasi3\"><span>2</span></p>"));
        assertFalse(html.contains("track("));
    }
}
