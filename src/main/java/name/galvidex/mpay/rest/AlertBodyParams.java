package name.galvidex.mpay.rest;

/**
 * The body of site/alert. Nothing in the app sends an alert yet, so it has no fields.
 */
public class AlertBodyParams {
}
