/*
 * Data access for mynotificationussd: batch insert and update, lookup by status list or by id plus
 * status, and deletion by localId. Every call blocks the calling thread.
 */
package name.galvidex.mpay;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface MyNotificationUssdDao {
    /**
     * A row whose key already exists is skipped rather than replaced, and its slot in the returned
     * array holds -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAll(MyNotificationUssd... myNotificationUssd);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(MyNotificationUssd... myNotificationUssd);

    /**
     * Returns an empty list, never null, when no row matches.
     */
    @Query("Select * from mynotificationussd where statut in (:statuts)")
    List<MyNotificationUssd> getByStatuts(int[] statuts);

    /**
     * Returns null when no row matches, and only the first row when several do.
     */
    @Query("Select * from mynotificationussd where id = :id and statut = :statut")
    MyNotificationUssd getByIdAndStatut(long id, int statut);

    @Query("Delete from mynotificationussd where localId=:localId")
    void delete(long localId);
}
