package clientRequestsApi;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The payment gateway's web service calls the kit's screens make, relative to
 * REST_BASE_URL[_TEST] + "/webservice/"; every reply is JSON text.
 */
public interface RetroAPI {

    /** What the entry screen shows and stores for the transaction: {"status": bool, "message", "data": {options, banks, cards, coupons, settings}}. */
    @FormUrlEncoded
    @POST("getPaymentDetails")
    Call<String> getPaymentDetails(@Field("access_key") String accessKey);

    /** Cancels the transaction by the user: {"final_response": the transaction's final state}. */
    @FormUrlEncoded
    @POST("userCancelRequest")
    Call<String> userCancelRequest(@Field("access_key") String accessKey, @Field("cancel_type") int cancelType, @Field("cancel_reason") String cancelReason);

    /** Deletes a saved card of the transaction's customer: {"status": bool, "message"}. */
    @FormUrlEncoded
    @POST("deleteSavedCard")
    Call<String> deleteSavedCard(@Field("access_key") String accessKey, @Field("card_id") String cardId);

    /** Whether the customer may pay with Ola Money: {"status": bool, "message"}. */
    @FormUrlEncoded
    @POST("checkOlaEligibility")
    Call<String> checkOlaEligibilty(@Field("access_key") String accessKey);
}
