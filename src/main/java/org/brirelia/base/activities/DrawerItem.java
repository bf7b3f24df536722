package org.brirelia.base.activities;

/**
 * A row of the drawer: the header (type 0), a menu item (1) or a gap (2). A menu item has its
 * action (Const), icon, title and text style.
 */
public class DrawerItem {
    public int action;
    public int iconId;
    public int title;
    public int style;
    public int type;

    public DrawerItem(int type, int action, int iconId, int title, int style) {
        this.type = type;
        this.action = action;
        this.iconId = iconId;
        this.title = title;
        this.style = style;
    }
}
