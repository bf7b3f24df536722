package org.brirelia.activities.people.friends;

/**
 * The drawer's friends entry: the friends list of FriendsListFragment under the name the drawer
 * opens.
 */
public class MyFriendsListFragment extends FriendsListFragment {

    public static MyFriendsListFragment newInstance() {
        return new MyFriendsListFragment();
    }
}
