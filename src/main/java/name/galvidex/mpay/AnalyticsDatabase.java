/*
 * Room database holding the Analytics table at schema version 1, reached through analyticsDao,
 * with no schema export.
 */
package name.galvidex.mpay;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Analytics.class}, version = 1, exportSchema = false)
public abstract class AnalyticsDatabase extends RoomDatabase {
    public abstract AnalyticsDao analyticsDao();
}
