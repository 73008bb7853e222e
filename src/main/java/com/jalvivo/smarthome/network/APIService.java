/*
 * Declares the server's HTTP endpoints as a Retrofit interface. RestClient turns it into a working
 * implementation, and each method returns an unexecuted Call whose JSON body Gson maps onto the
 * named response type. @Path values fill the braces in the relative URL and @Query values are
 * appended to it, while on @FormUrlEncoded methods the @Field and @FieldMap values form the
 * request body. Depending on the endpoint, the access token travels as a query parameter or as a
 * form field, so callers must follow each signature.
 */
package com.jalvivo.smarthome.network;

import com.jalvivo.smarthome.models.AccountsResponse;
import com.jalvivo.smarthome.models.AddCustomDeviceResponse;
import com.jalvivo.smarthome.models.AddDeviceResponse;
import com.jalvivo.smarthome.models.AddGroupResponse;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.CheckRegisterResponse;
import com.jalvivo.smarthome.models.DevicesResponse;
import com.jalvivo.smarthome.models.GroupsResponse;
import com.jalvivo.smarthome.models.ListCustomDeviceResponse;
import com.jalvivo.smarthome.models.LoginResponse;
import com.jalvivo.smarthome.models.ProfileResponse;
import com.jalvivo.smarthome.models.RegisterResponse;
import com.jalvivo.smarthome.modules.time.models.TimeResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

    /**
     * These form field names are capitalised, unlike register's lowercase names, and the server
     * receives them exactly as written.
     */
    @FormUrlEncoded
    @POST("api/accounts/login")
    Call<LoginResponse> login(@Field("Email") String username, @Field("Password") String password);

    @FormUrlEncoded
    @POST("api/accounts/Register")
    Call<RegisterResponse> register(@Field("name") String name, @Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/accounts/logout")
    Call<BaseResponse> logout(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/accounts/forgotPassword")
    Call<BaseResponse> forgotPassword(@Field("email") String email);

    @GET("api/accounts/getUser")
    Call<ProfileResponse> getProfile(@Query("token") String token);

    /**
     * All form fields come from the map, and its keys are sent verbatim as field names.
     */
    @FormUrlEncoded
    @POST("api/accounts/loginWithfacebook")
    Call<LoginResponse> loginFB(@FieldMap Map<String, String> params);

    @GET("api/accounts/getaccountwithemail")
    Call<AccountsResponse> getAccountByEmail(@Query("email") String email, @Query("token") String token);

    //region Device
    @FormUrlEncoded
    @POST("api/devices/add")
    Call<AddDeviceResponse> addDevice(@Query("token") String token, @FieldMap Map<String, Object> params);

    /**
     * Both the token and the device id go in the URL query, so this GET has no body.
     */
    @GET("api/devices/registered")
    Call<CheckRegisterResponse> checkRegisterdDevices(@Query("token") String token, @Query("device_id") String deviceId);

    @GET("api/devices")
    Call<DevicesResponse> getDevices(@Query("token") String token);

    /**
     * The path id selects the device, the token goes in the query, and every other field comes
     * from the map.
     */
    @FormUrlEncoded
    @POST("api/devices/{id}")
    Call<AddDeviceResponse> updateDevice(@Path("id") String id, @Query("token") String token, @FieldMap Map<String, Object> params);

    /**
     * The connection index is sent twice from two separate arguments, once in the path and once as
     * a form field. The device_id form field sits alongside the path id, and callers fill each one
     * themselves.
     */
    @FormUrlEncoded
    @POST("api/devices/{id}/pair/{index}")
    Call<BaseResponse> pair(@Path("id") String id, @Path("index") int pathIndex, @Field("token") String token, @Field("device_id") String deviceId, @Field("index") int index);

    /**
     * Uses the same path and field layout as pair.
     */
    @FormUrlEncoded
    @POST("api/devices/{id}/unpair/{index}")
    Call<BaseResponse> unpair(@Path("id") String id, @Path("index") int pathIndex, @Field("token") String token, @Field("device_id") String deviceId, @Field("index") int index);

    @FormUrlEncoded
    @POST("api/devices/{id}/share")
    Call<BaseResponse> shareDevice(@Path("id") String id, @Query("token") String token, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/devices/{id}/unshare")
    Call<BaseResponse> unShare(@Path("id") String id, @Query("token") String token, @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("api/devices/{id}/unshareForSharedUser")
    Call<BaseResponse> unshareForSharedUser(@Path("id") String id, @Query("token") String token, @Field("user_id") String user_id, @Field("owner") String owner);

    @POST("api/devices/{id}/delete")
    Call<AddDeviceResponse> deleteDevice(@Path("id") String id, @Query("token") String token);
    //endregion

    //region Custom Device
    @FormUrlEncoded
    @POST("api/customdevices/add")
    Call<AddCustomDeviceResponse> addCustomDevice(@FieldMap Map<String, Object> params);

    @GET("api/customdevices")
    Call<ListCustomDeviceResponse> getCustomDevices(@Query("token") String token);

    /**
     * There is no token argument, so whatever the server needs comes only from the map.
     */
    @FormUrlEncoded
    @POST("api/customdevices/{id}")
    Call<BaseResponse> updateCustomDevice(@Path("id") String id, @FieldMap Map<String, Object> params);

    /**
     * This is a bodyless POST, like deleteDevice.
     */
    @POST("api/customdevices/{id}/delete")
    Call<AddCustomDeviceResponse> deleteCustomDevice(@Path("id") String id, @Query("token") String token);
    //endregion

    //region Group
    @FormUrlEncoded
    @POST("api/groups/add")
    Call<AddGroupResponse> addGroup(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * The map here is typed String to String, unlike the Object-valued maps of the device calls.
     */
    @FormUrlEncoded
    @POST("api/groups/{id}")
    Call<BaseResponse> updateGroup(@Path("id") String id, @Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Only the path id and the query token are sent, with no form body.
     */
    @POST("api/groups/{id}/delete")
    Call<AddGroupResponse> deleteGroup(@Path("id") String id, @Query("token") String token);

    @GET("api/groups")
    Call<GroupsResponse> getGroups(@Query("token") String token);
    //endregion

    @FormUrlEncoded
    @POST("api/accounts/changePassword")
    Call<BaseResponse> changePassword(@FieldMap Map<String, String> params);

    /**
     * The token is a form field here, whereas most device calls above put it in the query.
     */
    @FormUrlEncoded
    @POST("api/devices/{id}/enable")
    Call<BaseResponse> enable(@Path("id") String id, @Field("token") String token, @Field("enable") Integer enable);

    @FormUrlEncoded
    @POST("api/devices/{id}/changeRoleToUser")
    Call<BaseResponse> changeRole(@Path("id") String id, @Query("token") String token, @FieldMap Map<String, Object> params);

    //region Time
    @FormUrlEncoded
    @POST("api/rules/devices/{id}/connections/{index}/add")
    Call<BaseResponse> ruleAdd(@Path("id") String id, @Path("index") Integer index,
                               @Field("token") String token, @Field("name") String name, @Field("time_type") Integer timeType,
                               @Field("time_value") String timeValue, @Field("a_value") Integer aValue,
                               @Field("repeat") Boolean repeat);

    /**
     * Unlike rule creation, the connection index goes in the query here, not in the path.
     */
    @GET("api/rules/devices/{id}")
    Call<TimeResponse> getConnectionRules(@Path("id") String id, @Query("index") Integer index, @Query("token") String token);

    @FormUrlEncoded
    @POST("api/rules/{ruleId}/enable")
    Call<BaseResponse> enableRule(@Path("ruleId") String ruleId, @Field("token") String token, @Field("enable") Integer enable);

    /**
     * The rule id is in the path, and the token is the only form field.
     */
    @FormUrlEncoded
    @POST("api/rules/{ruleId}/delete")
    Call<BaseResponse> deleteRule(@Path("ruleId") String ruleId, @Field("token") String token);
    //endregion

    @GET("api/accounts/verifyToken")
    Call<BaseResponse> verifyToken(@Query("token") String token);

    /**
     * All form fields come from the map.
     */
    @FormUrlEncoded
    @POST("api/fcms")
    Call<BaseResponse> fcms(@FieldMap Map<String, String> params);

    /**
     * The token is sent as a form field next to device_id.
     */
    @FormUrlEncoded
    @POST("api/fcms/logout")
    Call<BaseResponse> fcmsLogout(@Field("device_id") String device_id, @Field("token") String token);
}
