/*
 * Shows the companies as swipeable pages, one CompaniesFragment each. Both initView and
 * setCompanies call setupViewPager, which builds the adapter only once both the pager view and the
 * list exist, so the two may come in either order. setCurrentItem stores the page index, so a
 * later setup opens on that page. Pages are created empty by getItem and receive their company in
 * instantiateItem.
 */
package org.brirelia.activities.companies.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.companies.model.Company;
import org.brirelia.core.BaseFragment;

/**
 * Pages through the companies with one CompaniesFragment per company. The list and the page may
 * be set before or after the view exists.
 */
public class CompaniesFragmentSlider extends BaseFragment {

    private ViewPager viewPager;
    private List<Company> companyList;
    private int currentItem;

    public static CompaniesFragmentSlider getInstance() {
        return new CompaniesFragmentSlider();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment_slider;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With no inflated view the pager stays null, and setup waits for setCompanies.
        if (getView() != null) {
            viewPager = (ViewPager) getView().findViewById(R.id.news_pager);
            setupViewPager();
        }
    }

    /**
     * Each call installs a new adapter, so every page is rebuilt from the new list.
     */
    public void setCompanies(List<Company> companyList) {
        this.companyList = companyList;
        setupViewPager();
    }

    /**
     * The jump is not animated; while there is no pager yet, only the stored index takes effect at
     * setup.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item, false);
        }
    }

    private void setupViewPager() {
        if (viewPager != null && companyList != null) {
            viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
            viewPager.setCurrentItem(currentItem, false);
        }
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The company is set here and not in getItem, because the state adapter may hand back
            // a fragment restored from saved state without calling getItem; that fragment would
            // then have no company.
            CompaniesFragment companiesFragment = (CompaniesFragment) super.instantiateItem(container, position);
            companiesFragment.setCompany(companyList.get(position));
            return companiesFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return CompaniesFragment.getInstance();
        }

        @Override
        public int getCount() {
            return companyList.size();
        }
    }
}
