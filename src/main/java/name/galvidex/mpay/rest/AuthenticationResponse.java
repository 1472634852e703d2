/*
 * Holds the access key and expiry string returned by the authenticate call and turns the expiry
 * text into a GregorianCalendar. The static helpers let callers convert a stored expiry string
 * without a response object.
 */
package name.galvidex.mpay.rest;

import com.squareup.moshi.Json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class AuthenticationResponse {
    @Json(name = "accessKey")
    private String accessKey;

    @Json(name="expiry")
    private String expiry;


    public String getAccessKey()
    {
        return accessKey;
    }

    public void setAccessKey(String newAccessKey)
    {
        accessKey = newAccessKey;
    }


    public String getExpiry()
    {
        return expiry;
    }

    public void setExpiry(String newExpiry)
    {
        expiry = newExpiry;
    }

    public GregorianCalendar getExpiryDate() {
        return staticGetExpiryDate(expiry);
    }

    /**
     * A null expiry is replaced by a fixed, very early timestamp, so a missing expiry reads as
     * already past.
     */
    public static GregorianCalendar staticGetExpiryDate(String expiry_) {
        if(expiry_ == null) {
            expiry_ = "1900-01-01 00:00:00";
        }

        return staticGetExpiryDate(expiry_, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * SimpleDateFormat uses the default locale and time zone. If parsing fails, the stack trace is
     * printed and the calendar is set to epoch millisecond 0 instead of throwing.
     */
    public static GregorianCalendar staticGetExpiryDate(String expiry_, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        Date expiry = null;

        try {
            expiry = formatter.parse(expiry_);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GregorianCalendar expiryDate = new GregorianCalendar();
        if(expiry != null)
            expiryDate.setTime(expiry);
        else
            expiryDate.setTimeInMillis(0);

        return expiryDate;
    }
}
