/*
 * Retrofit interface of the four AdSync calls. The GET calls put their arguments in the query
 * string, and the POST calls send them as form fields. Each method returns an unstarted Call, and
 * through HttpManager its callbacks run on the main thread.
 */
package com.brabelor.http.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AdSyncApiService {

    /**
     * A null argument leaves its query parameter out of the URL.
     */
    @GET("api/ad_list")
    Call<ResAdList> getAdList(@Query("partner_no") String partnerNo,
                              @Query("uid_num") String uidNum,
                              @Query("pub_idx") String pubIdx);

    @FormUrlEncoded
    @POST("api/set_cpi")
    Call<BaseResult> setCpi(@Field("ad_no") String adNo,
                            @Field("uid_num") String uidNum,
                            @Field("partner_no") String partnerNo,
                            @Field("device_id") String deviceId,
                            @Field("advertising_id") String advertisingId);

    @GET("api/get_packages")
    Call<ResGetPackages> getPackages(@Query("uid_num") String uidNum,
                                     @Query("advertising_id") String advertisingId,
                                     @Query("limit_min") String limitMin);

    /**
     * Takes the packageKey from a getPackages answer as sync_key, so getPackages has to come
     * first.
     */
    @FormUrlEncoded
    @POST("api/set_packages")
    Call<BaseResult> setPackages(@Field("sync_key") String syncKey,
                                 @Field("uid_num") String uidNum,
                                 @Field("advertising_id") String advertisingId,
                                 @Field("packages") String packages);
}
