package org.withmyfrieds.db;

import java.util.Arrays;
import java.util.List;

import org.brirelia.R;

/**
 * The tables of wmf.db: string resources with their creation SQL.
 */
public class WMFDB {

    private WMFDB() {
    }

    public static List<Integer> getQueryIdlist() {
        return Arrays.asList(R.string.create_meeting_table);
    }
}
