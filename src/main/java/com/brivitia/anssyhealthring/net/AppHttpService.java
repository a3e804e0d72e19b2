/*
 * Declares the server endpoints as a Retrofit interface whose methods each return an RxJava
 * Observable of the raw response body; BaseActivity and BaseFragment build an implementation from
 * the application's Retrofit instance. Each call sends nothing until it is subscribed. The body is
 * left unparsed for the caller, as BaseActivity.request does. Every endpoint uses POST, yet most
 * pass their arguments as URL query parameters rather than in the body.
 */
package com.brivitia.anssyhealthring.net;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AppHttpService {


    @POST("login/register")
    Observable<ResponseBody> registerApp(@Query("mobile") String mobile, @Query("password") String pwd,
                                         @Query("platform") String platform);

    @POST("login/getUserInfo")
    Observable<ResponseBody> getUserInfo(@Query("userId") int userId);

    /**
     * Takes a prebuilt RequestBody, so the caller chooses the content type and encoding of the
     * user data.
     */
    @POST("login/updateUser")
    Observable<ResponseBody> updateUserInfo(@Body RequestBody body);

    @POST("user/selectDetectionCount")
    Observable<ResponseBody> queryDetectionCount(@QueryMap Map<String, String> params);

    @POST("login/login")
    Observable<ResponseBody> loginApp(@Query("mobile") String mobile, @Query("password") String password);

    @POST("login/sendCode")
    Observable<ResponseBody> getPhoneCode(@Query("mobile") String mobile);

    @POST("login/security")
    Observable<ResponseBody> verifyCode(@Query("mobile") String mobile, @Query("code") String code);

    @POST("user/selectUserFriend")
    Observable<ResponseBody> getFocusList(@Query("userId") int userId);

    @POST("user/deleteFriend")
    Observable<ResponseBody> deleteFriend(@Query("userId") int userId, @Query("friendId") int friendId);

    @POST("user/isFriend")
    Observable<ResponseBody> queryIsFriend(@Query("userId") int userId, @Query("friendId") int friendId);

    @POST("user/addFriend")
    Observable<ResponseBody> focusOther(@Query("userId") int userId, @Query("friendId") int friendId);

    @POST("resource/getAcupointDatas")
    Observable<ResponseBody> getJingluoData();

    @POST("watch/fetchHealthData")
    Observable<ResponseBody> uploadHealthData(@QueryMap Map<String, String> params);

    @POST("resource/getBodyDatas")
    Observable<ResponseBody> getBodyData(@QueryMap Map<String, String> params);

    @POST("resource/getbodydatasDetail")
    Observable<ResponseBody> getBodyDataDetail(@QueryMap Map<String, String> params);

    @POST("resource/getbodydatasScore")
    Observable<ResponseBody> getBodyDataScoreChart(@QueryMap Map<String, String> params);

    @POST("resource/getRecentHealthData")
    Observable<ResponseBody> getHealthData(@QueryMap Map<String, String> params);

    @POST("resource/getRecentAcuResult")
    Observable<ResponseBody> getTextReportDetail(@QueryMap Map<String, String> params);

    @POST("partner/partnerInfo")
    Observable<ResponseBody> getPartnerInfo(@Query("id") int id);

    @POST("partner/updatePartner")
    Observable<ResponseBody> updatePartner(@QueryMap Map<String, String> params);

    /**
     * The Double healthIndex is sent as its decimal string, so 85.5 becomes healthIndex=85.5.
     * healthInfo and createDate also go into the URL, so long text makes a long URL.
     */
    @POST("healthDetail/addUserHealthDetail")
    Observable<ResponseBody> addReportHistory(@Query("userId") int userId, @Query("userName") String userName, @Query("healthIndex") Double healthIndex, @Query("healthInfo") String healthInfo, @Query("createDate") String createDate);

    /**
     * Same as the user version, but stores the record under partnerId and partnerName for a
     * partner of userId.
     */
    @POST("healthDetail/addPartnerHealthDetail")
    Observable<ResponseBody> addPartnerHealthHistory(@Query("userId") int userId, @Query("partnerId") int partnerId, @Query("partnerName") String partnerName, @Query("healthIndex") Double healthIndex, @Query("healthInfo") String healthInfo, @Query("createDate") String createDate);

    @POST("healthDetail/selectUserHealthDetail")
    Observable<ResponseBody> getUserHealthHistory(@Query("userId") int userId);

    @POST("healthDetail/selectPartnerHealthDetail")
    Observable<ResponseBody> getPartnerHealthHistory(@QueryMap Map<String, String> params);

    @POST("partner/partnerList")
    Observable<ResponseBody> getPartnerList(@Query("userId") int userId, @Query("nickname") String nickname);

    @POST("partner/addPartner")
    Observable<ResponseBody> addPartner(@QueryMap Map<String, String> params);

    @POST("partner/deletePartner")
    Observable<ResponseBody> deletePartner(@Query("id") int id);

    @POST("watch/bindWatch")
    Observable<ResponseBody> bindWatch(@QueryMap Map<String, String> params);

    @POST("contactUs/commonQuestionList")
    Observable<ResponseBody> getQuestionList();

    @POST("contactUs/commonQuestionDetail")
    Observable<ResponseBody> getQuestionDetail(@Query("id") int id);

    @POST("conditioning/type")
    Observable<ResponseBody> getNurseType();

    @POST("conditioning/conditioningList")
    Observable<ResponseBody> getNurseTypeList(@Query("typeId") int typeId);

    @POST("conditioning/selectConditioningById")
    Observable<ResponseBody> getNurseDetail(@Query("id") int id);

    /**
     * platform is an int here, while registerApp sends platform as a String.
     */
    @POST("watch/updateDialPlate")
    Observable<ResponseBody> updateGujian(@Query("platform") int platform, @Query("device") String device, @Query("hardwareInfo") String hardwareInfo);

    @POST("watch/dialPlateByType")
    Observable<ResponseBody> queryRingFaceByPage(@QueryMap Map<String, String> params);

    @POST("watch/dialPlate")
    Observable<ResponseBody> getRingFaceManager(@QueryMap Map<String, String> params);

    /**
     * Like updateUserInfo, the face data is passed as a caller-built RequestBody.
     */
    @POST("face/detection")
    Observable<ResponseBody> faceDetection(@Body RequestBody body);

}
