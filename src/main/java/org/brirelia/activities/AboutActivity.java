package org.brirelia.activities;

import org.brirelia.activities.report.ReportActivity;

/**
 * About the app: the server's page info/about.
 */
public class AboutActivity extends ReportActivity {

    @Override
    protected String page() {
        return "about";
    }
}
