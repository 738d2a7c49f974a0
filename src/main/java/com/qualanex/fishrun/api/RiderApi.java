package com.qualanex.fishrun.api;

import com.qualanex.fishrun.bean.AliCloudRequestIdBean;
import com.qualanex.fishrun.bean.Article;
import com.qualanex.fishrun.bean.AuthDetailBean;
import com.qualanex.fishrun.bean.BalanceBean;
import com.qualanex.fishrun.bean.CashAccountBean;
import com.qualanex.fishrun.bean.CheckPhone;
import com.qualanex.fishrun.bean.ClassBean;
import com.qualanex.fishrun.bean.DepositBean;
import com.qualanex.fishrun.bean.ExmBean;
import com.qualanex.fishrun.bean.GoodsOrderBean;
import com.qualanex.fishrun.bean.MessageBean;
import com.qualanex.fishrun.bean.MoneyHistoryListBean;
import com.qualanex.fishrun.bean.OrderBean;
import com.qualanex.fishrun.bean.PayResultBean;
import com.qualanex.fishrun.bean.RankBean;
import com.qualanex.fishrun.bean.ScoreBean;
import com.qualanex.fishrun.bean.ShareBean;
import com.qualanex.fishrun.bean.ThirdAccountBean;
import com.qualanex.fishrun.bean.UploadFileBean;
import com.qualanex.fishrun.bean.UserParent;
import com.qualanex.fishrun.bean.Userinfo;
import com.qualanex.fishrun.bean.VersionBean;
import com.qualanex.fishrun.bean.WorkStatusBean;
import com.solrebex.net.ResultBean;
import com.solrebex.net.ResultList;

import kotlin.coroutines.Continuation;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

/**
 * Each method taking a Continuation is a Kotlin suspend function and returns its result or the
 * suspension marker. Paths have no leading slash, so they resolve under the base URL, which must
 * end with '/'.
 */
public interface RiderApi {
    @GET("common/init")
    Object initApp(@Query("version") String version,
                   Continuation<? super ResultBean<VersionBean>> continuation);

    @GET("rider/equipCheckContent")
    Object getEquipCheckContent(
            Continuation<? super ResultBean<String>> continuation);

