package org.brirelia.core;

import android.os.Bundle;

/**
 * What a host activity does for its fragments: act on a fragment's request (an id with its data)
 * and show or hide its loading indicator.
 */
public interface OnFragmentInteractionListener {

    void onFragmentInteraction(int id, Bundle data);

    void showLoading(boolean isShown);
}
