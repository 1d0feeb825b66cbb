/*
 * Shows a fixed caption and a WebView filled with fragments scraped from a remote listing page.
 * onCreateView inflates the layout, sets the caption, and starts a Description task that receives
 * the root view and the page address. The task downloads and assembles HTML on a worker thread,
 * then on the main thread sanitizes it and loads it into the WebView, which it finds again by id.
 * parseHTML is a separate blocking helper that returns one div's inner HTML and is not part of the
 * task's path.
 */
package net.renrilin.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import net.renrilin.aliexpress.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class SejarahFragment extends Fragment {
    private TextView mKeterangan;
    private ImageView mGambar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_sejarah, container, false);

        mKeterangan = (TextView) mView.findViewById(R.id.txt_ketBPUPKI);
        /**Set Text*/
        mKeterangan.setText(R.string.Gambar1);

        WebView mWb = (WebView)mView.findViewById(R.id.wv_sejarah);
        // execute() returns at once, and onPostExecute is posted to the main thread, which is
        // still busy here, so the JavaScript setting below is in place before any content is
        // loaded.
        new Description(mView, "https://www.phonearena.com/phones/best/Smart").execute();
        mWb.getSettings().setJavaScriptEnabled(true);

        return mView;
    }

    /**
     * Fetches url and returns the inner HTML of the first div with id "content", or "" when the
     * fetch fails or there is no such div. This runs network I/O, so it must not be called on the
     * main thread.
     */
    String parseHTML(String url) {
        Element contentDiv = null;
        try {
            Connection.Response response = Jsoup.connect(url).method(Connection.Method.GET).execute();
            Document doc = response.parse();
            // first() yields null when nothing matches, and execute() reports a non-success HTTP
            // status as an IOException, so both cases end in the empty string.
            contentDiv = doc.select("div#content").first();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentDiv == null ? "" : contentDiv.html();
    }

    /**
     * desc is written only in doInBackground and read only in onPostExecute, which AsyncTask runs
     * after the background step has returned.
     */
    private class Description extends AsyncTask<Void, Void, Void> {
        String desc = "";
        String url;
        View mView;

        public Description(View mView, String url)
        {
            this.mView = mView;
            this.url = url;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                Document doc = Jsoup.connect(url).get();
                Elements es = doc.select("div.s_phone");
                // The commas make one selector covering all four node kinds inside the phone
                // blocks; two blocks that each hold an image and a title give four matches, and so
                // four paragraphs.
                Elements parts = es.select("img,span.desc,span.title,span.number");

                for (Element each : parts)
                {
                    // outerHtml keeps each match's own tags, and each match is wrapped in a
                    // paragraph with the spasi3 class.
                    desc +="<p class=\"spasi3\">"+each.outerHtml()+"</p>";
                }

            } catch (IOException e)
            {
                // On a failed fetch desc keeps whatever was built so far, usually the empty
                // string, and onPostExecute still loads that into the view.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WebView mWb = (WebView)mView.findViewById(R.id.wv_sejarah);
            // The relaxed whitelist does not keep class attributes, so p/class is added to
            // preserve spasi3; url is the base against which relative image and link addresses are
            // resolved.
            String html = Jsoup.clean(desc, url, Whitelist.relaxed().addAttributes("p", "class"));
            mWb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

    }

}
