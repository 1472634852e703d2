/*
 * Models one payment as a Moshi-mapped object whose snake_case JSON keys are bound to camelCase
 * fields by @Json. Each field has a plain getter and setter, and toString lists the declared
 * fields by reflection, so a field added later shows up in the output without further edits.
 */
package name.galvidex.mpay.rest;

import com.squareup.moshi.Json;

import java.lang.reflect.Field;

public class Paiement {
    @Json(name="original_sms")
    private String originalSms;

    /**
     * amount and solde are boxed Integers, so they stay null when the JSON omits them rather than
     * defaulting to 0.
     */
    @Json(name = "amount")
    private Integer amount;

    @Json(name="nom_expediteur")
    private String nomExpediteur;

    @Json(name="original_sender")
    private String originalSender;

    @Json(name="date")
    private String date;

    @Json(name="transaction_id")
    private String transactionId;

    @Json(name="solde")
    private Integer solde;

    @Json(name="reseau")
    private String reseau;

    public String getOriginalSms()
    {
        return originalSms;
    }

    public void setOriginalSms(String newOriginalSms)
    {
        originalSms = newOriginalSms;
    }


    public Integer getAmount()
    {
        return amount;
    }

    public void setAmount(Integer newAmount)
    {
        amount = newAmount;
    }


    public String getNomExpediteur()
    {
        return nomExpediteur;
    }

    public void setNomExpediteur(String newNomExpediteur)
    {
        nomExpediteur = newNomExpediteur;
    }

    public String getOriginalSender()
    {
        return originalSender;
    }

    public void setOriginalSender(String newOriginalSender)
    {
        originalSender = newOriginalSender;
    }



    public String getDate()
    {
        return date;
    }

    public void setDate(String newDate)
    {
        date = newDate;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String newTransactionId)
    {
        transactionId = newTransactionId;
    }


    public Integer getSolde()
    {
        return solde;
    }

    public void setSolde(Integer newSolde)
    {
        solde = newSolde;
    }

    public String getReseau()
    {
        return reseau;
    }

    public void setReseau(String newReseau)
    {
        reseau = newReseau;
    }

    /**
     * Builds a multi-line dump: a header line, then one line per declared field of the runtime
     * class as two spaces, name, colon and value, then a closing brace. getDeclaredFields does not
     * promise source order, so line order may differ.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append( this.getClass().getName() );
        result.append( " name.galvidex.mpay.Paiement {" );
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            // If reflection refuses access to a field, the exception is printed to standard output
            // and that line keeps the name and colon with no value; the loop then goes on to the
            // next field.
            try {
                result.append( field.getName() );
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
