package name.galvidex.mpay;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AnalyticsDao {

    @Query("Select count(*) from analytics")
    long getCount();

    /**
     * Literals 1 and 2 must stay equal to Analytics.STATUS_IDLE and STATUS_PROCESSING.
     */
    @Query("Select count(*) from analytics where status=1")
    long getIdleCount();

    @Query("Select count(*) from analytics where status=2")
    long getProcessingCount();

    @Query("Select * from analytics")
    List<Analytics> getAll();

    @Query("Select * from analytics where status=1")
    List<Analytics> getAllIdle();

    @Query("Select * from analytics where id in (:analyticsIds)")
    List<Analytics> getByIds(long[] analyticsIds);

    @Query("Select * from analytics where id = :analyticsId")
    Analytics getById(long analyticsId);

    /**
     * Conflicting rows are skipped. Each returned id is the new rowid, or -1 for a skipped row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAll(Analytics... analytics);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(Analytics... analytics);

    /**
     * Matches on the primary key only.
     */
    @Delete
    void delete(Analytics analytics);

    @Query("Delete from analytics where id=:analyticsId")
    void delete(long analyticsId);


    @Query("Update analytics set status =:analyticsStatus where id=:analyticsId")
    int updateStatus(long analyticsId, int analyticsStatus);

    /**
     * Resets every row, including any whose request is still in flight.
     */
    @Query("Update analytics set status = 1")
    void initAllAnalyticsToIdle();
}
