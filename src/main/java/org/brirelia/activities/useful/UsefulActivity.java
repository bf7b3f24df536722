package org.brirelia.activities.useful;

import org.brirelia.activities.AboutActivity;

/**
 * The server's page of useful information (a push of type 42 tells of news there).
 */
public class UsefulActivity extends AboutActivity {

    @Override
    protected String page() {
        return "useful";
    }
}
