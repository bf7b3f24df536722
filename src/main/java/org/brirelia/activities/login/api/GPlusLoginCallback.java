package org.brirelia.activities.login.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.brirelia.UserPreferences;
import org.brirelia.activities.login.LoginType;

/**
 * Google+ sign-in: connects to Play services and takes the signed-in person's id.
 */
public class GPlusLoginCallback extends LoginCallback<Person> implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final GoogleApiClient client;
    private final Activity activity;

    public GPlusLoginCallback(Activity activity) {
        this.activity = activity;
        client = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(new Scope("profile")).build();
    }

    public void login() {
        client.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Person person = Plus.PeopleApi.getCurrentPerson(client);
        if (person == null) {
            onConnectionFailed(null);
        } else {
            saveLoginPreference(person);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure the user can resolve (consent not granted yet) opens Play services' screen; its
        // result comes back to the host activity and on to onResult.
        if (result != null && result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, LoginType.Const.GPLUS);
                return;
            } catch (IntentSender.SendIntentException e) {
                // the screen could not be opened: reported as an error below
            }
        }
        client.disconnect();
        if (getCallbackInterface() != null) {
            getCallbackInterface().onError();
        }
    }

    /** The result of the consent screen Play services showed for this sign-in. */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            client.connect();
        }
    }

    @Override
    public void saveLoginPreference(Person person) {
        UserPreferences.setGPlusUserId(person.getId());
        client.disconnect();
        if (getCallbackInterface() != null) {
            getCallbackInterface().onComplete(LoginType.GPLUS);
        }
    }
}
