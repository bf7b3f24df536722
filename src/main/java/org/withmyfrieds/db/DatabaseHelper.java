package org.withmyfrieds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventCompany;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.entity.Table;
import org.brirelia.activities.event.fragment.entity.TableDay;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.utils.L;

/**
 * The ORMLite database of the app's cached server data. Callers get it through
 * OpenHelperManager.getHelper(context, DatabaseHelper.class) and their DAOs through getDao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "wmf_orm.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Every ORMLite entity of the app; each gets its table here.
     */
    static final Class<?>[] ENTITIES = {
            Event.class,
            Map.class,
            Table.class,
            TableDay.class,
            EventCompany.class,
            Category.class,
            CheckInPeopleResponse.class,
            ScheduleEvents.class,
            Speaker.class,
            ScheduleEvent.class,
            Poll.class,
            PollAnswer.class,
            Sponsors.class,
            EventLocation.class,
            EventTicket.class,
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> entity : ENTITIES) {
                TableUtils.createTableIfNotExists(connectionSource, entity);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can't create the tables", e);
        }
    }

    /**
     * The tables only cache server data, so a new version starts them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> entity : ENTITIES) {
                TableUtils.dropTable(connectionSource, entity, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can't drop the tables", e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<EventTicket, Long> getEventTicketsDao() throws SQLException {
        return getDao(EventTicket.class);
    }

    public Dao<Event, Long> getEventDao() throws SQLException {
        return getDao(Event.class);
    }

    /**
     * Deletes every row of the entity's table; an error is only logged.
     */
    public void clearTable(Class<?> entity) {
        try {
            TableUtils.clearTable(getConnectionSource(), entity);
        } catch (SQLException e) {
            L.e("clearTable " + entity.getSimpleName() + ": " + e);
        }
    }
}
