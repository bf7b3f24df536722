/*
 * Gives screens one fragment slot, R.id.container. replaceFragment swaps out what is there,
 * addFragment stacks on top and removeFragment drops one, each committing at once. Every fragment
 * is tagged, and back-stacked when asked, under its class name, so
 * findFragmentByTag(SomeFragment.class.getName()) finds the current instance.
 */
package org.brirelia.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import org.brirelia.R;
import org.brirelia.listeners.INavigationFragments;

/**
 * A screen whose fragments live in R.id.container, tagged with their class names.
 */
public abstract class BaseActivity extends AppCompatActivity implements INavigationFragments {

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Allows committing after the state is saved, but such a change may be lost if the
        // activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