    @FormUrlEncoded
    @POST("rider/withdraw")
    Object withdraw(@FieldMap Map<String, String> map,
                    Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider_order/detail")
    Object getOrderDetail(@Field("no") String no,
                          Continuation<? super ResultBean<OrderBean>> continuation);

    @FormUrlEncoded
    @POST("rider_order/SendOrder")
    Object sendOrder(@Field("no") String no,
                     Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/rank")
    Object getRank(@FieldMap Map<String, String> map,
                   Continuation<? super ResultBean<ResultList<RankBean>>> continuation);

    @Multipart
    @POST("common/upload")
    Object uploadFile(@Part MultipartBody.Part file,
                      Continuation<? super ResultBean<UploadFileBean>> continuation);

    @GET("rider_order/startWork")
    Object startWork(
            Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/deposit")
    Object deposit(@Field("pay_type") String payType,
                   Continuation<? super ResultBean<PayResultBean>> continuation);

    @FormUrlEncoded
    @POST("rider_order/orderList")
    Object getOrderList(@FieldMap Map<String, String> map,
                        Continuation<? super ResultBean<ResultList<OrderBean>>> continuation);

    @FormUrlEncoded
    @POST("rider_order/accept")
    Object acceptOrder(@FieldMap Map<String, String> map,
                       Continuation<? super ResultBean<Object>> continuation);

    /**
     * This POST has no fields, so it is sent with an empty body. The same holds for getAuthorize
     * and cancelMembership.
     */
    @POST("rider/sizeList")
    Object getSizeList(
            Continuation<? super ResultBean<GoodsOrderBean>> continuation);

    /**
     * Sends the pickup code together with the order number when completing. A null code leaves
     * that field out.
     */
    @FormUrlEncoded
    @POST("rider_order/complete")
    Object completeOrder(@Field("no") String no,@Field("pick_code") String code,
                         Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider_order/waitOrder")
    Object getWaitOrderList(@FieldMap Map<String, String> map,
                            Continuation<? super ResultBean<ResultList<OrderBean>>> continuation);

    @GET("rider_order/stopWork")
    Object stopWork(
            Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider_order/turnOrder")
    Object turnOrder(@Field("no") String no,
                     Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/moneyList")
    Object getMoneyList(@FieldMap Map<String, String> map,
                        Continuation<? super ResultBean<ResultList<MoneyHistoryListBean>>> continuation);

    @GET("rider_order/reSendCode")
    Object resendCode(@Query("no") String no,
                      Continuation<? super ResultBean<Object>> continuation);

    @GET("rider/score")
    Object getScore(
            Continuation<? super ResultBean<ScoreBean>> continuation);

    @FormUrlEncoded
    @POST("rider/profile")
    Object updateProfile(@FieldMap Map<String, String> map,
                         Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/saveAccount")
    Object saveAccount(@FieldMap Map<String, String> map,
                       Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/resetpwd")
    Object resetPassword(@FieldMap Map<String, String> map,
                         Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/saveOpenid")
    Object saveOpenid(@Field("code") String code,
                      Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/register")
    Object register(@FieldMap Map<String, String> map,
                    Continuation<? super ResultBean<UserParent>> continuation);

    @FormUrlEncoded
    @POST("rider_order/cancelTurnOrder")
    Object cancelTurnOrder(@Field("no") String no,
                           Continuation<? super ResultBean<Object>> continuation);

    /**
     * This is the only call returned as an RxJava Observable rather than a suspend function.
     * Doubles are sent through toString, so a tiny value such as 0.0001 goes out as "1.0E-4".
     */
    @FormUrlEncoded
    @POST("rider/currentAddress")
    Observable<ResultBean<Object>> uploadCurrentAddress(@Field("lat") double lat, @Field("lng") double lng);

    @FormUrlEncoded
    @POST("rider/equipCheck")
    Object checkEquip(@FieldMap Map<String, String> map,
                      Continuation<? super ResultBean<Object>> continuation);



    @GET("rider/depositInfo")
    Object getDepositInfo(
            Continuation<? super ResultBean<DepositBean>> continuation);

    @FormUrlEncoded
    @POST("rider/buyEquip")
    Object buyEquip(@FieldMap Map<String, String> map,
                    Continuation<? super ResultBean<PayResultBean>> continuation);

    @FormUrlEncoded
    @POST("rider_order/refuseSendOrder")
    Object refuseSendOrder(@FieldMap Map<String, String> map,
                           Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/teachDetail")
    Object getClassDetail(@Field("id") String id,
                          Continuation<? super ResultBean<ClassBean>> continuation);



    @GET("rider/withdrawAccount")
    Object getWithdrawAccounts(
            Continuation<? super ResultBean<List<CashAccountBean>>> continuation);

    @FormUrlEncoded
    @POST("rider/authentication")
    Object authenticate(@FieldMap Map<String, String> map,
                        Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("article/getArtisanDetailByName")
    Object getArtisanDetailByName(@Field("name") String name,
                                  Continuation<? super ResultBean<Article>> continuation);

    @GET("rider/authInfo")
    Object getAuthInfo(
            Continuation<? super ResultBean<AuthDetailBean>> continuation);

    /**
     * The caller builds the whole raw body, including its content type. No form encoding is
     * applied here.
     */
    @POST("common/aliAfsCheckUser")
    Object aliAfsCheckUser(@Body RequestBody body,Continuation<? super ResultBean<AliCloudRequestIdBean>> continuation);

    @GET("common/service")
    Object getService( Continuation<? super ResultBean<String>> continuation);

    @GET("rider/exam")
    Object getExam(Continuation<? super ResultBean<ExmBean>> continuation);

    @GET("rider/poster")
    Object getPoster(Continuation<? super ResultBean<ShareBean>> continuation);

    @POST("rider/getAuthorize")
    Object getAuthorize(Continuation<? super ResultBean<ThirdAccountBean>> continuation);

    @FormUrlEncoded
    @POST("rider_order/platformIntervention")
    Object platformIntervention(@FieldMap Map<String, String> map,
                                Continuation<? super ResultBean<Object>> continuation);

    @GET("rider/money")
    Object getBalance(
            Continuation<? super ResultBean<BalanceBean>> continuation);


    /**
     * Whatever the parameter is called, it is sent as the "mobile" query parameter.
     */
    @GET("validate/check_mobile_exist")
    Object checkMobileExist(@Query("mobile") String elem_key,
                            Continuation<? super ResultBean<CheckPhone>> continuation);

    @GET("rider/index")
    Object getUserInfo(
            Continuation<? super ResultBean<Userinfo>> continuation);

    @FormUrlEncoded
    @POST("rider/checkAnswer")
    Object checkAnswer(@Field("score") String score,
                       Continuation<? super ResultBean<Object>> continuation);

    @POST("rider/cancellationMember")
    Object cancelMembership(
            Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/teachList")
    Object getClassList(@FieldMap Map<String, String> map,
                        Continuation<? super ResultBean<ResultList<ClassBean>>> continuation);

    @FormUrlEncoded
    @POST("rider/login")
    Object login(@Field("account") String account, @Field("password") String password,
                 Continuation<? super ResultBean<UserParent>> continuation);

    @FormUrlEncoded
    @POST("rider/modifyPwd")
    Object modifyPassword(@FieldMap Map<String, String> map,
                          Continuation<? super ResultBean<Object>> continuation);

    /**
     * Unlike the other list calls, this one sends its map as query parameters on a GET.
     */
    @GET("article/getContentList")
    Object getMessageList(@QueryMap Map<String, String> map,
                          Continuation<? super ResultBean<ResultList<MessageBean>>> continuation);

    @GET("rider_order/index")
    Object getWorkStatus(
            Continuation<? super ResultBean<WorkStatusBean>> continuation);

    @FormUrlEncoded
    @POST("rider_order/photograph")
    Object uploadPhotograph(@FieldMap Map<String, String> map,
                            Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider_order/pickup")
    Object pickup(@FieldMap Map<String, String> map,
                  Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider/scoreList")
    Object getScoreList(@FieldMap Map<String, String> map,
                        Continuation<? super ResultBean<ResultList<MoneyHistoryListBean>>> continuation);

    @FormUrlEncoded
    @POST("rider_order/passSendOrder")
    Object passSendOrder(@FieldMap Map<String, String> map,
                         Continuation<? super ResultBean<Object>> continuation);

    @FormUrlEncoded
    @POST("rider_order/arrive")
    Object arrive(@FieldMap Map<String, String> map,
                  Continuation<? super ResultBean<Object>> continuation);

    /**
     * All four values go in the query string. A null RequestId is omitted rather than sent empty.
     */
    @GET("sms/send")
    Object sendSms(@Query("mobile") String mobile,
                   @Query("event") String event,
                   @Query("type") String type,
                   @Query("RequestId") String id,
                   Continuation<? super ResultBean<Object>> continuation);
}
