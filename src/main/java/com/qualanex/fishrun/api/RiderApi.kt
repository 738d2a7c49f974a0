/*
 * Declares the rider app's HTTP endpoints for Retrofit, which generates the implementation at
 * runtime. Injects makes one instance through NetManager.create, and the screens and view models
 * call it. Every reply is read into a ResultBean whose type argument is the payload, and paged
 * lists arrive as a ResultList inside it. Requests take three shapes: form-encoded POST bodies
 * built from single @Field values or a caller-filled @FieldMap, query strings on GETs, and a
 * multipart part or a raw body for two calls. Map keys are sent exactly as the caller writes them,
 * so the server's field names for those calls live in the calling code.
 */
package com.qualanex.fishrun.api

import com.qualanex.fishrun.bean.AliCloudRequestIdBean
import com.qualanex.fishrun.bean.Article
import com.qualanex.fishrun.bean.AuthDetailBean
import com.qualanex.fishrun.bean.BalanceBean
import com.qualanex.fishrun.bean.CashAccountBean
import com.qualanex.fishrun.bean.CheckPhone
import com.qualanex.fishrun.bean.ClassBean
import com.qualanex.fishrun.bean.DepositBean
import com.qualanex.fishrun.bean.ExmBean
import com.qualanex.fishrun.bean.GoodsOrderBean
import com.qualanex.fishrun.bean.MessageBean
import com.qualanex.fishrun.bean.MoneyHistoryListBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.bean.PayResultBean
import com.qualanex.fishrun.bean.RankBean
import com.qualanex.fishrun.bean.ScoreBean
import com.qualanex.fishrun.bean.ShareBean
import com.qualanex.fishrun.bean.ThirdAccountBean
import com.qualanex.fishrun.bean.UploadFileBean
import com.qualanex.fishrun.bean.UserParent
import com.qualanex.fishrun.bean.Userinfo
import com.qualanex.fishrun.bean.VersionBean
import com.qualanex.fishrun.bean.WorkStatusBean
import com.solrebex.net.ResultBean
import com.solrebex.net.ResultList
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Each method except uploadCurrentAddress is a suspend function that returns its result. Paths
 * have no leading slash, so they resolve under the base URL, which must end with '/'.
 */
interface RiderApi {
    /**
     * Retrofit turns the value into text and URL-encodes it in the query string. An empty version
     * is still sent, as version= with no value.
     */
    @GET("common/init")
    suspend fun initApp(@Query("version") version: String): ResultBean<VersionBean>

    /**
     * The payload is typed as a plain String, so any structure inside it is not parsed here.
     */
    @GET("rider/equipCheckContent")
    suspend fun getEquipCheckContent(): ResultBean<String>

