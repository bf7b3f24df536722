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

    public List<DrawerItem> getDrawerItems(Context context) {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(MainMenuAdapter.HEAD_ITEM_TYPE, -1, 0, 0, 0));
        item(items, Const.BASHBOARD, R.drawable.ic_drawer_item, R.string.drawer_events, R.style.DrawerItemBold);
        item(items, Const.NEWS, R.drawable.ic_drawer_item, R.string.news, R.style.DrawerItemBold);
        item(items, Const.MY_MEETING, R.drawable.ic_drawer_item, R.string.my_meetings, R.style.DrawerItemBold);
        item(items, Const.FRIENDS, R.drawable.ic_drawer_item, R.string.friends, R.style.DrawerItemBold);
        item(items, Const.COMPANIES, R.drawable.ic_drawer_item, R.string.companies, R.style.DrawerItemBold);
        item(items, Const.CHAT, R.drawable.ic_drawer_item, R.string.drawer_chat, R.style.DrawerItemMiddle);
        item(items, Const.QR_CODE_SCAN, R.drawable.ic_drawer_item, R.string.drawer_qr_scan, R.style.DrawerItemMiddle);
        item(items, Const.TAXI, R.drawable.ic_drawer_item, R.string.drawer_taxi, R.style.DrawerItemMiddle);
        items.add(new DrawerItem(MainMenuAdapter.SPACE_ITEM_TYPE, -1, 0, 0, 0));
        item(items, Const.SETTING, R.drawable.ic_drawer_item, R.string.menu_setting, R.style.DrawerItemSmall);
        item(items, Const.SHARE, R.drawable.ic_drawer_item, R.string.drawer_share, R.style.DrawerItemSmall);
        item(items, Const.SEND_FEEDBACK, R.drawable.ic_drawer_item, R.string.feedback, R.style.DrawerItemSmall);
        item(items, Const.ABOUT_US, R.drawable.ic_drawer_item, R.string.drawer_about, R.style.DrawerItemSmall);
        return items;
    }

    private static void item(List<DrawerItem> items, int action, int iconId, int title, int style) {
        items.add(new DrawerItem(MainMenuAdapter.MENU_ITEM_TYPE, action, iconId, title, style));
    }
}
