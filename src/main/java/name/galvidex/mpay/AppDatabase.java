package name.galvidex.mpay;

import androidx.room.RoomDatabase;

/**
 * The gateway's database, schema version 4. Its implementation, AppDatabase_Impl, is kept code, so
 * this class carries no @Database annotation; Room.databaseBuilder finds the _Impl by name.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static final String DB_NAME = "mpay.db";

    public abstract SmsDao smsDao();

    public abstract MyNotificationSmsDao myNotificationSmsDao();

    public abstract MyNotificationUssdDao myNotificationUssdDao();
}
