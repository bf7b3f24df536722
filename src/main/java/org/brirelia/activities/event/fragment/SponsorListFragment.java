/*
 * Shows the sponsors of the currently open event in a three-column grid split by category headers,
 * and opens a detail screen when a sponsor is tapped. onCreateView inflates the layout, binds the
 * RecyclerView and then loads the event's sponsors from the local ORMLite database. Header
 * positions come from runs of equal category names in that query result. They are handed, together
 * with a SimpleAdapter over the sponsors, to a SectionedGridRecyclerViewAdapter. The fragment
 * registers itself as the SimpleAdapter's click callback, so taps come back to sponsorClick.
 */
package org.brirelia.activities.event.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.OnSponsorsClick;
import org.brirelia.activities.event.SponsorDetailActivity;
import org.brirelia.activities.event.fragment.adapter.SectionedGridRecyclerViewAdapter;
import org.brirelia.activities.event.fragment.adapter.SimpleAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SponsorListFragment extends Fragment implements OnRefreshFragment, OnSponsorsClick{
    public static final String FRAGMENT_TAG = SponsorListFragment.class.getSimpleName();
    ProgressDialog progressDialog;
    private RecyclerView tempRecyclerSponsorList;
    private TextView mNoSponsorsTextView;
    private int pixels;
    private SimpleAdapter simpleAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventProxy mEventEventProxy = EventProxyUtil.getEventProxy();
        mEventEventProxy.getOpenEvent();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Converts 30 dp to pixels with the screen density; for example, a density of 2.0 gives
        // 60.
        pixels = (int) (metrics.density * 30);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);
        // The view-binding overload must run first, because the loading overload writes into
        // tempRecyclerSponsorList.
        initList(view);
        initList();
        return view;
    }

    private void initList(View view) {

        tempRecyclerSponsorList = (RecyclerView) view.findViewById(R.id.temp_recycler_view_list);
    }

    // Adds a section header at the first position of each sponsor category.
    List<SectionedGridRecyclerViewAdapter.Section> getSponsorsSections(List<Sponsors> values) {
        // Starting from null makes the first sponsor open a section.
        String categoryName = null;
        List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
        for (int i = 0; i < values.size(); i++) {
            if (!values.get(i).getNameCategory().equals(categoryName)) {
                categoryName = values.get(i).getNameCategory();
                Sponsors sponsor = new Sponsors();
                sponsor.setNameCategory(values.get(i).getNameCategory());
                sections.add(new SectionedGridRecyclerViewAdapter.Section(i, sponsor.getNameCategory()));
                // Stepping back one makes the loop revisit the same index, which now matches
                // categoryName and is passed over, so each index yields at most one header. With
                // categories A, A, B the sections start at 0 and 2. A category that comes back
                // after another, as in A, B, A, gets a second header.
                i = i - 1;
            }
        }

        L.e(Integer.toString(sections.size()));
        return sections;
    }

    @Override
    public void onRefresh() {

    }

    private synchronized void initList() {

        EventProxy mEventEventProxy = EventProxyUtil.getEventProxy();
        Event mEvent = mEventEventProxy.getOpenEvent();
        try {
            // The helper taken here is released in finally, so each getHelper is paired with one
            // releaseHelper even when the query throws.
            Dao<Sponsors, Long> sponsorsDao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(Sponsors.class);

            //  get list sponsor
            List<Sponsors> values = sponsorsDao.queryBuilder().where().eq("event_id", mEvent.getEventId()).query();

            // With no sponsors nothing is attached to the RecyclerView, and it stays empty.
            if (values.size() != 0) {
                tempRecyclerSponsorList.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                tempRecyclerSponsorList.setLayoutManager(gridLayoutManager);
                simpleAdapter = new SimpleAdapter(getActivity(), values);
                List<SectionedGridRecyclerViewAdapter.Section> sections = getSponsorsSections(values);
                // Sized to the list so toArray fills this array instead of allocating a new one.
                SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
                // Taps on sponsor cells are routed back to sponsorClick on this fragment.
                simpleAdapter.setOnSponsorsClick(this);
                SectionedGridRecyclerViewAdapter mSectionedAdapter = new SectionedGridRecyclerViewAdapter(getActivity(), R.layout.list_item_sponsor_header, R.id.section_text, tempRecyclerSponsorList, simpleAdapter);
                mSectionedAdapter.setSections(sections.toArray(dummy));
                tempRecyclerSponsorList.setAdapter(mSectionedAdapter);

            }
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public void sponsorClick(Sponsors sponsor) {
        // A sponsor with id 0 is ignored; any other is opened in SponsorDetailActivity with its
        // company name under SPONSOR_KEY and its id under SPONSOR_ID_KEY.
        if (sponsor.getId() != 0) {
            Intent intent = new Intent(getActivity(), SponsorDetailActivity.class);
            intent.putExtra("SPONSOR_KEY", sponsor.getCompanyName());
            intent.putExtra("SPONSOR_ID_KEY", sponsor.getId());
            getActivity().startActivity(intent);
        }
    }
}
