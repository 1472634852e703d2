/*
 * Implements the MyNotificationSms data access interface on a Room database by running SQL against
 * the mynotificationsms table. Writes (insertAll, updateAll, delete) each run inside their own
 * transaction that commits only if the statement finishes without throwing. Reads bind their
 * arguments into a pooled RoomSQLiteQuery, open a cursor, copy each row column by column into a
 * new MyNotificationSms, and close the cursor and release the query in a finally block. The count
 * methods read a single number from the first column of the first row. The only state held across
 * calls is the database and three prepared-statement holders built once in the constructor.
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

/**
 * Every method blocks the calling thread until the database work is done. Each one also calls
 * assertNotSuspendingTransaction before it touches the database, so a call made from the wrong
 * transaction context fails at once instead of running there.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyNotificationSmsDao_Impl implements MyNotificationSmsDao {
  // Database shared by every method here; it supplies the transactions, and all statements and
  // queries are compiled and run against it.
  private final RoomDatabase __db;

  // Builds and binds the insert statement used by insertAll; it is created once and reused for
  // every call.
  private final EntityInsertionAdapter<MyNotificationSms> __insertionAdapterOfMyNotificationSms;

  // Builds and binds the update statement used by updateAll, with the row chosen by localId.
  private final EntityDeletionOrUpdateAdapter<MyNotificationSms> __updateAdapterOfMyNotificationSms;

  // Holds one compiled delete statement that delete borrows with acquire and must hand back with
  // release after each use.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only stores the database and creates the three adapter objects. No SQL is compiled here; each
  // statement text is requested through createQuery when the statement is first needed.
  public MyNotificationSmsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyNotificationSms = new EntityInsertionAdapter<MyNotificationSms>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a row that breaks a table constraint get skipped silently instead of
        // failing the whole batch. nullif(?, 0) turns a bound localId of 0 into NULL, so the value
        // 0 is never written literally into that column. The nine placeholders follow the column
        // list in order, and bind must fill them in that same order.
        return "INSERT OR IGNORE INTO `mynotificationsms`(`localId`,`id`,`destinataire`,`contenu`,`puce`,`statut`,`numberOfParts`,`partNumber`,`erreur`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyNotificationSms value) {
        // Placeholder indexes start at 1. Numeric fields are bound as long with no null check,
        // while the three String fields below are checked for null and bound with bindNull when
        // they are.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getId());
        // A null destinataire is stored as SQL NULL. The read methods turn NULL back into null, so
        // a null value survives a round trip.
        if (value.getDestinataire() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDestinataire());
        }
        if (value.getContenu() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContenu());
        }
        // puce, statut, numberOfParts and partNumber are primitive ints on the object. They are
        // widened to long here and read back with getInt, so any int value survives a round trip.
        stmt.bindLong(5, value.getPuce());
        stmt.bindLong(6, value.getStatut());
        stmt.bindLong(7, value.getNumberOfParts());
        stmt.bindLong(8, value.getPartNumber());
        if (value.getErreur() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getErreur());
        }
      }
    };
    this.__updateAdapterOfMyNotificationSms = new EntityDeletionOrUpdateAdapter<MyNotificationSms>(__db) {
      @Override
      public String createQuery() {
        // All nine columns are rewritten from the object, and the WHERE clause finds the row by
        // its localId. An object whose localId matches no row changes nothing and raises no error.
        // OR REPLACE means that if the new values clash with a uniqueness constraint, the clashing
        // rows are removed so the update can proceed.
        return "UPDATE OR REPLACE `mynotificationsms` SET `localId` = ?,`id` = ?,`destinataire` = ?,`contenu` = ?,`puce` = ?,`statut` = ?,`numberOfParts` = ?,`partNumber` = ?,`erreur` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyNotificationSms value) {
        // Indexes 1 to 9 fill the SET list in the same order as the insert binding.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getId());
        if (value.getDestinataire() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDestinataire());
        }
        if (value.getContenu() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContenu());
        }
        stmt.bindLong(5, value.getPuce());
        stmt.bindLong(6, value.getStatut());
        stmt.bindLong(7, value.getNumberOfParts());
        stmt.bindLong(8, value.getPartNumber());
        if (value.getErreur() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getErreur());
        }
        // Index 10 fills the WHERE clause. It uses the same localId as index 1, so the key column
        // is written back with its own value and the row keeps its key.
        stmt.bindLong(10, value.getLocalId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the row whose localId matches; a localId that is not present deletes nothing.
        final String _query = "Delete from mynotificationsms where localId=?";
        return _query;
      }
    };
  }

  // Inserts each argument in its own row and returns one row id per argument, in argument order.
  // For example, passing three objects where the second breaks a constraint gives an array like
  // {a, -1, b}: the -1 marks the row skipped by OR IGNORE. Passing no arguments returns an empty
  // array.
  @Override
  public long[] insertAll(final MyNotificationSms... myNotificationSms) {
    // The check is made before the transaction begins, so a misplaced call never opens a
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are inserted inside one transaction. If any insert throws, none of the batch is
      // kept.
      final long[] _result = __insertionAdapterOfMyNotificationSms.insertAndReturnIdsArray(myNotificationSms);
      // Marking the transaction successful before endTransaction is what makes the inserts commit;
      // if the method leaves without reaching this line, endTransaction rolls them back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always runs, even after an exception, so the transaction begun above is always closed.
      __db.endTransaction();
    }
  }

  // Updates each argument's row by localId inside one transaction. The call returns nothing, so a
  // caller cannot tell from it whether an object matched no row.
  @Override
  public void updateAll(final MyNotificationSms... myNotificationSms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once per object, in argument order. A later
      // object with the same localId as an earlier one overwrites what the earlier one wrote.
      __updateAdapterOfMyNotificationSms.handleMultiple(myNotificationSms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose localId equals the argument. The effect is all or nothing, and it gives
  // no sign whether a row existed.
  @Override
  public void delete(final long localId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement, so it must be released in the finally
    // block below. Otherwise the statement stays locked to this call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The argument is bound before the transaction begins; binding only fills the placeholder and
    // does not touch the table.
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, so it is back in the
      // shared slot no matter how the delete ended.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Returns every row in the table as a new list, in the order SQLite produces them, since the
  // query has no ORDER BY. An empty table gives an empty list, never null.
  @Override
  public List<MyNotificationSms> getAll() {
    final String _sql = "Select * from mynotificationsms";
    // The second argument is the number of placeholders; this query has none. The query object
    // comes from a pool and is given back with release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument means no cancellation signal is passed, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, not position, so a change in the table's column order does not
      // break the mapping. A missing column throws before any row is read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDestinataire = CursorUtil.getColumnIndexOrThrow(_cursor, "destinataire");
      final int _cursorIndexOfContenu = CursorUtil.getColumnIndexOrThrow(_cursor, "contenu");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNumberOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfParts");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfErreur = CursorUtil.getColumnIndexOrThrow(_cursor, "erreur");
      // The row count is used as the starting capacity so the list does not have to grow while
      // rows are added.
      final List<MyNotificationSms> _result = new ArrayList<MyNotificationSms>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyNotificationSms _item;
        final long _tmpLocalId;
        // localId and id are read without a NULL check, so a NULL in either column comes back as
        // 0.
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDestinataire;
        // Only the three String columns are checked for NULL first; the other columns are read as
        // plain numbers.
        if (_cursor.isNull(_cursorIndexOfDestinataire)) {
          _tmpDestinataire = null;
        } else {
          _tmpDestinataire = _cursor.getString(_cursorIndexOfDestinataire);
        }
        final String _tmpContenu;
        if (_cursor.isNull(_cursorIndexOfContenu)) {
          _tmpContenu = null;
        } else {
          _tmpContenu = _cursor.getString(_cursorIndexOfContenu);
        }
        final int _tmpPuce;
        // A NULL in these int columns would also come back as 0, so 0 and a missing value cannot
        // be told apart after reading.
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final int _tmpNumberOfParts;
        _tmpNumberOfParts = _cursor.getInt(_cursorIndexOfNumberOfParts);
        final int _tmpPartNumber;
        _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
        final String _tmpErreur;
        if (_cursor.isNull(_cursorIndexOfErreur)) {
          _tmpErreur = null;
        } else {
          _tmpErreur = _cursor.getString(_cursorIndexOfErreur);
        }
        // The constructor takes the nine values in the same order as the table's columns.
        _item = new MyNotificationSms(_tmpLocalId,_tmpId,_tmpDestinataire,_tmpContenu,_tmpPuce,_tmpStatut,_tmpNumberOfParts,_tmpPartNumber,_tmpErreur);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even if building an
      // object throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose id is one of the given values; the result does not follow the order of
  // the array. Several rows that share one id are all returned. A repeated value in the array does
  // not repeat rows, because IN matches each row at most once. A null array throws when its length
  // is read.
  @Override
  public List<MyNotificationSms> getByIds(final long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Select * from mynotificationsms where id in (");
    final int _inputSize = ids.length;
    // Writes one comma-separated placeholder per id. For ids {7, 9, 12} the SQL becomes "Select *
    // from mynotificationsms where id in (?,?,?)". An empty array leaves no placeholders inside
    // the parentheses.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The number of arguments equals the array length, because the id list is the query's only
    // input.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the array values to placeholders 1, 2 and 3 in order for the example above. The
    // variable must advance after each bind, or every value would overwrite the same slot.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // The check comes after the SQL is built and bound but before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDestinataire = CursorUtil.getColumnIndexOrThrow(_cursor, "destinataire");
      final int _cursorIndexOfContenu = CursorUtil.getColumnIndexOrThrow(_cursor, "contenu");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNumberOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfParts");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfErreur = CursorUtil.getColumnIndexOrThrow(_cursor, "erreur");
      // From here on the mapping is the same as in getAll; only the rows selected differ.
      final List<MyNotificationSms> _result = new ArrayList<MyNotificationSms>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyNotificationSms _item_1;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDestinataire;
        if (_cursor.isNull(_cursorIndexOfDestinataire)) {
          _tmpDestinataire = null;
        } else {
          _tmpDestinataire = _cursor.getString(_cursorIndexOfDestinataire);
        }
        final String _tmpContenu;
        if (_cursor.isNull(_cursorIndexOfContenu)) {
          _tmpContenu = null;
        } else {
          _tmpContenu = _cursor.getString(_cursorIndexOfContenu);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final int _tmpNumberOfParts;
        _tmpNumberOfParts = _cursor.getInt(_cursorIndexOfNumberOfParts);
        final int _tmpPartNumber;
        _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
        final String _tmpErreur;
        if (_cursor.isNull(_cursorIndexOfErreur)) {
          _tmpErreur = null;
        } else {
          _tmpErreur = _cursor.getString(_cursorIndexOfErreur);
        }
        _item_1 = new MyNotificationSms(_tmpLocalId,_tmpId,_tmpDestinataire,_tmpContenu,_tmpPuce,_tmpStatut,_tmpNumberOfParts,_tmpPartNumber,_tmpErreur);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up rows by id, not by localId. Only the first row the cursor returns is used, and
  // without an ORDER BY, which row comes first is not fixed when several share the id.
  @Override
  public MyNotificationSms getById(final long id) {
    final String _sql = "Select * from mynotificationsms where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDestinataire = CursorUtil.getColumnIndexOrThrow(_cursor, "destinataire");
      final int _cursorIndexOfContenu = CursorUtil.getColumnIndexOrThrow(_cursor, "contenu");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNumberOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfParts");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfErreur = CursorUtil.getColumnIndexOrThrow(_cursor, "erreur");
      final MyNotificationSms _result;
      // moveToFirst returns false on an empty result. That is the only way this method returns
      // null instead of throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDestinataire;
        if (_cursor.isNull(_cursorIndexOfDestinataire)) {
          _tmpDestinataire = null;
        } else {
          _tmpDestinataire = _cursor.getString(_cursorIndexOfDestinataire);
        }
        final String _tmpContenu;
        if (_cursor.isNull(_cursorIndexOfContenu)) {
          _tmpContenu = null;
        } else {
          _tmpContenu = _cursor.getString(_cursorIndexOfContenu);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final int _tmpNumberOfParts;
        _tmpNumberOfParts = _cursor.getInt(_cursorIndexOfNumberOfParts);
        final int _tmpPartNumber;
        _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
        final String _tmpErreur;
        if (_cursor.isNull(_cursorIndexOfErreur)) {
          _tmpErreur = null;
        } else {
          _tmpErreur = _cursor.getString(_cursorIndexOfErreur);
        }
        _result = new MyNotificationSms(_tmpLocalId,_tmpId,_tmpDestinataire,_tmpContenu,_tmpPuce,_tmpStatut,_tmpNumberOfParts,_tmpPartNumber,_tmpErreur);
      } else {
        // A missing id is reported as null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row matching both id and statut, or null. A row with the right id but a
  // different statut is treated the same as no row at all.
  @Override
  public MyNotificationSms getByIdAndStatut(final long id, final int statut) {
    final String _sql = "Select * from mynotificationsms where id = ? and statut = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // The index is set to 2 by hand, matching the second placeholder, which is the statut
    // condition.
    _statement.bindLong(_argIndex, statut);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDestinataire = CursorUtil.getColumnIndexOrThrow(_cursor, "destinataire");
      final int _cursorIndexOfContenu = CursorUtil.getColumnIndexOrThrow(_cursor, "contenu");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNumberOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfParts");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfErreur = CursorUtil.getColumnIndexOrThrow(_cursor, "erreur");
      final MyNotificationSms _result;
      if(_cursor.moveToFirst()) {
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDestinataire;
        if (_cursor.isNull(_cursorIndexOfDestinataire)) {
          _tmpDestinataire = null;
        } else {
          _tmpDestinataire = _cursor.getString(_cursorIndexOfDestinataire);
        }
        final String _tmpContenu;
        if (_cursor.isNull(_cursorIndexOfContenu)) {
          _tmpContenu = null;
        } else {
          _tmpContenu = _cursor.getString(_cursorIndexOfContenu);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final int _tmpNumberOfParts;
        _tmpNumberOfParts = _cursor.getInt(_cursorIndexOfNumberOfParts);
        final int _tmpPartNumber;
        _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
        final String _tmpErreur;
        if (_cursor.isNull(_cursorIndexOfErreur)) {
          _tmpErreur = null;
        } else {
          _tmpErreur = _cursor.getString(_cursorIndexOfErreur);
        }
        _result = new MyNotificationSms(_tmpLocalId,_tmpId,_tmpDestinataire,_tmpContenu,_tmpPuce,_tmpStatut,_tmpNumberOfParts,_tmpPartNumber,_tmpErreur);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a row by localId, the same column that updateAll and delete use to pick their row.
  // Returns null when no row has that localId.
  @Override
  public MyNotificationSms getByLocalId(final long localId) {
    final String _sql = "Select * from mynotificationsms where localId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDestinataire = CursorUtil.getColumnIndexOrThrow(_cursor, "destinataire");
      final int _cursorIndexOfContenu = CursorUtil.getColumnIndexOrThrow(_cursor, "contenu");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNumberOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfParts");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfErreur = CursorUtil.getColumnIndexOrThrow(_cursor, "erreur");
      final MyNotificationSms _result;
      if(_cursor.moveToFirst()) {
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDestinataire;
        if (_cursor.isNull(_cursorIndexOfDestinataire)) {
          _tmpDestinataire = null;
        } else {
          _tmpDestinataire = _cursor.getString(_cursorIndexOfDestinataire);
        }
        final String _tmpContenu;
        if (_cursor.isNull(_cursorIndexOfContenu)) {
          _tmpContenu = null;
        } else {
          _tmpContenu = _cursor.getString(_cursorIndexOfContenu);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final int _tmpNumberOfParts;
        _tmpNumberOfParts = _cursor.getInt(_cursorIndexOfNumberOfParts);
        final int _tmpPartNumber;
        _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
        final String _tmpErreur;
        if (_cursor.isNull(_cursorIndexOfErreur)) {
          _tmpErreur = null;
        } else {
          _tmpErreur = _cursor.getString(_cursorIndexOfErreur);
        }
        _result = new MyNotificationSms(_tmpLocalId,_tmpId,_tmpDestinataire,_tmpContenu,_tmpPuce,_tmpStatut,_tmpNumberOfParts,_tmpPartNumber,_tmpErreur);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all rows. count(*) always yields exactly one row, so the 0L fallback only applies if
  // the cursor somehow comes back empty.
  @Override
  public long getCount() {
    final String _sql = "Select count(*) from mynotificationsms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // The value is 0 both for an empty table and for the empty-cursor case, and the two cannot
        // be told apart.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose statut equals 4; the value is written directly into the SQL, so there is
  // nothing to bind.
  @Override
  public long getNotifiedCount() {
    final String _sql = "Select count(*) from mynotificationsms where statut=4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose statut equals 5, in the same way as getNotifiedCount.
  @Override
  public long getSentCount() {
    final String _sql = "Select count(*) from mynotificationsms where statut=5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose statut equals 6, in the same way as the two counts above.
  @Override
  public long getDeliveredCount() {
    final String _sql = "Select count(*) from mynotificationsms where statut=6";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose statut is 1, 4, 5 or 6 as a new list, in no set order. The list is
  // empty, never null, when no row matches.
  @Override
  public List<MyNotificationSms> getAllNotificationStatusUpdates() {
    // The order of values inside IN does not change which rows match. Any other statut value, such
    // as 2, 3 or 0, leaves the row out of the result.
    final String _sql = "Select * from mynotificationsms where statut in (4, 5, 6, 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDestinataire = CursorUtil.getColumnIndexOrThrow(_cursor, "destinataire");
      final int _cursorIndexOfContenu = CursorUtil.getColumnIndexOrThrow(_cursor, "contenu");
      final int _cursorIndexOfPuce = CursorUtil.getColumnIndexOrThrow(_cursor, "puce");
      final int _cursorIndexOfStatut = CursorUtil.getColumnIndexOrThrow(_cursor, "statut");
      final int _cursorIndexOfNumberOfParts = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfParts");
      final int _cursorIndexOfPartNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partNumber");
      final int _cursorIndexOfErreur = CursorUtil.getColumnIndexOrThrow(_cursor, "erreur");
      final List<MyNotificationSms> _result = new ArrayList<MyNotificationSms>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MyNotificationSms _item;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDestinataire;
        if (_cursor.isNull(_cursorIndexOfDestinataire)) {
          _tmpDestinataire = null;
        } else {
          _tmpDestinataire = _cursor.getString(_cursorIndexOfDestinataire);
        }
        final String _tmpContenu;
        if (_cursor.isNull(_cursorIndexOfContenu)) {
          _tmpContenu = null;
        } else {
          _tmpContenu = _cursor.getString(_cursorIndexOfContenu);
        }
        final int _tmpPuce;
        _tmpPuce = _cursor.getInt(_cursorIndexOfPuce);
        final int _tmpStatut;
        _tmpStatut = _cursor.getInt(_cursorIndexOfStatut);
        final int _tmpNumberOfParts;
        _tmpNumberOfParts = _cursor.getInt(_cursorIndexOfNumberOfParts);
        final int _tmpPartNumber;
        _tmpPartNumber = _cursor.getInt(_cursorIndexOfPartNumber);
        final String _tmpErreur;
        if (_cursor.isNull(_cursorIndexOfErreur)) {
          _tmpErreur = null;
        } else {
          _tmpErreur = _cursor.getString(_cursorIndexOfErreur);
        }
        _item = new MyNotificationSms(_tmpLocalId,_tmpId,_tmpDestinataire,_tmpContenu,_tmpPuce,_tmpStatut,_tmpNumberOfParts,_tmpPartNumber,_tmpErreur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
