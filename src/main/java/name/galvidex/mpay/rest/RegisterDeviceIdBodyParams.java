package name.galvidex.mpay.rest;

/**
 * The phone's Firebase token and terminal id.
 */
public class RegisterDeviceIdBodyParams {
    private String token;
    private String terminalId;

    public RegisterDeviceIdBodyParams(String token, String terminalId) {
        this.token = token;
        this.terminalId = terminalId;
    }
}
