/*
 * Shows a single-choice list of hotel sort orders with the saved one preselected; a tap saves the
 * new order, asks the hotel list fragment to refresh if it is attached, and closes the dialog.
 */
package org.brirelia.hotels.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.model.SortType;

/**
 * Chooses the order of the hotel list; the choice is kept and the shown list reordered.
 */
public class SortDialog extends DialogFragment {

    /**
     * Plain factory: the given bundle becomes the fragment arguments, so it is kept when the
     * fragment is recreated.
     */
    public static SortDialog newInstance(Bundle args) {
        SortDialog dialog = new SortDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort)
                .setSingleChoiceItems(R.array.hotel_sort_types, UserPreferences.getHotelsSortSearch().ordinal(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row index and maps straight to
                                // SortType.values(); the order is saved before the refresh so the
                                // list fragment reads the new one.
                                UserPreferences.setHotelsSortSearch(SortType.values()[which]);
                                HotelsFragment hotels = (HotelsFragment) getFragmentManager()
                                        .findFragmentByTag(HotelsFragment.class.getName());
                                // The list fragment is looked up by its class-name tag; when it is
                                // not in the manager nothing is refreshed, but the saved choice
                                // still applies later.
                                if (hotels != null) {
                                    hotels.refresh();
                                }
                                dismiss();
                            }
                        })
                .create();
    }
}
