package org.brirelia.listeners;

import android.support.v4.app.Fragment;

/**
 * A host activity that swaps the fragments of its content area.
 */
public interface INavigationFragments {

    void replaceFragment(Fragment fragment, boolean addToBackStack);

    void addFragment(Fragment fragment, boolean addToBackStack);

    void removeFragment(Fragment fragment);
}
