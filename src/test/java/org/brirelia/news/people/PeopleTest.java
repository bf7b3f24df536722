/*
 * Tests the people screens against a server where user 1 has friends 3 and 2, user 2 has one
 * event, and the members are 2, 1 and 3. MembersFragment lists members sorted by name regardless
 * of case and filters them either through PeopleFilterFragment or through a Profile passed to
 * onSearch. MyFriendsListFragment lists friends the same way and opens a profile or a meeting
 * proposal. Each test first puts user 1 as the profile in Model's profile proxy, then starts the
 * server and the screen.
 */
package org.brirelia.news.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.members.MembersActivity;
import org.brirelia.activities.members.fragment.MembersFragment;
import org.brirelia.activities.members.fragment.PeopleFilterFragment;
import org.brirelia.activities.people.friends.MyFriendsListFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.news.AreaTest;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** Members and friends (they need PeopleListAdapter, ProfileFragmentActivity and MeetingActivityNew). */
public class PeopleTest extends AreaTest {

    /** Petro, a member and Anna's friend, has been to an event (a user's events are ids of "events"). */
    private static final String PEOPLE = "{" + USERS.replace("'id':1,", "'id':1,'friends':[3,2],").replace("'id':2,", "'id':2,'events':[5],")
            + ",'events':[{'id':5,'event_id':5,'name':'Outsourcing Forum'}],'members':[2,1,3],"
            + "'tags':{'business':[],'countries':[],'hobby':[]}}";

    @Before
    public void signedIn() {
        Profile me = new Profile();
        // Id 1 matches the user id that startServer signs in.
        me.setId("1");
        ((ProfileProxy) Model.instance().getProxy("profile.proxy")).setProfile(me);
    }

    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        // A tall layout so each row gets a holder.
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewUserName)).getText().toString());
        return names;
    }

    private static int rows(RecyclerView list) {
        // -1 tells a missing adapter apart from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Profile search(String position, String company, String tags, String countries) {
        Profile p = new Profile();
        p.setPosition(position);
        p.setCompany(company);
        p.setTags(tags);
        p.setCountries(countries);
        return p;
    }

    @Test
    public void membersAreListedByNameAndSearchedWithTheFilter() throws Exception {
        startServer(PEOPLE);
        MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
        final MembersFragment members = (MembersFragment) activity.getSupportFragmentManager().findFragmentByTag(MembersFragment.TAG);
        final RecyclerView list = (RecyclerView) members.getView().findViewById(R.id.friends_list);
        await(() -> rows(list) == 3);
        // Sorted by name ignoring case, so the lower-case b lands between A and P, although the
        // server lists members as 2, 1, 3.
        assertEquals("[Anna Koval, boris Lviv, Petro Shevchuk]", names(list).toString());

        members.onOptionsItemSelected(new RoboMenuItem(R.id.action_search_user));
        await(() -> members.getChildFragmentManager().findFragmentByTag(PeopleFilterFragment.TAG) != null);
        View form = members.getChildFragmentManager().findFragmentByTag(PeopleFilterFragment.TAG).getView();
        ((EditText) form.findViewById(R.id.positionEditText)).setText("cto");
        ((EditText) form.findViewById(R.id.emailEditText)).setText("PETRO@");
        // Each filled field can match on its own, case ignored: position cto finds user 1 and the
        // email term finds user 2.
        form.findViewById(R.id.search).performClick();
        await(() -> rows(list) == 2);
        assertEquals("[Anna Koval, Petro Shevchuk]", names(list).toString());
        assertEquals(true, members.isFilter());

        // Home clears the filter and the full list comes back.
        members.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await(() -> rows(list) == 3);
    }

    @Test
    public void theFilterMatchesAnyFieldAndEachCommaSeparatedTerm() throws Exception {
        startServer(PEOPLE);
        MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
        final MembersFragment members = (MembersFragment) activity.getSupportFragmentManager().findFragmentByTag(MembersFragment.TAG);
        final RecyclerView list = (RecyclerView) members.getView().findViewById(R.id.friends_list);
        await(() -> rows(list) == 3);

        // Each comma-separated term is tried alone: north matches North Ltd and south matches
        // nobody.
        members.onSearch(search("", "south,north", "", ""));
        await(() -> rows(list) == 1);
        assertEquals("[boris Lviv]", names(list).toString());
        // Fields combine as any match: design is in user 1's tags and pol in user 2's countries.
        members.onSearch(search("", "", "web,design", "pol"));
        await(() -> rows(list) == 2);
        assertEquals("[Anna Koval, Petro Shevchuk]", names(list).toString());
        Profile byLastName = search("", "", "", "");
        byLastName.setLastName("shev");
        members.onSearch(byLastName);
        await(() -> rows(list) == 1);
        assertEquals("[Petro Shevchuk]", names(list).toString());
        // An empty search matches nobody rather than everyone.
        members.onSearch(search("", "", "", ""));
        await(() -> rows(list) == 0);
    }

    @Test
    public void aSearchWhenTheMembersDidNotLoadFindsNobody() throws Exception {
        startServer(PEOPLE);
        // Stopped before the screen starts, so the member load fails.
        server.stop();
        server = null;
        MembersActivity activity = Robolectric.buildActivity(MembersActivity.class).setup().get();
        final MembersFragment members = (MembersFragment) activity.getSupportFragmentManager().findFragmentByTag(MembersFragment.TAG);
        final RecyclerView list = (RecyclerView) members.getView().findViewById(R.id.friends_list);
        members.onSearch(search("cto", "", "", ""));
        // The search then gives an empty list rather than failing.
        await(() -> rows(list) == 0);
    }

    @Test
    public void friendsAreListedByNameAndOpenAProfileOrAMeetingProposal() throws Exception {
        startServer(PEOPLE);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment friends = MyFriendsListFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commitNow();
        final RecyclerView list = (RecyclerView) friends.getView().findViewById(R.id.friends_list);
        await(() -> rows(list) == 2);
        // Friends [3,2] are sorted by name too.
        assertEquals("[boris Lviv, Petro Shevchuk]", names(list).toString());
        assertEquals(View.GONE, friends.getView().findViewById(R.id.emptyView).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is user 3, and the profile opens with that id.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("key_profile_id"));

        // Row 1's meeting button proposes a meeting to user 2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonProfileMeeting).performClick();
        Intent meeting = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingActivityNew.class.getName(), meeting.getComponent().getClassName());
        assertEquals("2", meeting.getStringExtra("key_user_id"));
    }
}
