/*
 * Holds the two strings read from the JSON keys transfert_orange and transfert_telmob, as returned
 * by getUssdCodes; either stays null when its key is missing.
 */
package name.galvidex.mpay.rest;

import com.squareup.moshi.Json;

public class UssdCodesResponse {
    @Json(name="transfert_orange")
    private String transfertOrange;

    @Json(name = "transfert_telmob")
    private String transfertTelmob;

    public String getTransfertOrange()
    {
        return transfertOrange;
    }

    public void setTransfertOrange(String newTransfertOrange)
    {
        transfertOrange = newTransfertOrange;
    }

    public String getTransfertTelmob()
    {
        return transfertTelmob;
    }

    public void setTransfertTelmob(String newTransfertTelmob)
    {
        transfertTelmob = newTransfertTelmob;
    }
}
