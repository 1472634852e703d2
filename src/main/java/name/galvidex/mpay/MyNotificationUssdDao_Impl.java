/*
 * Works as the SQLite side of MyNotificationUssdDao over the RoomDatabase passed to the
 * constructor. The constructor prepares three reusable statements (insert, update, delete), and
 * the write methods run them inside a transaction that is committed only when every row succeeds.
 * The read methods build a RoomSQLiteQuery, bind their arguments, read the result from a Cursor
 * column by column into new MyNotificationUssd objects, and always close the cursor and release
 * the query in a finally block.
 */
package name.galvidex.mpay;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyNotificationUssdDao_Impl implements MyNotificationUssdDao {
  // Every statement and transaction in this class runs against this one database.
  private final RoomDatabase __db;

  // Holds the INSERT OR IGNORE statement and binds one entity's six fields to it, in column order.
  private final EntityInsertionAdapter<MyNotificationUssd> __insertionAdapterOfMyNotificationUssd;

  // Holds the UPDATE OR REPLACE statement, matched on localId.
  private final EntityDeletionOrUpdateAdapter<MyNotificationUssd> __updateAdapterOfMyNotificationUssd;

  // A single compiled DELETE, reused across calls; acquire and release bracket each use.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public MyNotificationUssdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyNotificationUssd = new EntityInsertionAdapter<MyNotificationUssd>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, which makes SQLite choose a new key; any
        // other value is kept as given.
        return "INSERT OR IGNORE INTO `mynotificationussd`(`localId`,`id`,`code`,`puce`,`statut`,`response`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyNotificationUssd value) {
        // Placeholders are numbered from 1, following the column list: localId, id, code, puce,
        // statut, response.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getId());
        // Null strings must go through bindNull, because bindString rejects null.
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        stmt.bindLong(4, value.getPuce());
        stmt.bindLong(5, value.getStatut());
        if (value.getResponse() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResponse());
        }
      }
    };
    this.__updateAdapterOfMyNotificationUssd = new EntityDeletionOrUpdateAdapter<MyNotificationUssd>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the entity's current localId, so an object whose localId matches
        // no row changes nothing; OR REPLACE lets a row whose new values clash with another row's
        // key overwrite that row.
        return "UPDATE OR REPLACE `mynotificationussd` SET `localId` = ?,`id` = ?,`code` = ?,`puce` = ?,`statut` = ?,`response` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyNotificationUssd value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getId());
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        stmt.bindLong(4, value.getPuce());
        stmt.bindLong(5, value.getStatut());
        if (value.getResponse() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResponse());
        }
        // Binds localId a second time for the WHERE placeholder, the seventh in the statement.
        stmt.bindLong(7, value.getLocalId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same text as the @Query on the interface, with :localId turned into a positional
        // placeholder.
        final String _query = "Delete from mynotificationussd where localId=?";
        return _query;
      }
    };
  }

  @Override
  public long[] insertAll(final MyNotificationUssd... myNotificationUssd) {
    // Throws when called from inside a suspending transaction, where this blocking call must not
    // run.
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole array: if one row throws, endTransaction without
    // setTransactionSuccessful rolls back the rows already written.
    __db.beginTransaction();
    try {
      // Returns one entry per argument, in argument order: the new row id, or -1 for a row that
      // was ignored.
      final long[] _result = __insertionAdapterOfMyNotificationUssd.insertAndReturnIdsArray(myNotificationUssd);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final MyNotificationUssd... myNotificationUssd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows that match nothing are skipped without error.
      __updateAdapterOfMyNotificationUssd.handleMultiple(myNotificationUssd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long localId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement and binds the key before the transaction opens; release in the
    // finally block hands it back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<MyNotificationUssd> getByStatuts(final int[] statuts) {
    // The IN list needs one placeholder per value, so the SQL text is built per call: for statuts
    // {1, 4} it becomes "... statut in (?,?)" with two arguments, bound in order as 1 then 4.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Select * from mynotificationussd where statut in (");
    final int _inputSize = statuts.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // Borrows a query object from a pool sized for _argCount arguments; release in the finally
    // block returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : statuts) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each lookup throws when the column is missing from the result, so schema drift fails at
      // once instead of giving wrong values.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      // Sized to the row count, so the list never grows while rows are added.
      final List<MyNotificationUssd> _result = new ArrayList<MyNotificationUssd>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyNotificationUssd _item_1;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCode;
        // Checked first so a NULL column becomes a Java null and not an empty or default value.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        // Arguments follow the constructor's order, not the column order.
        _item_1 = new MyNotificationUssd(_tmpLocalId,_tmpId,_tmpCode,_tmpPuce,_tmpStatut,_tmpResponse);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MyNotificationUssd getByIdAndStatut(final long id, final int statut) {
    final String _sql = "Select * from mynotificationussd where id = ? and statut = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, statut);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final MyNotificationUssd _result;
      // Only the first row is read; others that match are ignored, and an empty result gives null.
      if(_cursor.moveToFirst()) {
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        _result = new MyNotificationUssd(_tmpLocalId,_tmpId,_tmpCode,_tmpPuce,_tmpStatut,_tmpResponse);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
