/*
 * Checks that CompaniesActivity lists only the companies whose event_id matches its event. That
 * event comes from an Event passed under EVENT_TAG or, when none is passed, is event 1. Tapping a
 * row opens CompaniesFragmentSlider on that company's page, and back closes it. A refused load
 * hides the progress bar and shows the empty message. Rows and pages only exist once a layout pass
 * runs, so the helpers measure and lay out before looking up views.
 */
package org.brirelia.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.companies.CompaniesActivity;
import org.brirelia.activities.companies.fragment.CompaniesFragment;
import org.brirelia.activities.companies.fragment.CompaniesFragmentSlider;
import org.brirelia.activities.event.fragment.entity.Event;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CompaniesTest extends AreaTest {

    /**
     * Two companies of event 5 and one of event 6.
     */
    private static final String COMPANIES = "{" + USERS + ",'event_companies':["
            + "{'id':1,'event_id':5,'name':'Koval Soft','description':'Mobile apps','image':''},"
            + "{'id':2,'event_id':6,'name':'Elsewhere','description':'Other event','image':''},"
            + "{'id':3,'event_id':5,'name':'Dnipro Dev','description':'Web and cloud','image':''}]}";

    private CompaniesActivity start() {
        Event event = new Event();
        event.setEventId(5);
        // The cast selects the Parcelable overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompaniesActivity.class).putExtra("EVENT_TAG", (android.os.Parcelable) event);
        return Robolectric.buildActivity(CompaniesActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Without the measure and layout above no holder is created and this lookup returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void companiesOfTheEventAndACompanyPage() throws Exception {
        startServer(COMPANIES);
        final CompaniesActivity activity = start();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.companies_recycler_view);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second event-5 company, id 3.
        assertEquals("Dnipro Dev", text(row(list, 1), R.id.company_name));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        row(list, 1).performClick();
        final CompaniesFragmentSlider[] slider = new CompaniesFragmentSlider[1];
        // The array lets the lambda hand the found fragment out.
        await(() -> (slider[0] = (CompaniesFragmentSlider) activity.getSupportFragmentManager()
                .findFragmentByTag(CompaniesFragmentSlider.class.getName())) != null && slider[0].isVisible());
        await(() -> {
            slider[0].getView().measure(0, 0);
            slider[0].getView().layout(0, 0, 480, 800);
            // The slider also keeps neighbouring pages as child fragments; the menu-visible one is
            // the page on screen.
            for (Fragment f : slider[0].getChildFragmentManager().getFragments())
                if (f instanceof CompaniesFragment && f.getView() != null && f.isMenuVisible())
                    return "Dnipro Dev".equals(text(f.getView(), R.id.news_title))
                            && "Web and cloud".equals(text(f.getView(), R.id.content));
            return false;
        });

        activity.onBackPressed();
        // Back removes the slider, so it stops being visible.
        await(() -> !slider[0].isVisible());
    }

    @Test
    public void theDrawerEntryListsTheCompaniesOfTheAppsEvent() throws Exception {
        // Moving company 2 to event 1 makes it the only match when no event is passed.
        startServer(COMPANIES.replace("'event_id':6", "'event_id':1"));
        final CompaniesActivity activity = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.companies_recycler_view);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Elsewhere", text(row(list, 0), R.id.company_name));
    }

    @Test
    public void aFailedLoadShowsTheEmptyMessage() throws Exception {
        startServer(COMPANIES);
        // A token missing from the server's tokens map makes the load fail.
        org.brirelia.UserPreferences.setToken("bad-token");
        final CompaniesActivity activity = start();
        await(() -> activity.findViewById(R.id.no_result_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
