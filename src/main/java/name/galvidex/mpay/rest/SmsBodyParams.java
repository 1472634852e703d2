package name.galvidex.mpay.rest;

public class SmsBodyParams {
    private String reseau;
    private long timestamp;


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReseau()
    {
        return reseau;
    }

    public void setReseau(String newReseau)
    {
        this.reseau = newReseau;
    }


    private String original_sms;
    public String getOriginal_Sms()
    {
        return original_sms;
    }

    public void setOriginal_Sms(String newOriginal_Sms)
    {
        this.original_sms = newOriginal_Sms;
    }


    /**
     * originalSms_ must not be null, or the constructor throws. For example, "a\nb" (3 characters)
     * becomes "a\\nb" (4 characters). A "\r" is left as it is.
     */
    public SmsBodyParams(String reseau_, String originalSms_, long timestamp_) {
        reseau = reseau_;
        // enregistre original_sms en remplaçant le caractère de "Nouvelle ligne" par deux caractères
        // "\" suivi de "n" afin que le JSON envoyé au serveur soit valide
        original_sms = originalSms_.replaceAll("\n", "\\\\n");
        timestamp = timestamp_;
    }
}
