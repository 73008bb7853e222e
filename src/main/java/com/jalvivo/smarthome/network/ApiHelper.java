/*
 * Wraps each remote call of the app's REST service in a static method that sends the request
 * asynchronously and reports the outcome through one listener interface. Each request method first
 * makes sure the shared APIService exists, calling init if needed, then forwards its arguments to
 * the matching APIService method and enqueues the returned Retrofit Call. It then translates
 * Retrofit's onResponse and onFailure into OnRequestCompleted.onResponse and onFailure. The static
 * apiService field is the only state, and all methods share it. Callers pass an idRequest that
 * comes back unchanged in the callback, so one listener can serve several requests and tell the
 * replies apart; logout and addDevice report 0 instead.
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
import com.jalvivo.smarthome.models.PairInfo;
import com.jalvivo.smarthome.models.ProfileResponse;
import com.jalvivo.smarthome.models.RegisterResponse;
import com.jalvivo.smarthome.modules.time.models.TimeResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, so callers issue requests without creating or holding an instance of
 * this class.
 */
public class ApiHelper {
    private static String TAG = ApiHelper.class.getSimpleName();
    /**
     * Stays null until the first init, then holds the one service instance that every request
     * method uses.
     */
    private static APIService apiService;

    /**
     * Builds the service from a new RestClient only when none exists yet. Later calls see a
     * non-null field and return at once, so the first instance is kept and calling init repeatedly
     * is harmless.
     */
    public static void init() {
        if (apiService == null) {
            apiService = new RestClient().createAPIService();
        }
    }

