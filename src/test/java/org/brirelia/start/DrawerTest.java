/*
 * Builds the drawer outside MainActivity, in a plain Activity: a profile is set on the model's
 * ProfileProxy, MenuManager supplies the items, and MainMenuAdapter binds them to a RecyclerView.
 * The test clicks the header and then each menu-type row, while the listener records -1 for the
 * header and each row's action. The recorded list therefore shows both the click order and that
 * every menu row reports its own action; the header's texts come from the Profile given to the
 * adapter.
 */
package org.brirelia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.base.activities.Const;
import org.brirelia.base.activities.DrawerItem;
import org.brirelia.base.activities.MainMenuAdapter;
import org.brirelia.base.activities.MenuManager;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The drawer as the main screen builds it: the header with my profile, the menu reporting each item's action. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@After
	public void stop() throws Exception {
		// No server runs here, so stop only unbinds UserPreferences.
		Start.stop(null);
	}

	@Test
	public void drawerShowsMeAndReportsEachItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Profile me = new Profile();
		me.setFirstName("Anna");
		me.setLastName("Koval");
		me.setCompany("Koval Soft");
		me.setPosition("CTO");
		((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).setProfile(me);
		// An index into items is also used as the row's adapter position, both in the loop below
		// and in onMenuItemClick.
		final List<DrawerItem> items = new MenuManager().getDrawerItems(activity);
		MainMenuAdapter adapter = new MainMenuAdapter(activity, items, me);
		final List<Integer> actions = new ArrayList<>();
		adapter.setOnDrawItemClickListener(new MainMenuAdapter.OnDrawItemClickListener() {
			@Override
			public void onHeadItemClick() {
				// -1 marks the header click in the recorded list.
				actions.add(-1);
			}

			@Override
			public void onMenuItemClick(int position) {
				actions.add(items.get(position).action);
			}
		});
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		activity.setContentView(list);
		View header = row(list, 0);
		assertEquals("Anna Koval", ((TextView) header.findViewById(R.id.textViewUserName)).getText().toString());
		assertEquals("CTO", ((TextView) header.findViewById(R.id.textViewUserPosition)).getText().toString());
		assertEquals("Koval Soft", ((TextView) header.findViewById(R.id.textViewUserCompany)).getText().toString());
		// Only the label is fixed; the completeness figure after it depends on the profile.
		assertTrue(((TextView) header.findViewById(R.id.textViewProgressComplited)).getText().toString()
				.startsWith(activity.getString(R.string.profile_completeness)));
		header.performClick();
		List<Integer> expected = new ArrayList<>();
		expected.add(-1);
		for (int i = 0; i < items.size(); i++) {
			// Rows of other types are skipped, so the expected list grows only for clickable menu
			// items.
			if (items.get(i).type != MainMenuAdapter.MENU_ITEM_TYPE) continue;
			row(list, i).performClick();
			expected.add(items.get(i).action);
			// After each click the adapter's current choice must equal the action just reported.
			assertEquals(items.get(i).action, adapter.getChoiceAction());
		}
		assertEquals(expected, actions);
		assertTrue(actions.contains(Const.SETTING) && actions.contains(Const.BASHBOARD));
	}

	/**
	 * Idles the looper, then measures and lays out at 480 by 8000 px so every row is bound; a
	 * position left unbound would give a null view holder.
	 */
	private static View row(RecyclerView list, int position) {
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
