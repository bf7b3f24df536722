/*
 * Runs one runtime permission request for whichever component added it. onCreate asks for the
 * permission named in its arguments. onRequestPermissionsResult turns the first grant result into
 * permissionGranted or permissionDenied on the listener that getListener finds, and the fragment
 * then removes itself. The argument bundle must carry "PERMISSION NAME" before the fragment is
 * added.
 */
package org.brirelia;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Invisible fragment that asks for the permission named under "PERMISSION NAME" and tells the
 * answer to its target fragment, else its parent fragment, else its activity, then removes itself.
 */
public class PermissionRequestFragment extends Fragment {

    public static final String FRAGMENT_TAG = PermissionRequestFragment.class.getSimpleName();
    private static final int REQUEST_CODE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on a fresh start. After recreation, the request already in flight delivers its
        // result to the restored fragment, so asking again would show the dialog twice.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{getArguments().getString("PERMISSION NAME")}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        OnRequestPermissionsListener listener = getListener();
        if (listener != null) {
            // An interrupted request gives empty arrays, which counts as denied. Only the first
            // result is checked because only one permission is asked for.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.permissionGranted();
            } else {
                listener.permissionDenied();
            }
        }
        if (isAdded()) {
            // The result can arrive after the host has saved its state, where a plain commit would
            // throw.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * The first match wins: target fragment, then parent, then activity. With no match the answer
     * is dropped, but the fragment still removes itself.
     */
    private OnRequestPermissionsListener getListener() {
        if (getTargetFragment() instanceof OnRequestPermissionsListener) {
            return (OnRequestPermissionsListener) getTargetFragment();
        }
        if (getParentFragment() instanceof OnRequestPermissionsListener) {
            return (OnRequestPermissionsListener) getParentFragment();
        }
        if (getActivity() instanceof OnRequestPermissionsListener) {
            return (OnRequestPermissionsListener) getActivity();
        }
        return null;
    }

    public interface OnRequestPermissionsListener {
        void permissionGranted();

        void permissionDenied();
    }
}
