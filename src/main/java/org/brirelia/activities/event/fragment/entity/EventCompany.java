package org.brirelia.activities.event.fragment.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an event to a company that takes part in it.
 */
@DatabaseTable(tableName = "event_companies")
public class EventCompany {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(columnName = "event_id")
    private long eventId;
    @DatabaseField(columnName = "company_id")
    private long companyId;

    EventCompany() {
    }
}
