package org.withmyfrieds.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DBInfoFactory {

    private DBInfoFactory() {
    }

    /**
     * queryIds are string resources holding the table-creation SQL, run in this order.
     */
    public static DBInfo create(Context context, List<Integer> queryIds, int version, String name) {
        List<String> queries = new ArrayList<>();
        for (int id : queryIds) {
            queries.add(context.getString(id));
        }
        return new DBInfo(name, version, queries);
    }
}
