package org.brirelia.activities.report;

import org.brirelia.activities.AboutActivity;

/**
 * The server's report page (a push of type 41 tells of a new one).
 */
public class ReportActivity extends AboutActivity {

    @Override
    protected String page() {
        return "report";
    }
}
