package org.brirelia.activities.useful;

import org.brirelia.activities.report.ReportActivity;

/**
 * The server's page of useful information (info/useful; a push of type 42 tells of news there).
 */
public class UsefulActivity extends ReportActivity {

    @Override
    protected String page() {
        return "useful";
    }
}
