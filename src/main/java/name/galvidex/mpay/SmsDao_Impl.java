/*
 * Works as the SQLite side of SmsDao over the RoomDatabase passed to the constructor. It prepares
 * an insert statement and an update statement, runs each batch inside one transaction that commits
 * only when every row succeeds, and turns the rows returned by getAllByStatus into new Sms objects
 * through a cursor that is closed in a finally block.
 */
package name.galvidex.mpay;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SmsDao_Impl implements SmsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Sms> __insertionAdapterOfSms;

  private final EntityDeletionOrUpdateAdapter<Sms> __updateAdapterOfSms;

  public SmsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSms = new EntityInsertionAdapter<Sms>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a zero id as NULL so SQLite assigns a new key; for example, an Sms
        // built with id 0 gets the next free id, while one built with 42 keeps 42 or is ignored
        // when 42 exists.
        return "INSERT OR IGNORE INTO `Sms`(`id`,`sender`,`text`,`timestamp`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sms value) {
        // Positions follow the column list: id, sender, text, timestamp, status.
        stmt.bindLong(1, value.getId());
        // bindString rejects null, so absent text is written as SQL NULL.
        if (value.getSender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSender());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getStatus());
      }
    };
    this.__updateAdapterOfSms = new EntityDeletionOrUpdateAdapter<Sms>(__db) {
      @Override
      public String createQuery() {
        // The row is found by the object's current id; if no row has it, nothing changes. OR
        // REPLACE lets a conflicting row be overwritten.
        return "UPDATE OR REPLACE `Sms` SET `id` = ?,`sender` = ?,`text` = ?,`timestamp` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sms value) {
        stmt.bindLong(1, value.getId());
        if (value.getSender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSender());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getStatus());
        // The sixth placeholder is the WHERE id, so the id is bound twice.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public long[] insertAll(final Sms... sms) {
    __db.assertNotSuspendingTransaction();
    // A failure on any row ends the transaction without success, which rolls back the whole batch.
    __db.beginTransaction();
    try {
      // Ids come back in argument order, -1 for ignored rows.
      final long[] _result = __insertionAdapterOfSms.insertAndReturnIdsArray(sms);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final Sms... sms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows are updated one by one inside the open transaction.
      __updateAdapterOfSms.handleMultiple(sms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Sms> getAllByStatus(final int status) {
    final String _sql = "Select * from Sms where status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is the only argument, bound as a long at position 1.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Throws when a column is missing from the result instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Returns an empty list, never null, when nothing matches.
      final List<Sms> _result = new ArrayList<Sms>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sms _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpSender;
        // NULL columns are kept as Java null rather than read as empty strings.
        if (_cursor.isNull(_cursorIndexOfSender)) {
          _tmpSender = null;
        } else {
          _tmpSender = _cursor.getString(_cursorIndexOfSender);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // Rows come in whatever order SQLite returns, since the query has no ORDER BY.
        _item = new Sms(_tmpId,_tmpSender,_tmpText,_tmpTimestamp,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
