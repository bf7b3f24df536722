/*
 * Fills the navigation drawer header with the user's avatar, name, position, company and
 * profile-completeness progress. Either constructor sets its fields first. initWidget then binds
 * the avatar and text views, and calcPersent fills the completeness label and bar. The name comes
 * from stored preferences, with the profile as fallback. The percentage comes from the profile
 * held by the model's profile proxy rather than from the profile passed in.
 */
package org.brirelia.base.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.CircleTransformation;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class DrawerHeaderView {
    private View headerView;
    private Context context;
    private Profile profile;
    private MainMenuAdapter.OnDrawItemClickListener onDrawItemClickListener;

    /**
     * Inflates its own header layout with no profile, so the avatar falls back to the default
     * drawable and the position and company rows are hidden.
     */
    public DrawerHeaderView(Context context) {
        this.context = context;
        headerView = LayoutInflater.from(context).inflate(R.layout.drawer_header_view, null);
        initWidget(headerView);
        calcPersent();
    }

    /**
     * Binds into a view supplied by the caller, such as a recycled adapter row, instead of
     * inflating one. The fields must be set before initWidget runs because it reads profile and
     * headerView.
     */
    public DrawerHeaderView(Context context, Profile profile, View view, MainMenuAdapter.OnDrawItemClickListener onDrawItemClickListener) {
        this.context = context;
        this.profile = profile;
        this.onDrawItemClickListener = onDrawItemClickListener;
        headerView = view;
        initWidget(view);
        calcPersent();
    }

    private void initWidget(final View view) {
        String imagePath = null;
        if (profile != null) {
            imagePath = profile.getAvatarUrl();
            // Picasso loads the image asynchronously and shows the default avatar until it
            // arrives. It crops the image to a circle and sizes it to 90 by 90 pixels.
            if (!TextUtils.isEmpty(imagePath)) {
                Picasso.with(context)
                        .load(imagePath)
                        .transform(new CircleTransformation(90))
                        .resize(90, 90).placeholder(R.drawable.default_avatar)
                        .into((ImageView) headerView.findViewById(R.id.imgUserAvatarDrawer));
            }
        }

        // The default background is applied only when no URL was read at all, that is, with no
        // profile or with a null avatar URL.
        if (imagePath == null)
            headerView.findViewById(R.id.imgUserAvatarDrawer)
                    .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
        initUserName();
        initUserPosition(profile);
        initUserCompany(profile);
    }

    private void initUserName() {
        String firstName = UserPreferences.getUserFirstName();
        String lastName = UserPreferences.getUserLastName();
        // Preference names win only when both are present. If either one is empty and a profile
        // exists, both names are taken from the profile.
        if ((TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) && profile != null) {
            firstName = profile.getFirstName();
            lastName = profile.getLastName();
        }
        // Null parts become empty strings and trim drops the leftover space, so a first name with
        // a null last name shows just the first name. When both are null, the view keeps its
        // previous text.
        if (firstName != null || lastName != null) {
            String userName = String.format("%s %s", firstName == null ? "" : firstName, lastName == null ? "" : lastName).trim();
            ((TextView) headerView.findViewById(R.id.textViewUserName)).setText(userName);
        }
    }

    private void initUserPosition(Profile profile) {
        TextView userPositionView = (TextView) headerView.findViewById(R.id.textViewUserPosition);
        // Visibility is set on every path so that a reused header view does not keep a row shown
        // from an earlier bind.
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getPosition())) {
                userPositionView.setVisibility(View.VISIBLE);
                userPositionView.setText(profile.getPosition());
            } else {
                userPositionView.setVisibility(View.GONE);
            }
        } else {
            userPositionView.setVisibility(View.GONE);
        }
    }

    private void initUserCompany(Profile profile) {
        TextView userCompanyView = (TextView) headerView.findViewById(R.id.textViewUserCompany);
        // Follows the same rule as the position row: the row is shown only for a non-empty company
        // and hidden otherwise.
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getCompany())) {
                userCompanyView.setVisibility(View.VISIBLE);
                userCompanyView.setText(profile.getCompany());
            } else {
                userCompanyView.setVisibility(View.GONE);
            }
        } else {
            userCompanyView.setVisibility(View.GONE);
        }
    }

    private void calcPersent() {
        // Reads the profile from the model's profile proxy, not from the field, so the first
        // constructor also gets a percentage. If that profile is null, the label and bar are left
        // untouched.
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = proxy.getProfile();
        if (profile != null) {
            int persent = profile.getFilledPercent();
            ((TextView) headerView.findViewById(R.id.textViewProgressComplited)).setText(context.getString(R.string.profile_completeness) + " " + persent + "%");
            ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.testSummaryProgressBar);
            // The same value drives both views, so 40 gives a label ending in " 40%" and a bar
            // progress of 40.
            progressBar.setProgress(persent);
            progressBar.invalidate();
        }
    }

}
