/*
 * Defines the Room database implementation that owns three tables (Sms, mynotificationsms,
 * mynotificationussd) and hands out one DAO object per table. createOpenHelper wires a
 * RoomOpenHelper delegate into the platform SQLite helper, so table creation, dropping, open
 * callbacks and post-migration schema checks all run through that delegate.
 * createInvalidationTracker registers the same three tables so observers are told when they
 * change. The DAO getters share this instance as their lock and cache each DAO in a volatile
 * field, so every caller gets the same object.
 */
package name.galvidex.mpay;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Created on first request by smsDao; volatile so a thread that skips the lock still sees a
  // fully built object.
  private volatile SmsDao _smsDao;

  private volatile MyNotificationSmsDao _myNotificationSmsDao;

  private volatile MyNotificationUssdDao _myNotificationUssdDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 4, and the two hash strings are what RoomOpenHelper
    // compares against room_master_table to tell whether the stored schema matches this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sender` TEXT, `text` TEXT, `timestamp` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mynotificationsms` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `destinataire` TEXT, `contenu` TEXT, `puce` INTEGER NOT NULL, `statut` INTEGER NOT NULL, `numberOfParts` INTEGER NOT NULL, `partNumber` INTEGER NOT NULL, `erreur` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mynotificationussd` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `code` TEXT, `puce` INTEGER NOT NULL, `statut` INTEGER NOT NULL, `response` TEXT)");
        // The master table keeps the identity hash that later opens compare against; INSERT OR
        // REPLACE on a fixed id keeps it to a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '353c878d1edeb0341ad93ec915b55091')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped, not room_master_table, whose row is replaced
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `Sms`");
        _db.execSQL("DROP TABLE IF EXISTS `mynotificationsms`");
        _db.execSQL("DROP TABLE IF EXISTS `mynotificationussd`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the user callbacks run, so both can
        // already use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step, ahead of the schema check in validateMigration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // After a migration, builds the expected shape of each table and compares it with
      // TableInfo.read from the file; the first table that differs throws IllegalStateException
      // with both descriptions. Each Column takes name, type, notNull and primary-key position,
      // where 1 marks the key column and 0 any other column.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSms = new HashMap<String, TableInfo.Column>(5);
        _columnsSms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSms.put("sender", new TableInfo.Column("sender", "TEXT", false, 0));
        _columnsSms.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsSms.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSms.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSms = new TableInfo("Sms", _columnsSms, _foreignKeysSms, _indicesSms);
        final TableInfo _existingSms = TableInfo.read(_db, "Sms");
        // TableInfo equality covers the columns, foreign keys and indices, so an extra column or
        // index left behind by a migration also fails here.
        if (! _infoSms.equals(_existingSms)) {
          throw new IllegalStateException("Migration didn't properly handle Sms(name.galvidex.mpay.Sms).\n"
                  + " Expected:\n" + _infoSms + "\n"
                  + " Found:\n" + _existingSms);
        }
        // Nine columns; the map capacity matches that count.
        final HashMap<String, TableInfo.Column> _columnsMynotificationsms = new HashMap<String, TableInfo.Column>(9);
        _columnsMynotificationsms.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsMynotificationsms.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsMynotificationsms.put("destinataire", new TableInfo.Column("destinataire", "TEXT", false, 0));
        _columnsMynotificationsms.put("contenu", new TableInfo.Column("contenu", "TEXT", false, 0));
        _columnsMynotificationsms.put("puce", new TableInfo.Column("puce", "INTEGER", true, 0));
        _columnsMynotificationsms.put("statut", new TableInfo.Column("statut", "INTEGER", true, 0));
        _columnsMynotificationsms.put("numberOfParts", new TableInfo.Column("numberOfParts", "INTEGER", true, 0));
        _columnsMynotificationsms.put("partNumber", new TableInfo.Column("partNumber", "INTEGER", true, 0));
        _columnsMynotificationsms.put("erreur", new TableInfo.Column("erreur", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMynotificationsms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMynotificationsms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMynotificationsms = new TableInfo("mynotificationsms", _columnsMynotificationsms, _foreignKeysMynotificationsms, _indicesMynotificationsms);
        final TableInfo _existingMynotificationsms = TableInfo.read(_db, "mynotificationsms");
        if (! _infoMynotificationsms.equals(_existingMynotificationsms)) {
          throw new IllegalStateException("Migration didn't properly handle mynotificationsms(name.galvidex.mpay.MyNotificationSms).\n"
                  + " Expected:\n" + _infoMynotificationsms + "\n"
                  + " Found:\n" + _existingMynotificationsms);
        }
        final HashMap<String, TableInfo.Column> _columnsMynotificationussd = new HashMap<String, TableInfo.Column>(6);
        _columnsMynotificationussd.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsMynotificationussd.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsMynotificationussd.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsMynotificationussd.put("puce", new TableInfo.Column("puce", "INTEGER", true, 0));
        _columnsMynotificationussd.put("statut", new TableInfo.Column("statut", "INTEGER", true, 0));
        _columnsMynotificationussd.put("response", new TableInfo.Column("response", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMynotificationussd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMynotificationussd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMynotificationussd = new TableInfo("mynotificationussd", _columnsMynotificationussd, _foreignKeysMynotificationussd, _indicesMynotificationussd);
        final TableInfo _existingMynotificationussd = TableInfo.read(_db, "mynotificationussd");
        if (! _infoMynotificationussd.equals(_existingMynotificationussd)) {
          throw new IllegalStateException("Migration didn't properly handle mynotificationussd(name.galvidex.mpay.MyNotificationUssd).\n"
                  + " Expected:\n" + _infoMynotificationussd + "\n"
                  + " Found:\n" + _existingMynotificationussd);
        }
      }
    }, "353c878d1edeb0341ad93ec915b55091", "3656d8c19594a877a591d465f59ea4bf");
    // The database file name comes from the configuration, and the callback built above drives
    // create, open and migrate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper is used; this method only
    // passes it the settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views; the tracker watches only
    // the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Sms","mynotificationsms","mynotificationussd");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure in any of them rolls back the
      // others.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Sms`");
      _db.execSQL("DELETE FROM `mynotificationsms`");
      _db.execSQL("DELETE FROM `mynotificationussd`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint is run before VACUUM, and VACUUM runs only when no outer transaction is
      // still open, since SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SmsDao smsDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each creating one.
    if (_smsDao != null) {
      return _smsDao;
    } else {
      synchronized(this) {
        if(_smsDao == null) {
          _smsDao = new SmsDao_Impl(this);
        }
        return _smsDao;
      }
    }
  }

  @Override
  public MyNotificationSmsDao myNotificationSmsDao() {
    if (_myNotificationSmsDao != null) {
      return _myNotificationSmsDao;
    } else {
      synchronized(this) {
        if(_myNotificationSmsDao == null) {
          _myNotificationSmsDao = new MyNotificationSmsDao_Impl(this);
        }
        return _myNotificationSmsDao;
      }
    }
  }

  @Override
  public MyNotificationUssdDao myNotificationUssdDao() {
    if (_myNotificationUssdDao != null) {
      return _myNotificationUssdDao;
    } else {
      synchronized(this) {
        if(_myNotificationUssdDao == null) {
          _myNotificationUssdDao = new MyNotificationUssdDao_Impl(this);
        }
        return _myNotificationUssdDao;
      }
    }
  }
}
