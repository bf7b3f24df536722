package org.brirelia.listeners;

import android.support.v4.app.Fragment;

/**
 * An activity that shows screens as fragments in its content container.
 */
public interface INavigationFragments {
    void replaceFragment(Fragment fragment, boolean addToBackStack);

    void addFragment(Fragment fragment, boolean addToBackStack);

    void removeFragment(Fragment fragment);
}
