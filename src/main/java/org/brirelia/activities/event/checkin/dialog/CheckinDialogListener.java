package org.brirelia.activities.event.checkin.dialog;

/**
 * Gets what the user typed in the check-in dialog; all null when the dialog was cancelled.
 */
public interface CheckinDialogListener {
    void onFinishEditDialog(String message, String about, String interests);
}
