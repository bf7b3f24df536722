/*
 * Shows a dialog where the user edits two texts, info and interests, prefilled from the stored
 * profile, and reports the result to the target fragment through CheckinDialogListener. A clear
 * button beside each text is shown only while that text is non-empty; the TextWatcher callbacks
 * and the clear clicks keep this in step. The positive button sends the joined text plus both
 * parts, and the negative button sends three nulls.
 */
package org.brirelia.activities.event.checkin.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class CheckinFragmentDialog extends DialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {

    /**
     * Request code passed to setTargetFragment in newInstance.
     */
    public static final int REQUEST_CODE = 1001;

    private EditText mEditText;

    /**
     * Read once in onCreateDialog, so it must be set before the dialog is created to take effect.
     */
    private DialogInterface.OnCancelListener onCancelListener;

    private TextView infoView;
    private TextView interestsView;

    private ImageView clearYourInfoButton;
    private ImageView clearYourInterestButton;

    /**
     * The listener is cast to Fragment here and later read back through getTargetFragment and cast
     * to CheckinDialogListener. It must therefore be a Fragment that implements that interface.
     */
    public static CheckinFragmentDialog newInstance(CheckinDialogListener checkinListener) {
        CheckinFragmentDialog cfd = new CheckinFragmentDialog();
        cfd.setTargetFragment((Fragment) checkinListener, REQUEST_CODE);
        return cfd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View view = layoutInflater.inflate(R.layout.event_checkin_dialog, null);

        clearYourInfoButton = (ImageView) view.findViewById(R.id.clearYourInfoButton);
        clearYourInterestButton = (ImageView) view.findViewById(R.id.clearYourInterestButton);

        clearYourInfoButton.setOnClickListener(this);
        clearYourInterestButton.setOnClickListener(this);

        infoView = (TextView) view.findViewById(R.id.txt_your_info);
        interestsView = (TextView) view.findViewById(R.id.txt_your_interests);

        // The watchers are added before the profile text is set, so setting that text already
        // updates the clear buttons. The button lookups must come before this point because every
        // watcher callback touches both buttons.
        infoView.addTextChangedListener(this);
        interestsView.addTextChangedListener(this);

        setProfileStatusesIfNotEmpty();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view).setTitle("Write your status!")
                .setPositiveButton(getResources().getString(R.string.join),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                checkinOnEvent(view);
                            }
                        }
                )
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((CheckinDialogListener) getTargetFragment()).onFinishEditDialog(null, null, null);
                            }
                        }
                ).setOnCancelListener(onCancelListener).create();

        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of either text, so each clear button follows the current content.
        checkTextViewsIsEmpty();
    }

    private void setProfileStatusesIfNotEmpty() {
        ProfileProxy profileProxy = new ProfileProxy();
        final Profile profile = profileProxy.getProfile();
        if(profile != null) {
            if (!TextUtils.isEmpty(profile.getStatus()))
                infoView.setText(profile.getStatus());
            if (!TextUtils.isEmpty(profile.getHelp()))
                interestsView.setText(profile.getHelp());
        }
        // Needed because when the profile is null or both fields are empty, no text change fires
        // the watcher, and the buttons would keep their layout visibility.
        checkTextViewsIsEmpty();
    }

    private void checkTextViewsIsEmpty () {

        if (TextUtils.isEmpty(infoView.getText().toString()))
            clearYourInfoButton.setVisibility(View.GONE);
        else
            clearYourInfoButton.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(interestsView.getText().toString()))
            clearYourInterestButton.setVisibility(View.GONE);
        else
            clearYourInterestButton.setVisibility(View.VISIBLE);
    }

    private void checkinOnEvent(View view) {
        String info = infoView.getText().toString();
        String interest = interestsView.getText().toString();
        // Joins info and interest with a newline; for example, info "Going" with an empty interest
        // gives "Going\n". The two parts are also passed separately.
        StringBuffer stringBuffer = new StringBuffer(info);
        stringBuffer.append("\n").append(interest);
        ((CheckinDialogListener) getTargetFragment())
                .onFinishEditDialog(stringBuffer.toString(), info, interest);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled. The parent fragment, not the target fragment, receives
        // the text with empty info and interest, then the dialog closes and true marks the action
        // as consumed. Other actions return false so the system handles them.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof CheckinDialogListener) {
                ((CheckinDialogListener) fragment).onFinishEditDialog(mEditText.getText().toString(), "", "");
            }
            dismiss();
            return true;
        }
        return false;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clearYourInfoButton:
                infoView.setText("");
                checkTextViewsIsEmpty();
                break;
            case R.id.clearYourInterestButton:
                interestsView.setText("");
                checkTextViewsIsEmpty();
                break;
        }
    }
}
