package name.galvidex.mpay;

/**
 * Thrown where the SIM list is asked for below Android 5.1 (API 22), which has no
 * SubscriptionManager.
 */
public class PreLollipopException extends Exception {
    public PreLollipopException(String message) {
        super(message);
    }
}
