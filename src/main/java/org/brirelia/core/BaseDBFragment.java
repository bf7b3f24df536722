package org.brirelia.core;

/**
 * A screen that reads the local database: the event screens' base (content view, initView,
 * getHelper, setText) under the name the filter screen uses.
 */
public abstract class BaseDBFragment extends org.brirelia.activities.event.fragment.BaseFragment {
}
