/*
 * Room entity for the mynotificationsms table: each row is one part of an outgoing SMS, carrying
 * its recipient, text, SIM slot value, part numbering, status and error text. Every value is fixed
 * by the constructor except statut and erreur, which have setters and so are the ones that change
 * as sending goes on. Rows are told apart by localId, which the database assigns; id is a separate
 * value that the table does not require to be unique.
 */
package name.galvidex.mpay;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One part of an SMS that the server asked the phone to send, with its progress.
 */
@Entity(tableName = "mynotificationsms")
public class MyNotificationSms {
    // The statut values that MyNotificationSmsDao's queries name.
    public static final int STATUT_FAILED = 1;
    /**
     * These values leave gaps (3 has no constant), so code should compare against the constants
     * and not assume a range.
     */
    public static final int STATUT_REPORTED = 2;
    public static final int STATUT_NOTIFIED = 4;
    public static final int STATUT_SENT = 5;
    public static final int STATUT_DELIVERED = 6;

    /**
     * Row key: a new object built with 0 here receives a fresh id from the database when it is
     * inserted.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;
    /**
     * Plain column with no unique index, so two rows may share an id; only localId picks one row.
     */
    private long id;
    private String destinataire;
    private String contenu;
    private int puce;
    private int statut;
    /**
     * A message split into several parts gives one row per part, each row carrying the total here
     * and its own position in partNumber.
     */
    private int numberOfParts;
    private int partNumber;
    /**
     * Free text describing a failure, changed through setErreur; Room stores a null value as NULL.
     */
    private String erreur;

    public MyNotificationSms(long localId, long id, String destinataire, String contenu, int puce, int statut, int numberOfParts, int partNumber, String erreur) {
        this.localId = localId;
        this.id = id;
        this.destinataire = destinataire;
        this.contenu = contenu;
        this.puce = puce;
        this.statut = statut;
        this.numberOfParts = numberOfParts;
        this.partNumber = partNumber;
        this.erreur = erreur;
    }

    public long getLocalId() {
        return localId;
    }

    public long getId() {
        return id;
    }

    public String getDestinataire() {
        return destinataire;
    }

    public String getContenu() {
        return contenu;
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

    public int getNumberOfParts() {
        return numberOfParts;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getErreur() {
        return erreur;
    }

    public void setErreur(String erreur) {
        this.erreur = erreur;
    }
}
