/*
 * Holds the boolean read from the JSON key resultat; it stays null when the key is absent.
 */
package name.galvidex.mpay.rest;

import com.squareup.moshi.Json;

public class RegisterDeviceIdResponse {
    @Json(name="resultat")
    private Boolean resultat;


    public Boolean getResultat()
    {
        return resultat;
    }

    public void setResultat(Boolean newResultat)
    {
        resultat = newResultat;
    }
}
