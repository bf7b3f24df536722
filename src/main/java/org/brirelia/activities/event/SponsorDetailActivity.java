/*
 * Shows one sponsor of the currently open event. onCreate reads the sponsor name and id from the
 * launching Intent and sets the toolbar title from the name. It then looks the sponsor up in the
 * local ORMLite database by event id and sponsor id. If no row comes back, the activity finishes
 * at once. Otherwise the logo, name, category, link and description are bound to views, and taps
 * on the logo or the container open the sponsor link in a browser.
 */
package org.brirelia.activities.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SponsorDetailActivity extends AppCompatActivity implements View.OnClickListener{

    public static final String TAG = SponsorDetailActivity.class.getSimpleName();
    /**
     * These are the Intent extra keys. SPONSOR_KEY carries the name shown as the title, and
     * SPONSOR_ID_KEY carries the integer id used in the database query.
     */
    public static final String SPONSOR_KEY = "SPONSOR_KEY";
    public static final String SPONSOR_ID_KEY = "SPONSOR_ID_KEY";

    private String mSponsorName;
    private int mSponsorId;
    /**
     * Stays null until initSponsor finds a matching row. onClick reads it without a check; that
     * holds because onCreate finishes and returns before setting any listener when it is still
     * null.
     */
    private Sponsors mSponsor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sponsor_detail);
        mSponsorName = getIntent().getStringExtra(SPONSOR_KEY);
        // A missing extra yields 0, and that 0 is then used as the sponsor id in the query.
        mSponsorId   = getIntent().getIntExtra(SPONSOR_ID_KEY, 0);
        // The title comes from the Intent, not from the database, so it is set even when the
        // lookup below fails.
        initActionBar(mSponsorName);
        initSponsor();
        // Covers both the case of no matching row and a SQLException inside initSponsor. Returning
        // here keeps the view binding below from dereferencing null.
        if (mSponsor == null) {
            finish();
            return;
        }
        ImageView sponsorLogo = (ImageView)findViewById(R.id.sponsorImage);
        sponsorLogo.setOnClickListener(this);
        // With a null or empty image URL nothing is loaded, and the ImageView keeps whatever the
        // layout gave it.
        if(!TextUtils.isEmpty(mSponsor.getImage())) {
            EWLoader.loadImg(this, mSponsor.getImage(), sponsorLogo);
        }
        TextView name = (TextView)findViewById(R.id.sponsorNameTv);
        TextView category = (TextView)findViewById(R.id.sponsorCategoryTv);
        TextView link = (TextView)findViewById(R.id.sponsorLinkTv);
        TextView description = (TextView)findViewById(R.id.sponsorDescriptionTv);
        findViewById(R.id.container).setOnClickListener(this);
        Fonts.setFontRobotoBolt(name, this);
        Fonts.setFontRobotoLight(category, this);
        Fonts.setFontRobotoThin(link, this);
        Fonts.setFontRobotoRegular(description, this);
        name.setText(mSponsor.getCompanyName());
        category.setText(mSponsor.getNameCategory());
        link.setText(mSponsor.getLink());
        description.setText(mSponsor.getDescription());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backStack() {
        finish();
    }

    /**
     * Queries the Sponsors table with event_id equal to the open event's id and id equal to
     * mSponsorId, and takes the first row. For example, event 12 and sponsor 7 return the row
     * holding both values, or null if there is none.
     */
    private void initSponsor(){
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();
        try {
            mSponsor = OpenHelperManager.getHelper(this, DatabaseHelper.class)
                    .getDao(Sponsors.class).queryBuilder().where().eq("event_id", event.getEventId()).and()
                    .eq("id", mSponsorId).queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            // Runs on success and on failure alike, so the use taken by getHelper above is always
            // given back.
            OpenHelperManager.releaseHelper();
        }
    }

    private void initActionBar(String sponsorName){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.activityFragmentToolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(0xFFffffff);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setTitle(sponsorName);
                final Resources resources = getResources();
                Drawable upArrow = resources.getDrawable(R.drawable.ic_arrow_white);
                if (upArrow != null) {
                    upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    ab.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Taps on a view whose id is the description do nothing. Every other view using this
            // listener, here the logo and the container, goes to the link.
            case R.id.sponsorDescriptionTv:
                break;
            default:
                if (!TextUtils.isEmpty(mSponsor.getLink())){
                    // Uri.parse does not check the link. If no installed app can handle the
                    // resulting ACTION_VIEW intent, the ActivityNotFoundException is caught below
                    // and passed to L.e instead of crashing the screen.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSponsor.getLink()));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        L.e(e.toString());
                    }
                }
                break;
        }
    }
}
