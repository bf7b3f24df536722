/*
 * Builds the fixed, ordered list of drawer rows. The header comes first, then menu items in three
 * style groups: bold for the main screens, middle for the services, small for settings and app
 * information, with a spacer row before the small group. Each menu item carries its Const action
 * id, the shared drawer icon, a string resource title and a text style; the header and spacer rows
 * get -1 as action and 0 for icon, title and style.
 */
package org.brirelia.base.activities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;

/**
 * The drawer's rows: the user's header, the event and its people, the app's services, then the
 * settings and the app itself.
 */
public class MenuManager {

    /**
     * Returns a new list on each call; adapter positions index straight into it, so the order of
     * these calls is the order on screen.
     */
    public List<DrawerItem> getDrawerItems(Context context) {
        List<DrawerItem> items = new ArrayList<>();
        // Header row at position 0, with action -1 and no icon, title or style.
        items.add(new DrawerItem(MainMenuAdapter.HEAD_ITEM_TYPE, -1, 0, 0, 0));
        item(items, Const.BASHBOARD, R.drawable.ic_drawer_item, R.string.drawer_events, R.style.DrawerItemBold);
        item(items, Const.NEWS, R.drawable.ic_drawer_item, R.string.news, R.style.DrawerItemBold);
        item(items, Const.MY_MEETING, R.drawable.ic_drawer_item, R.string.my_meetings, R.style.DrawerItemBold);
        item(items, Const.FRIENDS, R.drawable.ic_drawer_item, R.string.friends, R.style.DrawerItemBold);
        item(items, Const.COMPANIES, R.drawable.ic_drawer_item, R.string.companies, R.style.DrawerItemBold);
        item(items, Const.MEMBERS_CLUB, R.drawable.ic_drawer_item, R.string.members, R.style.DrawerItemBold);
        item(items, Const.FEED, R.drawable.ic_drawer_item, R.string.feed, R.style.DrawerItemBold);
        item(items, Const.MY_ACTIVITY, R.drawable.ic_drawer_item, R.string.activities, R.style.DrawerItemBold);
        item(items, Const.CHAT, R.drawable.ic_drawer_item, R.string.drawer_chat, R.style.DrawerItemMiddle);
        item(items, Const.QR_CODE_SCAN, R.drawable.ic_drawer_item, R.string.drawer_qr_scan, R.style.DrawerItemMiddle);
        item(items, Const.TAXI, R.drawable.ic_drawer_item, R.string.drawer_taxi, R.style.DrawerItemMiddle);
        item(items, Const.TRANSPORT, R.drawable.ic_drawer_item, R.string.transport, R.style.DrawerItemMiddle);
        item(items, Const.HOTELS, R.drawable.ic_drawer_item, R.string.hotels, R.style.DrawerItemMiddle);
        item(items, Const.GEOLOCATION, R.drawable.ic_drawer_item, R.string.visitors_map, R.style.DrawerItemMiddle);
        item(items, Const.CREATE_NEW_EVENT, R.drawable.ic_drawer_item, R.string.drawer_create_event, R.style.DrawerItemMiddle);
        // Spacer row between the service items and the small-styled items, built like the header
        // apart from its type.
        items.add(new DrawerItem(MainMenuAdapter.SPACE_ITEM_TYPE, -1, 0, 0, 0));
        item(items, Const.SETTING, R.drawable.ic_drawer_item, R.string.menu_setting, R.style.DrawerItemSmall);
        item(items, Const.SHARE, R.drawable.ic_drawer_item, R.string.drawer_share, R.style.DrawerItemSmall);
        item(items, Const.SEND_FEEDBACK, R.drawable.ic_drawer_item, R.string.feedback, R.style.DrawerItemSmall);
        item(items, Const.REPORT, R.drawable.ic_drawer_item, R.string.drawer_report, R.style.DrawerItemSmall);
        item(items, Const.USEFUL, R.drawable.ic_drawer_item, R.string.drawer_useful, R.style.DrawerItemSmall);
        item(items, Const.CLUB_RULES, R.drawable.ic_drawer_item, R.string.club_rules, R.style.DrawerItemSmall);
        item(items, Const.ABOUT_US, R.drawable.ic_drawer_item, R.string.drawer_about, R.style.DrawerItemSmall);
        return items;
    }

    /**
     * Wraps the repeated constructor call and fixes the row type to a menu item.
     */
    private static void item(List<DrawerItem> items, int action, int iconId, int title, int style) {
        items.add(new DrawerItem(MainMenuAdapter.MENU_ITEM_TYPE, action, iconId, title, style));
    }
}
