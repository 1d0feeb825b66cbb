/*
 * Builds the app's only screen: a ViewPager whose adapter creates one fragment per position and
 * labels each page from the R.array.page_titles string array, so the array's length decides how
 * many pages exist.
 */
package net.renrilin.aliexpress;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import net.renrilin.fragments.SejarahFragment;
import net.renrilin.tabs1.Sila1aFragment;
import net.renrilin.tabs1.Sila1bFragment;
import net.renrilin.tabs1.Sila1cFragment;
import net.renrilin.tabs1.Sila1dFragment;
import net.renrilin.tabs2.Sila2aFragment;
import net.renrilin.tabs2.Sila2bFragment;
import net.renrilin.tabs2.Sila2cFragment;

/**
 * The launcher: pages through the eight listing fragments, each titled from R.array.page_titles.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        // The support fragment manager is passed because FragmentPagerAdapter keeps each fragment
        // it creates attached there and finds it again by position instead of calling getItem
        // again.
        mPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.page_titles)));
    }

    /**
     * Hands out the fragments in page order.
     */
    private static class PagesAdapter extends FragmentPagerAdapter {
        /**
         * Read by both getCount and getPageTitle, so the page count and the titles stay in step.
         */
        String[] titles;

        public PagesAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new SejarahFragment();
                case 1: return new Sila1aFragment();
                case 2: return new Sila1bFragment();
                case 3: return new Sila1cFragment();
                case 4: return new Sila1dFragment();
                case 5: return new Sila2aFragment();
                case 6: return new Sila2bFragment();
                // Position 7 gets a Sila2cFragment, and so would any later position if the title
                // array grew beyond eight entries.
                default: return new Sila2cFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions below getCount, so the index stays inside the
            // array.
            return titles[position];
        }
    }
}
