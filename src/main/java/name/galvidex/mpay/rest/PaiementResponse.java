/*
 * Declares no fields or methods; an instance carries no data.
 */
package name.galvidex.mpay.rest;

public class PaiementResponse {
}
