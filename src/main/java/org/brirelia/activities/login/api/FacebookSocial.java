package org.brirelia.activities.login.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Collections;

import org.brirelia.R;

/**
 * Shares a link on the user's Facebook feed through the SDK's feed dialog, opening the Facebook
 * session first when it is not open: as the sign-in does, a session of this app opened with the
 * token of the Facebook sign-in page, whose result the host hands to onActivityResult.
 */
public class FacebookSocial {

    public static final int REQUEST_SIGN_IN = 11;

    private final Activity mActivity;
    private Bundle pendingParams;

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
            pendingParams = params;
            newSession(mActivity);
            mActivity.startActivityForResult(new Intent(mActivity, FacebookLoginActivity.class), REQUEST_SIGN_IN);
        }
    }

    /**
     * The sign-in page's result: the session opens with its token, then the feed dialog of the
     * share that waited for it shows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN || resultCode != Activity.RESULT_OK || pendingParams == null) {
            return;
        }
        final Bundle params = pendingParams;
        pendingParams = null;
        openSession(data, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    showFeedDialog(session, params);
                }
            }
        });
    }

    /** Makes a new session of this app the active one, before the sign-in page opens. */
    public static void newSession(Context context) {
        Session.setActiveSession(new Session.Builder(context).setApplicationId(context.getString(R.string.facebook_app_id)).build());
    }

    /** Opens the active session with the access token the sign-in page returned. */
    public static void openSession(Intent data, Session.StatusCallback callback) {
        AccessToken token = AccessToken.createFromExistingAccessToken(data.getStringExtra("access_token"), null, null,
                AccessTokenSource.WEB_VIEW, Collections.singletonList("email"));
        Session.getActiveSession().open(token, callback);
    }

    private void showFeedDialog(Session session, Bundle params) {
        new WebDialog.FeedDialogBuilder(mActivity, session, params).build().show();
    }
}
