/*
 * Room entity for the Sms table: one received message with its sender, text, timestamp and status.
 * The status starts pending and moves to sent through setStatus, and SmsDao.getAllByStatus reads
 * the rows by that value.
 */
package name.galvidex.mpay;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One payment SMS received by the phone, kept until the server has accepted it.
 */
@Entity
public class Sms {
    /**
     * Waiting to be handed over; rows with this status are the ones getAllByStatus(STATUS_PENDING)
     * returns.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_SENT = 2;

    /**
     * Zero on a new object lets the insert assign a key; setId can then store the returned id for
     * later updates.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String sender;
    private String text;
    private long timestamp;
    private int status;

    public Sms(long id, String sender, String text, long timestamp, int status) {
        this.id = id;
        this.sender = sender;
        this.text = text;
        this.timestamp = timestamp;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
