/*
 * Shows a table of device listings scraped from a remote page in the third tab's WebView.
 * onCreateView passes the WebView to a Description task and starts it. The background step builds
 * one table row per listing, with an image cell and a cell holding the bold title and its meta
 * text. The main-thread step sanitizes the table and loads it.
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

public class Sila1cFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_tab3, container, false);
        WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab3);
        // The WebView is its own lookup target: findViewById on it returns itself because its id
        // matches.
        new Description(mWb, "https://www.phonearena.com/tablets/new-phones").execute();
        mWb.getSettings().setJavaScriptEnabled(true);

        return mView;
    }

    private class Description extends AsyncTask<Void, Void, Void> {
        String url;
        View mView;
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
                // Each div.s_phone becomes one table row; with none the table is empty.
                Elements es = doc.select("div.s_phone");

                // The opening tag is added only after the fetch has succeeded, so a failed
                // download leaves content empty rather than holding a lone table tag.
                content.append("<table>");
                for (Element each : es)
                {
                    // Only images inside the quick-specs tooltip are taken, and they are appended
                    // as raw img markup.
                    Elements image = each.select("div.quick_specs_tooltip").select("img");
                    String title = TextUtils.htmlEncode(each.select("h3.title").select("a").text());
                    // Because each is itself a div, select("div") includes it, so every span.meta
                    // inside the listing is reached and their texts are joined with spaces.
                    String release = TextUtils.htmlEncode(each.select("div").select("span.meta").text());

                    // A listing named Tab X gives a row with its image in the first cell and the
                    // bold name followed by a list item holding the meta text in the second.
                    content.append("<tr><td>").append(image).append("</td><td><b>").append(title).append("</b><li>")
                            .append(release).append("</li></td></tr>");

                }
                content.append("</table>");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab3);
            String html = Jsoup.clean(content.toString(), url, Whitelist.relaxed());
            // Relaxed keeps table, tr, td, b, li and img with their allowed attributes; url
            // resolves relative image sources.
            mWb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
