/*
 * Fills a tab's WebView with coupon entries scraped from a remote page. onCreateView inflates the
 * layout, hands the WebView itself to a Description task and starts it. On a worker thread the
 * task fetches the page and turns each coupon block into title, description and code paragraphs in
 * a shared buffer. Then, on the main thread, it sanitizes that buffer and loads it into the view.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import net.renrilin.aliexpress.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class Sila1aFragment extends Fragment {
    private TextView mKeterangan;
    private ImageView mLambang;
    private Button copyCode;
    private LinearLayout ll;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_tab1, container, false);
        WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab1);
        // The task is given the WebView itself; View.findViewById returns the view itself when its
        // own id matches, which is how onPostExecute gets the WebView back.
        new Description(mWb, "https://www.couponokay.net/best/aliexpress-coupon/").execute();
        mWb.getSettings().setJavaScriptEnabled(true);

        return mView;
    }




    private class Description extends AsyncTask<Void, Void, Void> {
        String url;
        View mView;
        /**
         * Filled only in doInBackground and read in onPostExecute after that has returned, so the
         * buffer is never used by both threads at once.
         */
        StringBuffer content = new StringBuffer("");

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
                // Both classes must be present on a div for it to count as a coupon; with no
                // matches content stays empty and the WebView shows nothing.
                Elements es = doc.select("div.coupon-item.c-r-item");

                for (Element each : es) {
                    Elements share = each.select("a.store-l.get-deal-btn");
                    // text() flattens the matches to plain text, and htmlEncode escapes characters
                    // such as < and &, so scraped text cannot add markup.
                    String desc = TextUtils.htmlEncode(each.select("div.text.p-content").text());
                    String title = TextUtils.htmlEncode(each.select("div.title.get-deal-btn").select("a").text());
                    // Unlike title and desc, code stays as elements, so appending it inserts their
                    // outer HTML with tags, which Jsoup.clean filters later.
                    Elements code = each.select("a.btn.h-btn.get-deal-btn").select("p");

                    // Each coupon emits three paragraphs in order: the bold title, the
                    // description, then the code paragraphs' markup.
                    content.append("<p><b>").append(title).append("</b></p>" + "<p>").append(desc).append("</p>")
                            .append("<p>").append(code).append("</p>");

                }
            } catch (IOException e) {
                // A failed fetch leaves content empty or partly filled, and onPostExecute still
                // loads whatever is there.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab1);
            // The relaxed whitelist keeps p and b but strips other tags and attributes from the
            // code markup; url lets relative addresses resolve.
            String html = Jsoup.clean(content.toString(), url, Whitelist.relaxed());
            mWb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

    }
}
