package org.withmyfrieds.db;

import java.util.List;

/**
 * A database to open: its file name, its version and the queries that create its tables.
 */
public class DBInfo {

    private final String name;
    private final int version;
    private final List<String> createQueries;

    DBInfo(String name, int version, List<String> createQueries) {
        this.name = name;
        this.version = version;
        this.createQueries = createQueries;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getCreateQueries() {
        return createQueries;
    }
}
