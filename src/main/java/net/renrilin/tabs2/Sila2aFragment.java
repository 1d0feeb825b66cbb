/*
 * Fills the first tab layout's WebView with coupon entries scraped from a page filtered by a query
 * parameter. onCreateView passes the WebView to a Description task and starts it. The task's
 * worker-thread step builds title, description and code paragraphs for each coupon block. Its
 * main-thread step sanitizes the markup and loads it.
 */
package net.renrilin.tabs2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import net.renrilin.aliexpress.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class Sila2aFragment extends Fragment {

    private TextView mKeterangan;
    private ImageView mLambang;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_tab1, container, false);
        WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab1);
        // The WebView is passed as the task's view; findViewById on it later returns the WebView
        // itself because the id matches.
        new Description(mWb, "https://www.couponokay.net/best/aliexpress-coupon/?brand_type=coupons").execute();
        mWb.getSettings().setJavaScriptEnabled(true);

        return mView;
    }

    private class Description extends AsyncTask<Void, Void, Void> {
        String url;
        View mView;
        /**
         * Built only on the worker thread and read after the background step ends.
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
                // Only divs carrying both classes count as coupons; no matches give an empty page.
                Elements es = doc.select("div.coupon-item.c-r-item");

                for (Element each : es) {
                    Elements share = each.select("a.store-l.get-deal-btn");
                    // The description is flattened to plain text and HTML-escaped, so characters
                    // like < show literally.
                    String desc = TextUtils.htmlEncode(each.select("div.text.p-content").text());
                    // Takes the link text inside the title div, escaped the same way.
                    String title = TextUtils.htmlEncode(each.select("div.title.get-deal-btn").select("a").text());
                    // Left as elements, so their markup goes into the buffer and Jsoup.clean
                    // filters it.
                    Elements code = each.select("a.btn.h-btn.get-deal-btn").select("p");

                    // Each coupon contributes, in order, a bold title paragraph, a description
                    // paragraph and a paragraph holding the code markup.
                    content.append("<p><b>").append(title).append("</b></p>" + "<p>").append(desc).append("</p>")
                            .append("<p>").append(code).append("</p>");

                }

            } catch (IOException e) {
                // After a failure, whatever was appended before the exception still reaches
                // onPostExecute and is shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab1);
            // Relaxed strips tags and attributes outside its list from the code markup; url
            // resolves relative addresses.
            String html = Jsoup.clean(content.toString(), url, Whitelist.relaxed());
            mWb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

    }
}
