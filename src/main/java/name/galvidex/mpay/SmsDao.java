/*
 * Data access for the Sms table: batch insert, batch update, and lookup by status. Every call
 * blocks the calling thread.
 */
package name.galvidex.mpay;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface SmsDao {
    /**
     * An entry of -1 in the result marks a row skipped because its key already existed.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAll(Sms... sms);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(Sms... sms);

    @Query("Select * from Sms where status = :status")
    List<Sms> getAllByStatus(int status);
}
