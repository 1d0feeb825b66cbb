/*
 * Shows posts from a remote category page in the third tab layout's WebView. onCreateView hands
 * the WebView to a Description task and starts it. The worker-thread step collects each post's
 * thumbnail images, with a fixed size style, its h2 titles and its paragraphs. The main-thread
 * step sanitizes the result, keeping img styles, and loads it.
 */
package net.renrilin.tabs2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class Sila2cFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_tab3, container, false);
        WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab3);
        // Passing the WebView works because findViewById on it matches its own id and returns it.
        new Description(mWb, "http://freebiesland.my/category/beauty-personal-care/").execute();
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
                // One div.status-publish per post; with none the view stays blank.
                Elements es = doc.select("div.status-publish");

                for (Element each : es) {
                    // Only images in the thumbnail block are taken, and setting their style below
                    // edits the parsed copy.
                    Elements image = each.select("div.thumb_medium").select("img");
                    // Every paragraph in the post is kept with its tags, and likewise every h2
                    // title.
                    Elements desc = each.select("p");
                    Elements title = each.select("h2");

                    // attr sets both sizes in one style value on every matched image.
                    image.attr("style", "width:200;height:200;");

                    // Each post appends its image, title and description paragraphs in that order.
                    content.append("<p>").append(image).append("</p>" +
                            "<p>").append(title).append("</p>" + "<p>").append(desc).append("</p>");

                }
            } catch (IOException e) {
                // A fetch failure still lets onPostExecute load whatever content holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WebView mWb = (WebView) mView.findViewById(R.id.wv_Tab3);
            // Adding img/style to relaxed keeps the fixed size that the clean step would otherwise
            // remove.
            String html = Jsoup.clean(content.toString(), url, Whitelist.relaxed().addAttributes("img", "style"));
            mWb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
