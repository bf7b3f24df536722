/*
 * Displays one company's name, description and image. The company is stored with setCompany,
 * before the view exists. initView then looks up the views and fills them through loadCompany. A
 * missing or failing image hides the image view, so it takes no space.
 */
package org.brirelia.activities.companies.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.brirelia.R;
import org.brirelia.activities.companies.model.Company;
import org.brirelia.core.BaseFragment;

public class CompaniesFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = CompaniesFragment.class.getSimpleName();
    private TextView companyText;
    private TextView companyTitle;
    private TextView companyTime;
    private ImageView companyImage;
    private Company company;

    /**
     * Returns a new fragment with no arguments each time; the company must be set separately.
     */
    public static CompaniesFragment getInstance() {
        return new CompaniesFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.company_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // If there is no view yet, the fields stay null and nothing is shown.
        if (getView() != null) {
            companyImage = (ImageView) getView().findViewById(R.id.news_image);
            companyText = (TextView) getView().findViewById(R.id.content);
            companyTitle = (TextView) getView().findViewById(R.id.news_title);
            companyTime = (TextView) getView().findViewById(R.id.news_time);
            loadCompany();
        }
    }

    private void loadCompany() {
        // With no company set, the views keep whatever the layout gives them.
        if (company != null) {
            companyTitle.setText(company.getName());
            companyText.setText(company.getDescription());
            // A null or empty image URL hides the image view instead of loading anything.
            if (!TextUtils.isEmpty(company.getImage())) {
                // Picasso loads the image asynchronously and shows the view on success or hides it
                // on error, so a broken link leaves no empty frame.
                Picasso.with(getActivity()).load(company.getImage()).into(companyImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        companyImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        companyImage.setVisibility(View.GONE);
                    }
                });
            } else {
                companyImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the stored company, or null if none was set.
     */
    public Company getCompany() {
        return company;
    }

    /**
     * Only stores the company; the views are filled by loadCompany when the view is made.
     */
    public void setCompany(Company company) {
        this.company = company;
    }
}
