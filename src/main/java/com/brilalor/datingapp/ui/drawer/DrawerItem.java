/*
 * Serializable holder for one drawer entry's icon, title, tabs, badge flag, and the position and
 * visibility the list adapter uses.
 */
package com.brilalor.datingapp.ui.drawer;

import com.brilalor.datingapp.model.app.FragmentTab;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawerItem implements Serializable {

    public final ArrayList<FragmentTab> tabs = new ArrayList<>(2);
    public int icon;
    public String tag;
    public int title;
    public boolean showBadge;

    /**
     * Index in the full item list, which the adapter uses as the row id, the badge cache slot and
     * the display order.
     */
    public int itemPosition;
    public boolean visible = true;

}
