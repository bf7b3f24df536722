package org.brirelia.activities.login.api;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

/**
 * Shares a link on the user's Facebook feed through the SDK's feed dialog, opening the Facebook
 * session first when it is not open.
 */
public class FacebookSocial {

    private final Activity mActivity;

    public FacebookSocial(Activity activity) {
        mActivity = activity;
    }

    public void openSession(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null && savedInstanceState != null) {
            Session.setActiveSession(Session.restoreSession(mActivity, null, null, savedInstanceState));
        }
    }

    public void share(String name, String link, String picture, String description, String caption) {
        final Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("link", link);
        params.putString("picture", picture);
        params.putString("description", description);
        params.putString("caption", caption);
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            showFeedDialog(session, params);
        } else {
            Session.openActiveSession(mActivity, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        showFeedDialog(session, params);
                    }
                }
            });
        }
    }

    private void showFeedDialog(Session session, Bundle params) {
        new WebDialog.FeedDialogBuilder(mActivity, session, params).build().show();
    }
}
