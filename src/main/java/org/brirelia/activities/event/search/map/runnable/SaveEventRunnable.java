/*
 * Writes one event and its related rows through ORMLite DAOs taken from a weakly held
 * DatabaseHelper. The map and the table take the event's id as their own id and point back to the
 * event. Any existing check-in people for the event are deleted before the current list is
 * inserted, and the event row itself is written last. If the helper has been collected nothing is
 * written. A SQLException ends the remaining steps and is only logged.
 */
package org.brirelia.activities.event.search.map.runnable;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.CheckInPeopleDbContract;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventCompany;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.activities.event.fragment.entity.Table;
import org.brirelia.activities.event.fragment.entity.TableDay;

/**
 * Saves one event together with its map, table, table days and check-in people.
 */
public class SaveEventRunnable implements Runnable {

	private Event mEvent;

	private WeakReference<DatabaseHelper> mDatabaseHelperWeakReference;

	public SaveEventRunnable(Event event, DatabaseHelper databaseHelper) {
		this.mEvent = event;
		this.mDatabaseHelperWeakReference = new WeakReference<>(databaseHelper);
	}

	@Override
	public void run() {
		try {
			DatabaseHelper databaseHelper = mDatabaseHelperWeakReference.get();
			if (databaseHelper != null) {
				Dao<Event, Long> eventDao = databaseHelper.getDao(Event.class);
				Dao<Map, Long> mapDao = databaseHelper.getDao(Map.class);
				Dao<Table, Long> tableDao = databaseHelper.getDao(Table.class);
				databaseHelper.getDao(EventCompany.class);
				Map map = mEvent.getMap();
				Table table = mEvent.getTables();
				if (table != null) {
					table.setEvent(mEvent);
					// The table reuses the event id, so each event has at most one table row, and
					// createOrUpdate overwrites it.
					table.setId(mEvent.getEventId());
				}
				if (map != null) {
					map.setEvent(mEvent);
					map.setId(mEvent.getEventId());
					mapDao.createOrUpdate(map);
				}
				tableDao.createOrUpdate(table);
				if (table != null) {
					// Adding to this foreign collection inserts each day. Every day is given the
					// table's id as its own id.
					ForeignCollection<TableDay> tableDays = tableDao.getEmptyForeignCollection("days");
					if (table.getDays() != null && table.getDays().size() > 0) {
						for (TableDay day : table.getDays()) {
							day.setTables(table);
							day.setId(table.getId());
							tableDays.add(day);
						}
					}
				}
				// A null list leaves stored people untouched. A non-null list, even an empty one,
				// first removes every person linked to this event, so the rows match the list
				// exactly.
				if (mEvent.getCheckInPeopleList() != null) {
					Dao<CheckInPeopleResponse, Long> peopleDao = databaseHelper.getDao(CheckInPeopleResponse.class);
					DeleteBuilder<CheckInPeopleResponse, Long> old = peopleDao.deleteBuilder();
					old.where().eq(CheckInPeopleDbContract.EVENT, mEvent.getId());
					old.delete();
					for (CheckInPeopleResponse people : mEvent.getCheckInPeopleList()) {
						people.setEvent(mEvent);
						peopleDao.create(people);
					}
				}
				// The event is written after its children.
				eventDao.createOrUpdate(mEvent);
			}
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), e.toString());
		}
	}

}
