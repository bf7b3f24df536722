/*
 * Pages through a list of news with a ViewPager, where each page is a NewsFragment that receives
 * its News in instantiateItem. Each time a page is selected, a ViewNewsRequest is sent for that
 * item's id. setNews and setCurrentItem only store values, which take effect at the next initView
 * or updateNews, when the adapter and page listener are rebuilt.
 */
package org.brirelia.activities.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.news.api.ViewNewsRequest;
import org.brirelia.activities.news.model.News;
import org.brirelia.core.BaseFragment;

public class NewsFragmentSlider extends BaseFragment {

    private ViewPager viewPager;
    private List<News> newsList;
    private ViewPagerAdapter adapter;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Page to open when the pager is set up. Changing it has no effect until the next setup.
     */
    private int currentItem;

    public static NewsFragmentSlider getInstance() {
        return new NewsFragmentSlider();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment_slider;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getView() != null) {
            viewPager = (ViewPager) getView().findViewById(R.id.news_pager);
            setupViewPager();
        }
    }

    public void setNews(List<News> newsList) {
        this.newsList = newsList;
    }

    /**
     * Rebuilds the adapter and the listener so that a list passed to setNews is shown.
     */
    public void updateNews() {
        setupViewPager();
    }

    public void setCurrentItem(int item){
        currentItem = item;
    }

    private void setupViewPager() {
        if (viewPager != null) {
            adapter = new ViewPagerAdapter(getChildFragmentManager(), newsList);
            onPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reads the item from the outer newsList field. Both the response and any
                    // error are ignored.
                    ViewNewsRequest request = new ViewNewsRequest(newsList.get(position).getId().intValue(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    requestQueue.add(request);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            // Clearing first keeps repeated setups from stacking listeners, which would otherwise
            // send one request per listener on each page change.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(onPageChangeListener);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentItem);
            // The listener is not called for the initial page, so report it here.
            if(viewPager.getCurrentItem() == 0){
                // When currentItem is nonzero, setCurrentItem above moves the pager and the
                // listener fires on its own, so only the page-0 case needs this manual call.
                onPageChangeListener.onPageSelected(currentItem);
            }
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<News> mNewsList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, List<News> newsList) {
            super(fm);
            mNewsList = newsList;
        }

        void setNews(List<News> newsList) {
            mNewsList = newsList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the FragmentManager already holds and calls
            // getItem only when none exists, so the news is set here for both new and reused
            // pages.
            NewsFragment newsFragment = (NewsFragment) super.instantiateItem(container, position);
            newsFragment.setNews(mNewsList.get(position));
            return newsFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns an empty page; instantiateItem gives it its news.
            NewsFragment newsFragment = NewsFragment.getInstance();
            return newsFragment;
        }

        @Override
        public int getCount() {
            return mNewsList.size();
        }
    }
}
