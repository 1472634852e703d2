package name.galvidex.mpay.rest;

/**
 * The credentials that user/authenticate reads.
 */
public class FasoPharmaciesBodyParams {
    private String email;
    private String password;

    public FasoPharmaciesBodyParams(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