    /**
     * Returns as soon as the request is queued; the outcome arrives later through
     * onRequestCompleted, tagged with idRequest. The listener and idRequest are captured by the
     * anonymous callback, which Java allows because neither parameter is reassigned.
     */
    public static void login(final String userName, String password, OnRequestCompleted onRequestCompleted, int idRequest) {
        // Repeats init's own null check so callers never need to call init first; whichever
        // request runs first creates the service.
        if (apiService == null) {
            init();
        }
        // enqueue runs the HTTP call off the calling thread and later invokes exactly one of
        // onResponse or onFailure.
        apiService.login(userName, password)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // Retrofit reaches onResponse for any HTTP reply, including 4xx and 5xx.
                        // isSuccessful is true only for status 200 to 299, and body() is null for
                        // non-2xx replies, so the listener can receive false together with a null
                        // body. A null listener does not stop the request: it is still sent, and
                        // the result is dropped.
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // onFailure covers cases where no usable HTTP reply exists, such as a
                        // network error or a body that could not be converted. The Throwable is
                        // passed on as is, with the same idRequest.
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Follows the same flow as login, but the credentials travel in a map the caller builds. The
     * helper neither checks nor adds keys; the map goes to APIService.loginFB unchanged, and the
     * reply is again a LoginResponse.
     */
    public static void loginFB(Map<String, String> body, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.loginFB(body)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * No separate token parameter is passed here, unlike the device and group calls, so everything
     * the request carries comes from the caller's map. The reply is a plain BaseResponse.
     */
    public static void changePassword(Map<String, String> body, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.changePassword(body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards name, email and password to APIService.register in that order. A successful reply
     * carries a RegisterResponse, which the listener receives typed only as T.
     */
    public static void register(String name, String email, final String password, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.register(name, email, password)
                .enqueue(new Callback<RegisterResponse>() {
                    @Override
                    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<RegisterResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Needs only the token and replies with a DevicesResponse. The listener is handed the body as
     * an untyped T, so it has to rely on idRequest to know that this is the type it got.
     */
    public static void getDevices(String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.getDevices(token)
                .enqueue(new Callback<DevicesResponse>() {
                    @Override
                    public void onResponse(Call<DevicesResponse> call, Response<DevicesResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<DevicesResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Same shape as getDevices, but yields a GroupsResponse. If both are issued with one listener,
     * their distinct idRequest values are what keep the replies apart, because enqueued calls can
     * complete in either order.
     */
    public static void getGroups(String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.getGroups(token)
                .enqueue(new Callback<GroupsResponse>() {
                    @Override
                    public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<GroupsResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Takes no idRequest: both callbacks report 0, so a listener that also uses 0 for another
     * request cannot tell that reply from this one.
     */
    public static void logout(String accessToken, OnRequestCompleted onRequestCompleted) {
        if (apiService == null) {
            init();
        }
        apiService.logout(accessToken)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null)
                            onRequestCompleted.onResponse(response.isSuccessful(), response.body(), 0);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, 0);
                    }
                });
    }

    /**
     * Needs only the email and no token; the listener receives a BaseResponse or a failure under
     * idRequest.
     */
    public static void forgotPassword(String email, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.forgotPassword(email)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Token-only read whose successful body is a ProfileResponse.
     */
    public static void getProfile(String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.getProfile(token)
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards token first, then deviceId, to APIService.checkRegisterdDevices, and the reply body
     * is a CheckRegisterResponse.
     */
    public static void checkRegisterDevices(String token, String deviceId, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.checkRegisterdDevices(token, deviceId)
                .enqueue(new Callback<CheckRegisterResponse>() {
                    @Override
                    public void onResponse(Call<CheckRegisterResponse> call, Response<CheckRegisterResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<CheckRegisterResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Like logout, takes no idRequest and reports 0 in both callbacks. The body map has Object
     * values so it can carry non-string fields, and it is sent after the token.
     */
    public static void addDevice(String accessToken, Map<String, Object> body, OnRequestCompleted onRequestCompleted) {
        if (apiService == null) {
            init();
        }
        apiService.addDevice(accessToken, body)
                .enqueue(new Callback<AddDeviceResponse>() {
                    @Override
                    public void onResponse(Call<AddDeviceResponse> call, Response<AddDeviceResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), 0);
                    }

                    @Override
                    public void onFailure(Call<AddDeviceResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, 0);
                    }
                });
    }

    /**
     * Group bodies are String-valued maps, unlike the Object-valued device bodies; the token is
     * forwarded first and the reply is an AddGroupResponse.
     */
    public static void addGroup(String accessToken, Map<String, String> body, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.addGroup(accessToken, body)
                .enqueue(new Callback<AddGroupResponse>() {
                    @Override
                    public void onResponse(Call<AddGroupResponse> call, Response<AddGroupResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AddGroupResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Carries only the map, with no token parameter, and replies with an AddCustomDeviceResponse.
     */
    public static void addCustomDevice(Map<String, Object> body, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.addCustomDevice(body)
                .enqueue(new Callback<AddCustomDeviceResponse>() {
                    @Override
                    public void onResponse(Call<AddCustomDeviceResponse> call, Response<AddCustomDeviceResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AddCustomDeviceResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Sends id then body with no token argument, unlike updateGroup and updateDevice, which both
     * pass one between the id and the body.
     */
    public static void updateCustomDevice(String id, Map<String, Object> body,
                                          OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.updateCustomDevice(id, body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards id, token and body in the same order as its own parameters; the reply is a
     * BaseResponse.
     */
    public static void updateGroup(String id, String token, Map<String, String> body,
                                          OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.updateGroup(id, token, body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Token-only read whose successful body is a ListCustomDeviceResponse.
     */
    public static void getCustomDevices(String accessToken, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.getCustomDevices(accessToken)
                .enqueue(new Callback<ListCustomDeviceResponse>() {
                    @Override
                    public void onResponse(Call<ListCustomDeviceResponse> call, Response<ListCustomDeviceResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<ListCustomDeviceResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * The helper takes accessToken before deviceId, but the service call receives them the other
     * way round. Swapping the arguments at a call site would send the token where the id belongs,
     * and since both are Strings the compiler cannot catch it.
     */
    public static void deleteDevice(String accessToken, String deviceId, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        // deviceId goes first, then accessToken; the reply reuses the AddDeviceResponse type.
        apiService.deleteDevice(deviceId, accessToken)
                .enqueue(new Callback<AddDeviceResponse>() {
                    @Override
                    public void onResponse(Call<AddDeviceResponse> call, Response<AddDeviceResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AddDeviceResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Same reversal as deleteDevice: the helper takes the token first, but the service call gets
     * groupID first.
     */
    public static void deleteGroup(String accessToken, String groupID, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        // groupID goes first, then accessToken; the reply reuses AddGroupResponse.
        apiService.deleteGroup(groupID, accessToken)
                .enqueue(new Callback<AddGroupResponse>() {
                    @Override
                    public void onResponse(Call<AddGroupResponse> call, Response<AddGroupResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AddGroupResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Same reversal again: id is forwarded before accessToken, and the reply reuses
     * AddCustomDeviceResponse.
     */
    public static void deleteCustomDevice(String accessToken, String id, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.deleteCustomDevice(id, accessToken)
                .enqueue(new Callback<AddCustomDeviceResponse>() {
                    @Override
                    public void onResponse(Call<AddCustomDeviceResponse> call, Response<AddCustomDeviceResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AddCustomDeviceResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * emails is a single String forwarded unchanged before the token. The helper does not split or
     * check it, and the reply is an AccountsResponse.
     */
    public static void getAccountsByEmail(String emails, String accessToken, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.getAccountByEmail(emails, accessToken)
                .enqueue(new Callback<AccountsResponse>() {
                    @Override
                    public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AccountsResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards deviceId, userToken and body in that order; the Object-valued map lets non-string
     * fields pass straight to the service.
     */
    public static void shareDevice(String deviceId, String userToken, Map<String, Object> body,
                                   OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.shareDevice(deviceId, userToken, body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards the three strings id, accessToken and account in the order they are declared.
     */
    public static void unShare(String id, String accessToken, String account,
                               OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.unShare(id, accessToken, account)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards the four strings id, accessToken, userId and owner unchanged. Because all four
     * share one type, an argument swapped at a call site still compiles and is sent as given.
     */
    public static void unshareForSharedUser(String id, String accessToken, String userId,  String owner,
                               OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.unshareForSharedUser(id, accessToken, userId, owner)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Same argument layout as shareDevice (deviceId, userToken, body), but calls
     * APIService.changeRole.
     */
    public static void changeRole(String deviceId, String userToken, Map<String, Object> body,
                                  OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.changeRole(deviceId, userToken, body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Its reply type is AddDeviceResponse, the same type used by addDevice and deleteDevice, while
     * the argument layout matches shareDevice.
     */
    public static void updateDevice(String deviceId, String userToken, Map<String, Object> body,
                                  OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.updateDevice(deviceId, userToken, body)
                .enqueue(new Callback<AddDeviceResponse>() {
                    @Override
                    public void onResponse(Call<AddDeviceResponse> call, Response<AddDeviceResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<AddDeviceResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Only isSuccessful and the BaseResponse reach the listener. The HTTP status code is not
     * forwarded, so a caller cannot tell, for example, a 401 from a 500; both arrive as false with
     * a null body.
     */
    public static void verifyToken(String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.verifyToken(token)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * pairInfo must not be null. Its getters run before any request exists, so a null throws
     * NullPointerException on the calling thread, and neither listener method is called.
     */
    public static void pair(PairInfo pairInfo, String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        // The token sits third, between the requesting side's device id and connection index and
        // the target side's. For example, device A connection 1 pairing with device B connection 2
        // sends A, 1, token, B, 2.
        apiService.pair(pairInfo.getDeviceWantPairId(), pairInfo.getConnectionWantPairIndex(), token, pairInfo.getDevicePairId(), pairInfo.getConnectionPairIndex())
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Same null rule for pairInfo as pair: the getters run on the calling thread before anything
     * is enqueued.
     */
    public static void unpair(PairInfo pairInfo, String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        // Uses the same five-argument layout as pair, with the token in the middle, but calls
        // APIService.unpair.
        apiService.unpair(pairInfo.getDeviceWantPairId(), pairInfo.getConnectionWantPairIndex(), token, pairInfo.getDevicePairId(), pairInfo.getConnectionPairIndex())
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Sends only the caller's map, with no separate token parameter, and reports a BaseResponse.
     */
    public static void fcms(Map<String, String> body, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.fcms(body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * deviceId comes before token here, matching the order of this method's own parameters.
     */
    public static void fcmsLogout(String deviceId, String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.fcmsLogout(deviceId, token)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });

    }


    /**
     * enable is a boxed Integer forwarded as is. The helper neither maps it from a boolean nor
     * checks its range, and a null value is passed straight through.
     */
    public static void enable(String deviceEnableId, String token, Integer enable, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.enable(deviceEnableId, token, enable)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });
    }

    /**
     * Forwards eight values in the same order as its parameters: deviceId, index, token, ruleName,
     * type, time, state, repeat. The numeric and flag values are boxed, so a null is handed to the
     * service unchanged.
     */
    public static void ruleAdd(String deviceId, Integer index, String token, String ruleName, Integer type, String time, Integer state, Boolean repeat, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.ruleAdd(deviceId, index, token, ruleName, type, time, state, repeat)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });

    }

    /**
     * The reply type TimeResponse comes from the time module's models package rather than the
     * shared models package; the listener still receives it as T.
     */
    public static void getConnectionRules(String deviceId, Integer index, String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.getConnectionRules(deviceId, index, token)
                .enqueue(new Callback<TimeResponse>() {
                    @Override
                    public void onResponse(Call<TimeResponse> call, Response<TimeResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<TimeResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });

    }

    /**
     * Same shape as enable (id, token, boxed Integer flag), but keyed by ruleId and sent through
     * APIService.enableRule.
     */
    public static void enableRule(String ruleId, String token, Integer enable, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.enableRule(ruleId, token, enable)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });

    }

    /**
     * Forwards ruleId before token and reports a plain BaseResponse.
     */
    public static void deleteRule(String ruleId, String token, OnRequestCompleted onRequestCompleted, int idRequest) {
        if (apiService == null) {
            init();
        }
        apiService.deleteRule(ruleId, token)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (onRequestCompleted != null) onRequestCompleted.onResponse(response.isSuccessful(), response.body(), idRequest);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (onRequestCompleted != null) onRequestCompleted.onFailure(t, idRequest);
                    }
                });

    }


    /**
     * One implementation can be passed to many requests. onResponse is a generic method, so the
     * implementation sees the body only as an unbounded T and must choose the concrete response
     * type itself. The idRequest echoed back unchanged (0 from logout and addDevice) is the only
     * tag this class supplies for that choice.
     */
    public interface OnRequestCompleted {
        <T> void onResponse(boolean isSuccessful, T body, int idRequest);

        /**
         * Receives the Throwable from Retrofit's onFailure. HTTP error statuses never come here;
         * they arrive through onResponse with isSuccessful false.
         */
        void onFailure(Throwable t, int idRequest);
    }

}
