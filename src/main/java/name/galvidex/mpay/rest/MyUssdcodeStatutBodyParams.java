package name.galvidex.mpay.rest;

/**
 * The result of a USSD code the server asked for.
 */
public class MyUssdcodeStatutBodyParams {
    private long id;
    private int statut;
    private String response;

    public MyUssdcodeStatutBodyParams(long id, int statut, String response) {
        this.id = id;
        this.statut = statut;
        this.response = response;
    }
}
