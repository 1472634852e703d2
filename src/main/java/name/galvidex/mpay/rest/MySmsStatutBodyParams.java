package name.galvidex.mpay.rest;

/**
 * The progress of one part of an SMS the server asked for.
 */
public class MySmsStatutBodyParams {
    private long id;
    private int partNumber;
    private int numberOfParts;
    private int statut;
    private String erreur;

    public MySmsStatutBodyParams(long id, int partNumber, int numberOfParts, int statut, String erreur) {
        this.id = id;
        this.partNumber = partNumber;
        this.numberOfParts = numberOfParts;
        this.statut = statut;
        this.erreur = erreur;
    }
}
