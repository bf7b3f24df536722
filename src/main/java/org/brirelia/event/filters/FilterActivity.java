/*
 * Shows the event categories stored in the local ORMLite database as a three-column grid. onCreate
 * binds the views with ButterKnife and sets up the action bar. It then reads every Category row
 * synchronously through a lazily opened helper and hands them to CategoryFilterAdapter. The helper
 * is acquired on the first getHelper call and released in onDestroy, and the view bindings are
 * released in onStop.
 */
package org.brirelia.event.filters;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.Category;

public class FilterActivity extends AppCompatActivity {

    //RecycleView filter category
    @BindView(R.id.category_list)
    protected RecyclerView mCategoryList;

    private CategoryFilterAdapter mFilterAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    private Unbinder unbinder;

    /**
     * Stays null until getHelper first runs; a non-null value means this activity holds a helper
     * from OpenHelperManager that onDestroy must release.
     */
    private DatabaseHelper mDatabaseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_category);
        // Must run before mCategoryList is touched, because the field is null until it is bound.
        unbinder = ButterKnife.bind(this);
        setupActionBar();

        // The 3 sets the number of columns in the grid.
        mLayoutManager = new GridLayoutManager(this,3);
        List<Category> categories = getCategories();
        mFilterAdapter = new CategoryFilterAdapter(categories);
        mCategoryList.setLayoutManager(mLayoutManager);
        mCategoryList.setAdapter(mFilterAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbinder.unbind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only if getHelper actually acquired the helper, which keeps acquires and
        // releases paired.
        if (mDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            mDatabaseHelper = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hint to the runtime; the collector may ignore it.
        System.gc();
    }

    /**
     * This method initialize the action bar visual elements
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            // The flags are combined with bitwise OR and replace the current display options; the
            // calls below then switch on home-as-up and the title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_USE_LOGO);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_app_color)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(("SELECT CATEGORY"));
        }
    }

    private List<Category> getCategories(){
        List<Category> categories;
        try {
            // Runs on the main thread and loads the whole table at once.
            categories = getHelper().getDao(Category.class).queryForAll();
        } catch (java.sql.SQLException e) {
            // A query failure yields an empty grid instead of a crash.
            categories = new ArrayList<>();
        }
        return categories;
    }

    /**
     * This retrieves database connection.
     *
     * @return DatabaseHelper instance
     */
    protected DatabaseHelper getHelper() {
        // Fetches lazily and reuses the result, so each activity instance acquires the helper at
        // most once.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mDatabaseHelper;
    }
}
