/*
 * Builds an alert dialog whose rows are the phone numbers from the arguments and whose title
 * includes the city name. Choosing a row passes that number to the dialer, and Cancel just closes
 * the dialog.
 */
package org.brirelia.taxi.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import org.brirelia.R;

/**
 * Lists a taxi service's phone numbers ("TAXI NUMBER KEY") in its city ("MA CITY KEY"); a tap
 * opens the dialer with that number.
 */
public class CallTaxiDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = CallTaxiDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must set both arguments: the list supplies the rows, and the city name fills
        // the title's format argument.
        final ArrayList<String> numbers = getArguments().getStringArrayList("TAXI NUMBER KEY");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.taxi_call_title, getArguments().getString("MA CITY KEY")))
                .setItems(numbers.toArray(new String[numbers.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(which))));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
