/*
 * Declares the Room queries on the mynotificationsms table, used through
 * AppDatabase.myNotificationSmsDao(). Rows are looked up either by the local key localId or by the
 * separate id column, and status counts filter on fixed statut values.
 */
package name.galvidex.mpay;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface MyNotificationSmsDao {
    /**
     * With IGNORE, a row that conflicts with an existing key is skipped and its slot in the
     * returned array is -1 instead of a new localId.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertAll(MyNotificationSms... myNotificationSms);

    /**
     * Returns rows whose statut is 1, 4, 5 or 6; 4, 5 and 6 are the same values the three count
     * queries below filter on.
     */
    @Query("Select * from mynotificationsms where statut in (4, 5, 6, 1)")
    List<MyNotificationSms> getAllNotificationStatusUpdates();

    @Query("Select * from mynotificationsms where localId = :localId")
    MyNotificationSms getByLocalId(long localId);

    @Query("Select * from mynotificationsms where id in (:myNotificationSmsIds)")
    List<MyNotificationSms> getByIds(long[] myNotificationSmsIds);

    /**
     * id is not unique, so if several rows share it Room returns only the first row of the result.
     */
    @Query("Select * from mynotificationsms where id = :myNotificationSmsId")
    MyNotificationSms getById(long myNotificationSmsId);

    @Query("Select * from mynotificationsms where id = :myNotificationSmsId and statut = :statut")
    MyNotificationSms getByIdAndStatut(long myNotificationSmsId, int statut);

    @Query("Select * from mynotificationsms")
    List<MyNotificationSms> getAll();

    /**
     * Rows are matched by their primary key localId.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAll(MyNotificationSms... myNotificationSms);

    @Query("Select count(*) from mynotificationsms")
    long getCount();

    @Query("Delete from mynotificationsms where localId=:localId")
    void delete(long localId);

    @Query("Select count(*) from mynotificationsms where statut=4")
    long getNotifiedCount();

    @Query("Select count(*) from mynotificationsms where statut=5")
    long getSentCount();

    @Query("Select count(*) from mynotificationsms where statut=6")
    long getDeliveredCount();
}
