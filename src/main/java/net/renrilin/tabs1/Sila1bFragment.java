/*
 * Scrapes coupon entries from a remote page into a WebView in the second tab layout. onCreateView
 * passes the WebView itself to a Description task and starts it. The task's background step
 * fetches the page and builds title, description and code paragraphs for each coupon block. Its
 * main-thread step sanitizes that markup and loads it.
 */
package net.renrilin.tabs1;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;

import net.renrilin.aliexpress.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class Sila1bFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_tab2, container, false);
        WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab2);
        // Because the WebView is passed as the task's view, the later findViewById on it matches
        // its own id and returns the same WebView.
        new Description(mWb, "https://www.couponokay.net/us/zalora-promo-code/").execute();
        mWb.getSettings().setJavaScriptEnabled(true);

        return mView;
    }

    private class Description extends AsyncTask<Void, Void, Void> {
        String url;
        View mView;
        /**
         * Appended to only on the worker thread; onPostExecute reads it after doInBackground
         * finishes.
         */
        StringBuilder content = new StringBuilder("");

        public Description(View mView, String url) {
            this.mView = mView;
            this.url = url;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Document doc = Jsoup.connect(url).get();
                // A div needs both coupon-item and c-r-item to match; zero matches leave the view
                // blank.
                Elements es = doc.select("div.coupon-item.c-r-item");

                for (Element each : es) {
                    Elements share = each.select("a.store-l.get-deal-btn");
                    String desc = TextUtils.htmlEncode(each.select("div.text.p-content").text());
                    // The title is the text of the link inside the title div, HTML-escaped so it
                    // shows as literal text.
                    String title = TextUtils.htmlEncode(each.select("div.title.get-deal-btn").select("a").text());
                    // Kept as elements rather than text, so their paragraph markup reaches the
                    // buffer and is filtered by Jsoup.clean.
                    Elements code = each.select("a.btn.h-btn.get-deal-btn").select("p");

                    // One coupon titled Ten off with description Min order becomes a bold title
                    // paragraph, a description paragraph, then the code paragraphs.
                    content.append("<p><b>").append(title).append("</b></p>" + "<p>").append(desc).append("</p>")
                            .append("<p>").append(code).append("</p>");

                }

            } catch (IOException e) {
                // On failure, whatever was appended before the exception is still rendered.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab2);
            // Relaxed keeps the p and b wrappers and drops disallowed markup from the code
            // elements; url resolves relative addresses.
            String html = Jsoup.clean(content.toString(), url, Whitelist.relaxed());
            mWb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
