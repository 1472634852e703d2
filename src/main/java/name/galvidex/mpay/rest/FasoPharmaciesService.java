/*
 * Declares the REST endpoints for Retrofit, with paths relative to the base URL set up in
 * RetrofitClientSSL. authenticate, analytics and getUssdCodes send no Authorization header; each
 * other call takes the header value exactly as the caller passes it. Call<Void> results drop any
 * response body, and getUssdCodes sends terminalId as a query parameter.
 */
package name.galvidex.mpay.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FasoPharmaciesService {
    @POST("user/authenticate")
    Call<AuthenticationResponse> authenticate(@Body FasoPharmaciesBodyParams fasoPharmaciesBodyParams);

    @POST("sms/statut")
    Call<Void> SmsStatut(@Header("Authorization") String auth, @Body MySmsStatutBodyParams mySmsStatutBodyParams);

    @POST("ussdcode/statut")
    Call<Void> UssdcodeStatut(@Header("Authorization") String auth, @Body MyUssdcodeStatutBodyParams myUssdcodeStatutBodyParams);

    @POST("paiements")
    Call<Void> createFromSms(@Header("Authorization") String auth, @Body SmsBodyParams smsBodyParams);

    @POST("site/alert")
    Call<Void> alert(@Header("Authorization") String auth, @Body AlertBodyParams alertBodyParams);

    @POST("user/fcm-device-id")
    Call<Void> registerDeviceId(@Header("Authorization") String auth, @Body RegisterDeviceIdBodyParams registerDeviceIdBodyParams);

    @POST("analytics")
    Call<Void> analytics(@Body AnalyticsBodyParams analyticsBodyParams);

    @POST("ping/pong")
    Call<Void> pong(@Header("Authorization") String auth, @Body PongParams pongParams);

    @GET("ussd/codes")
    Call<UssdCodesResponse> getUssdCodes(@Query("terminalId") String terminalId);
}
