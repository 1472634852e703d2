/*
 * Room entity for the mynotificationussd table: each row holds a USSD code, the SIM slot value
 * that should run it, its status and the text the network answered. localId is the database key,
 * and the setter lets it be changed after an insert; id is a separate, non-unique value that
 * MyNotificationUssdDao.getByIdAndStatut searches on.
 */
package name.galvidex.mpay;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A USSD code that the server asked the phone to run, with the network's answer. Its statut takes
 * the values of MyNotificationSms.
 */
@Entity(tableName = "mynotificationussd")
public class MyNotificationUssd {
    /**
     * Zero means no row yet: the insert binds it through nullif(?, 0), so the database picks a new
     * key.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private long id;
    private String code;
    private int puce;
    private int statut;
    /**
     * Null until an answer is stored with setResponse; both null and text round-trip through the
     * table unchanged.
     */
    private String response;

    public MyNotificationUssd(long localId, long id, String code, int puce, int statut, String response) {
        this.localId = localId;
        this.id = id;
        this.code = code;
        this.puce = puce;
        this.statut = statut;
        this.response = response;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getPuce() {
        return puce;
    }

    public int getStatut() {
        return statut;
    }

    public void setStatut(int statut) {
        this.statut = statut;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