    /**
     * Form-encoded POST: each map entry becomes one key=value pair of the body, URL-encoded by
     * Retrofit, and the keys are whatever the caller put in the map.
     */
    @FormUrlEncoded
    @POST("rider/withdraw")
    suspend fun withdraw(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * The order number goes out as the form field no, and most single-order calls below key the
     * order the same way.
     */
    @FormUrlEncoded
    @POST("rider_order/detail")
    suspend fun getOrderDetail(@Field("no") no: String): ResultBean<OrderBean>

    @FormUrlEncoded
    @POST("rider_order/SendOrder")
    suspend fun sendOrder(@Field("no") no: String): ResultBean<Any>

    /**
     * Paging and filter keys come from the caller, and the reply is one ResultList page of
     * RankBean rows.
     */
    @FormUrlEncoded
    @POST("rider/rank")
    suspend fun getRank(@FieldMap map: Map<String, String>): ResultBean<ResultList<RankBean>>

    @Multipart
    @POST("common/upload")
    suspend fun uploadFile(@Part file: MultipartBody.Part): ResultBean<UploadFileBean>

    /**
     * Takes no parameters; stopWork is its counterpart, also a GET with no parameters.
     */
    @GET("rider_order/startWork")
    suspend fun startWork(): ResultBean<Any>

    /**
     * The chosen pay_type decides which of the two PayResultBean fields the reply fills.
     */
    @FormUrlEncoded
    @POST("rider/deposit")
    suspend fun deposit(@Field("pay_type") payType: String): ResultBean<PayResultBean>

    /**
     * Returns one ResultList page of OrderBean; getWaitOrderList below has the same request and
     * reply shape.
     */
    @FormUrlEncoded
    @POST("rider_order/orderList")
    suspend fun getOrderList(@FieldMap map: Map<String, String>): ResultBean<ResultList<OrderBean>>

    /**
     * The map is sent as it is and no key is checked here, so a missing order number only shows up
     * in the server's reply.
     */
    @FormUrlEncoded
    @POST("rider_order/accept")
    suspend fun acceptOrder(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * This POST has no fields, so it is sent with an empty body. The same holds for getAuthorize
     * and cancelMembership.
     */
    @POST("rider/sizeList")
    suspend fun getSizeList(): ResultBean<GoodsOrderBean>

    /**
     * Sends the pickup code together with the order number when completing. A null code leaves
     * that field out.
     */
    @FormUrlEncoded
    @POST("rider_order/complete")
    suspend fun completeOrder(@Field("no") no: String, @Field("pick_code") code: String?): ResultBean<Any>

    @FormUrlEncoded
    @POST("rider_order/waitOrder")
    suspend fun getWaitOrderList(@FieldMap map: Map<String, String>): ResultBean<ResultList<OrderBean>>

    @GET("rider_order/stopWork")
    suspend fun stopWork(): ResultBean<Any>

    /**
     * Like cancelTurnOrder, it sends only the order number, as form field no.
     */
    @FormUrlEncoded
    @POST("rider_order/turnOrder")
    suspend fun turnOrder(@Field("no") no: String): ResultBean<Any>

    /**
     * Money history pages use MoneyHistoryListBean, the same item type that getScoreList returns.
     */
    @FormUrlEncoded
    @POST("rider/moneyList")
    suspend fun getMoneyList(@FieldMap map: Map<String, String>): ResultBean<ResultList<MoneyHistoryListBean>>

    /**
     * A GET that sends the order number as the query parameter no, unlike the form field used by
     * the POST order calls.
     */
    @GET("rider_order/reSendCode")
    suspend fun resendCode(@Query("no") no: String): ResultBean<Any>

    @GET("rider/score")
    suspend fun getScore(): ResultBean<ScoreBean>

    /**
     * Profile fields go in the map under the server's names, and only the keys present are sent.
     */
    @FormUrlEncoded
    @POST("rider/profile")
    suspend fun updateProfile(@FieldMap map: Map<String, String>): ResultBean<Any>

    @FormUrlEncoded
    @POST("rider/saveAccount")
    suspend fun saveAccount(@FieldMap map: Map<String, String>): ResultBean<Any>

    @FormUrlEncoded
    @POST("rider/resetpwd")
    suspend fun resetPassword(@FieldMap map: Map<String, String>): ResultBean<Any>

    @FormUrlEncoded
    @POST("rider/saveOpenid")
    suspend fun saveOpenid(@Field("code") code: String): ResultBean<Any>

    /**
     * Register and login both reply with UserParent, whose userinfo holds the token field.
     */
    @FormUrlEncoded
    @POST("rider/register")
    suspend fun register(@FieldMap map: Map<String, String>): ResultBean<UserParent>

    @FormUrlEncoded
    @POST("rider_order/cancelTurnOrder")
    suspend fun cancelTurnOrder(@Field("no") no: String): ResultBean<Any>

    /**
     * This is the only call returned as an RxJava Observable rather than a suspend function.
     * Doubles are sent through toString, so a tiny value such as 0.0001 goes out as "1.0E-4".
     */
    @FormUrlEncoded
    @POST("rider/currentAddress")
    fun uploadCurrentAddress(@Field("lat") lat: Double, @Field("lng") lng: Double): Observable<ResultBean<Any>>

    @FormUrlEncoded
    @POST("rider/equipCheck")
    suspend fun checkEquip(@FieldMap map: Map<String, String>): ResultBean<Any>



    @GET("rider/depositInfo")
    suspend fun getDepositInfo(): ResultBean<DepositBean>

    /**
     * Answers with a PayResultBean, the same shape that deposit returns.
     */
    @FormUrlEncoded
    @POST("rider/buyEquip")
    suspend fun buyEquip(@FieldMap map: Map<String, String>): ResultBean<PayResultBean>

    @FormUrlEncoded
    @POST("rider_order/refuseSendOrder")
    suspend fun refuseSendOrder(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * The id is passed as a String, so the caller converts any numeric id first.
     */
    @FormUrlEncoded
    @POST("rider/teachDetail")
    suspend fun getClassDetail(@Field("id") id: String): ResultBean<ClassBean>



    /**
     * The reply is a plain List, not a ResultList page, so there is no paging here.
     */
    @GET("rider/withdrawAccount")
    suspend fun getWithdrawAccounts(): ResultBean<List<CashAccountBean>>

    @FormUrlEncoded
    @POST("rider/authentication")
    suspend fun authenticate(@FieldMap map: Map<String, String>): ResultBean<Any>

    @FormUrlEncoded
    @POST("article/getArtisanDetailByName")
    suspend fun getArtisanDetailByName(@Field("name") name: String): ResultBean<Article>

    @GET("rider/authInfo")
    suspend fun getAuthInfo(): ResultBean<AuthDetailBean>

    /**
     * The caller builds the whole raw body, including its content type. No form encoding is
     * applied here.
     */
    @POST("common/aliAfsCheckUser")
    suspend fun aliAfsCheckUser(@Body body: RequestBody): ResultBean<AliCloudRequestIdBean>

    @GET("common/service")
    suspend fun getService(): ResultBean<String>

    @GET("rider/exam")
    suspend fun getExam(): ResultBean<ExmBean>

    @GET("rider/poster")
    suspend fun getPoster(): ResultBean<ShareBean>

    @POST("rider/getAuthorize")
    suspend fun getAuthorize(): ResultBean<ThirdAccountBean>

    @FormUrlEncoded
    @POST("rider_order/platformIntervention")
    suspend fun platformIntervention(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * Its BalanceBean is the same type that Userinfo.balanceBean holds.
     */
    @GET("rider/money")
    suspend fun getBalance(): ResultBean<BalanceBean>


    /**
     * Whatever the parameter is called, it is sent as the "mobile" query parameter.
     */
    @GET("validate/check_mobile_exist")
    suspend fun checkMobileExist(@Query("mobile") mobile: String): ResultBean<CheckPhone>

    /**
     * loadUserInfoCoroutine calls getUserInfo on OrderFragment's api.
     */
    @GET("rider/index")
    suspend fun getUserInfo(): ResultBean<Userinfo>

    /**
     * The score travels as a String, so the caller formats the number.
     */
    @FormUrlEncoded
    @POST("rider/checkAnswer")
    suspend fun checkAnswer(@Field("score") score: String): ResultBean<Any>

    @POST("rider/cancellationMember")
    suspend fun cancelMembership(): ResultBean<Any>

    /**
     * Returns teaching list pages of ClassBean; getClassDetail fetches one entry by id.
     */
    @FormUrlEncoded
    @POST("rider/teachList")
    suspend fun getClassList(@FieldMap map: Map<String, String>): ResultBean<ResultList<ClassBean>>

    /**
     * Account and password are plain form fields; Retrofit URL-encodes them and applies no other
     * transformation.
     */
    @FormUrlEncoded
    @POST("rider/login")
    suspend fun login(@Field("account") account: String, @Field("password") password: String): ResultBean<UserParent>

    @FormUrlEncoded
    @POST("rider/modifyPwd")
    suspend fun modifyPassword(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * Unlike the other list calls, this one sends its map as query parameters on a GET.
     */
    @GET("article/getContentList")
    suspend fun getMessageList(@QueryMap map: Map<String, String>): ResultBean<ResultList<MessageBean>>

    /**
     * WorkStatusBean is the type that Userinfo.stausBean holds.
     */
    @GET("rider_order/index")
    suspend fun getWorkStatus(): ResultBean<WorkStatusBean>

    @FormUrlEncoded
    @POST("rider_order/photograph")
    suspend fun uploadPhotograph(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * PickupOrderRequest fills this map with no, lat and lng.
     */
    @FormUrlEncoded
    @POST("rider_order/pickup")
    suspend fun pickup(@FieldMap map: Map<String, String>): ResultBean<Any>

    @FormUrlEncoded
    @POST("rider/scoreList")
    suspend fun getScoreList(@FieldMap map: Map<String, String>): ResultBean<ResultList<MoneyHistoryListBean>>

    /**
     * AcceptAssignedOrderRequest calls this with only the no key.
     */
    @FormUrlEncoded
    @POST("rider_order/passSendOrder")
    suspend fun passSendOrder(@FieldMap map: Map<String, String>): ResultBean<Any>

    @FormUrlEncoded
    @POST("rider_order/arrive")
    suspend fun arrive(@FieldMap map: Map<String, String>): ResultBean<Any>

    /**
     * All four values go in the query string. A null RequestId is omitted rather than sent empty.
     */
    @GET("sms/send")
    suspend fun sendSms(@Query("mobile") mobile: String,
                        @Query("event") event: String,
                        @Query("type") type: String,
                        @Query("RequestId") requestId: String?): ResultBean<Any>
}
