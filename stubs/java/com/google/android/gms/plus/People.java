// Stand-in for Play services' Google+ People API (not served; Google+ sign-in stand-in): the signed-in person is
// the device's first Google account, known while the client is connected.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {
    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        if (!client.isConnected()) return null;
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return accounts.length == 0 ? null : new Person(accounts[0].name);
    }
}
