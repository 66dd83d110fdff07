/*
 * Wraps the server's REST endpoints for the app. Each public method returns a Single or
 * Completable built by handing ApiClient2 a Callable that produces the URL, plus a parser or a
 * Callable that produces the body. Static helpers in the package build URLs and bodies and parse
 * responses, reading the base URL from ConfigManager each time they build one. signIn runs in a
 * fixed order: request a token, store the session, fetch the user and record its id and names,
 * check the password state, then read the stored id back to fetch customers and store the first
 * one. The SettingsStore and the auth token on requests are the state these steps share.
 */
package com.elromex.starcommon.api;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elromex.starcommon.account.AccountHelper;
import com.elromex.starcommon.account.AccountHelperProvider;
import com.elromex.starcommon.api2.AccountResourceApi;
import com.elromex.starcommon.api2.ApiTypes;
import com.elromex.starcommon.api2.FeatureApi;
import com.elromex.starcommon.api.errors.PasswordChangeRequiredException;
import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.models.Customer;
import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.FeatureCodes;
import com.elromex.starcommon.models.GroupWithUsers;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.Option;
import com.elromex.starcommon.models.PasswordState;
import com.elromex.starcommon.models.Token;
import com.elromex.starcommon.models.User;
import com.elromex.starcommon.models.UserInfo;
import com.elromex.starcommon.settings.SettingsStore;
import com.elromex.starcommon.utils.JsonMapper;
import com.elromex.starcommon.utils.UrlBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiClient implements ApiTypes, AccountResourceApi, FeatureApi {
    /**
     * Package-visible so that helper classes such as CustomerSaver log through the same logger.
     */
    static final Logger LOG = LoggerFactory.getLogger(ApiClient.class);

    protected final Context context;
    protected final ApiClient2 requests;
    /**
     * Package-visible: CustomerSaver writes the customer here, and UserIdCallable reads the user
     * id from it.
     */
    protected final SettingsStore settings;

    public ApiClient(Context context, ApiClient2 requests) {
        // The application context is kept so the client does not hold an Activity. storeSession
        // casts this context to AccountHelperProvider, so the Application class must implement
        // that interface.
        this.context = context.getApplicationContext();
        this.requests = requests;
        this.settings = new SettingsStore(this.context);
    }

    /**
     * Each stage runs only after the previous one succeeds, so a PasswordChangeRequiredException
     * from checkPasswordState ends the chain before customers are fetched. UserIdCallable supplies
     * the id for the customer fetch by reading back what onUserInfoReceived stored. The returned
     * Completable carries no value: its results are the stored session, the user fields and the
     * customer.
     */
    public io.reactivex.Completable signIn(final String email, final String password, final boolean allowNotNow) {
        return requestToken(email, password)
                .flatMap(TokenMapper.create(this, email, password))
                .flatMap(UserInfoMapper.create(this, email))
                .flatMapCompletable(PasswordStateMapper.create(allowNotNow))
                .andThen(io.reactivex.Single.fromCallable(UserIdCallable.create(this)))
                .flatMap(CustomersFetcher.create(this))
                .doOnSuccess(CustomerSaver.create(this))
                .ignoreElement();
    }

    /**
     * The session is stored first, so the token is already set on requests when the user lookup is
     * issued.
     */
    static io.reactivex.SingleSource<UserInfo> onTokenReceived(ApiClient client, String email, String password, Token token) {
        client.storeSession(token, email, password);
        return client.fetchUser(email);
    }

    /**
     * The id and names go into the "local" scope. UserIdCallable later reads "UserID" from that
     * same key and scope, so both places must change together.
     */
    static io.reactivex.SingleSource<PasswordState> onUserInfoReceived(ApiClient client, String email, UserInfo info) {
        SettingsStore store = new SettingsStore(client.context);
        store.setInteger("UserID", info.getId(), "local");
        store.setString("FirstName", info.getFirstName(), "local");
        store.setString("LastName", info.getLastName(), "local");
        return client.checkPassword(email);
    }

    // Fails when the server demands a password change that the user may not postpone
    static io.reactivex.CompletableSource checkPasswordState(boolean allowNotNow, PasswordState state) {
        // Worked cases: with displayPasswordChange true, notNow true and allowNotNow false, the
        // result is an error; with allowNotNow true, it completes; with displayPasswordChange
        // false, it always completes.
        if(state.isDisplayPasswordChange() && (!state.isDisplayNotNowOption() || !allowNotNow)) {
            return io.reactivex.Completable.error(new PasswordChangeRequiredException(state.isDisplayNotNowOption(), state.getHelpMessage()));
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * An account is added only when none exists, but the password and token are set every time, so
     * signing in again overwrites the stored password. The raw token string is also passed to
     * requests.
     */
    private void storeSession(Token token, String email, String password) {
        AccountHelper acc = ((AccountHelperProvider) context).getAccountHelper();
        if(!acc.hasAccount())
            acc.addAccount(email, password);
        acc.setPassword(password);
        acc.setToken(token);
        requests.setAuthToken(token.getToken());
        LOG.info("Updated token");
    }

    /**
     * TokenUrlCallable builds the URL from both credentials, and TokenParser maps the response
     * body to a Token.
     */
    public io.reactivex.Single<Token> requestToken(String email, String password) {
        return requests.get(TokenUrlCallable.create(email, password),
                TokenParser.getInstance());
    }

    public io.reactivex.Single<UserInfo> fetchUser(String email) {
        return requests.get(UrlFromStringCallable.create(email), UserInfoParser.getInstance());
    }

    static URL buildUserUrl(String email) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/email/{email}")
                .putPathParam("email", email)
                .build();
    }

    static UserInfo parseUserInfo(byte[] bytes) throws IOException {
        return JsonMapper.getInstance().fromBytes(bytes, UserInfo.class);
    }

    @Override
    public io.reactivex.Single<Map<String, String>> getSettings(int userId) {
        return requests.get(OptionsUrlCallable.create(userId),
                StringResponseParser.getInstance());
    }

    /**
     * The category starPhone matches the categoryName that buildOptionsBody writes, so the options
     * read and saved are the same set.
     */
    static URL buildOptionsUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userID}/options")
                .putPathParam("userID", userId)
                .putQueryParam("filter", "")
                .putQueryParam("category", "starPhone")
                .build();
    }

    /**
     * A null or empty list gives an empty map. With duplicate keys the later entry wins:
     * [{a,1},{a,2}] gives {a=2}.
     */
    static Map<String, String> parseOptions(byte[] bytes) throws IOException {
        List<Option> options = JsonMapper.getInstance().fromBytesList(bytes, Option.class);
        Map<String, String> map = new HashMap<>();
        if(options != null && options.size() > 0) {
            for(Option option : options) {
                map.put(option.getKey(), option.getValue());
            }
        }
        return map;
    }

    @Override
    public io.reactivex.Completable saveSettings(int userId, HashMap<String, String> options) {
        return requests.post(SaveOptionsUrlCallable.create(userId),
                MapBodyCallable.create(options));
    }

    static URL buildSaveOptionsUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/useroptions/user/{userID}/")
                .putPathParam("userID", userId)
                .build();
    }

    /**
     * Each entry becomes {"categoryName":"starPhone","key":k,"value":v}, and the whole array is
     * sent as the single form field jsondata. Array order follows HashMap iteration, which is not
     * specified.
     */
    static RequestBody buildOptionsBody(HashMap<String, String> options) {
        ArrayNode items = JsonNodeFactory.instance.arrayNode();
        for(Map.Entry<String, String> entry : options.entrySet()) {
            ObjectNode item = JsonNodeFactory.instance.objectNode();
            item.put("categoryName", "starPhone");
            item.put("key", entry.getKey());
            item.put("value", entry.getValue());
            items.add(item);
        }
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("jsondata", items.toString())
                .build();
    }

    /**
     * The id goes to both the URL and the parser because the response is keyed by that same user
     * id.
     */
    public io.reactivex.Single<List<Customer>> fetchCustomers(int id) {
        return requests.get(CustomersUrlCallable.create(id),
                CustomersParser.create(id));
    }

    static URL buildCustomersUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/portal/user/customer/list")
                .putQueryParam("userid", userId)
                .build();
    }

    // The response maps the user id to an object of customer id -> customer name
    static List<Customer> parseCustomers(int userId, byte[] bytes) throws IOException {
        // Example: for userId 42, the response {"42":{"7":"Main office"}} gives one Customer with
        // id 7 and name Main office. Integer.valueOf throws NumberFormatException for a customer
        // key that is not a number.
        Iterator<Map.Entry<String, JsonNode>> fields = JsonMapper.getInstance().getMapper().readTree(bytes)
                .get(Integer.toString(userId)).fields();
        List<Customer> customers = new ArrayList<>();
        while(fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            Customer customer = new Customer();
            customer.setId(Integer.valueOf(entry.getKey()));
            customer.setName(entry.getValue().asText());
            customers.add(customer);
        }
        return customers;
    }

    @Override
    public io.reactivex.Single<List<Location>> getLocations(int customerId) {
        // request parses a JSON array body into a List of the given model class.
        return request(LocationsUrlCallable.create(customerId),
                Location.class);
    }

    static URL buildLocationsUrl(int customerId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/customers/{customerID}/locations")
                .putPathParam("customerID", customerId)
                .putQueryParam("limit", 65535)
                .build();
    }

    @Override
    public io.reactivex.Single<List<User>> getUsers(int customerId) {
        return request(UsersUrlCallable.create(customerId),
                User.class);
    }

    static URL buildUsersUrl(int customerId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/customers/{customerID}/users")
                .putPathParam("customerID", customerId)
                .putQueryParam("limit", 65535)
                .build();
    }

    @Override
    public io.reactivex.Single<List<GroupWithUsers>> getGroups(int userId) {
        return request(GroupUrlCallable.create(userId),
                GroupWithUsers.class);
    }

    static URL buildGroupsUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userID}/groups/users")
                .putPathParam("userID", userId)
                .putQueryParam("limit", 65535)
                .build();
    }

    @Override
    public io.reactivex.Single<List<Extension>> getExtensions(int locationId) {
        return request(ExtensionsUrlCallable.create(locationId),
                Extension.class);
    }

    static URL buildExtensionsUrl(int locationId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/locations/{locationID}/extensions")
                .putPathParam("locationID", locationId)
                .putQueryParam("limit", 65535)
                .build();
    }

    @Override
    public io.reactivex.Single<List<Integer>> getUserIds(int userId) {
        // Despite the method name, this returns the ids of the users listed as favorites of
        // userId, not the user's own id.
        return requests.get(FavoritesUrlCallable.create(userId),
                FavoritesParser.getInstance());
    }

    static URL buildFavoritesUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userID}/favorites")
                .putPathParam("userID", userId)
                .putQueryParam("limit", 65535)
                .build();
    }

    /**
     * Reads the userIds array: {"userIds":[3,5]} gives [3,5]. Jackson's asInt returns 0 for a node
     * that is not numeric.
     */
    static List<Integer> parseFavorites(byte[] bytes) throws IOException {
        List<Integer> ids = new ArrayList<>();
        for(JsonNode node : JsonMapper.getInstance().getMapper().readTree(bytes).get("userIds")) {
            ids.add(node.asInt());
        }
        return ids;
    }

    public io.reactivex.Completable addFavorites(int userId, List<Integer> favorites) {
        return requests.post(AddFavoritesUrlCallable.create(userId),
                AddFavoritesBodyCallable.create(favorites));
    }

    static URL buildAddFavoritesUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userId}/favorites/add")
                .putPathParam("userId", userId)
                .build();
    }

    /**
     * Ids are joined with a pipe, so [3,5] is sent as the field fav_ids with the value 3|5.
     */
    static RequestBody buildAddFavoritesBody(List<Integer> favorites) {
        MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM);
        form.addFormDataPart("fav_ids", org.apache.commons.lang3.StringUtils.join(favorites, "|"));
        return form.build();
    }

    public io.reactivex.Completable removeFavorites(int userId, List<Integer> favorites) {
        return requests.post(RemoveFavoritesUrlCallable.create(userId),
                RemoveFavoritesBodyCallable.create(favorites));
    }

    static URL buildRemoveFavoritesUrl(int userId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userId}/favorites/remove")
                .putPathParam("userId", userId)
                .build();
    }

    /**
     * Same form format as the add body; only the target URL differs.
     */
    static RequestBody buildRemoveFavoritesBody(List<Integer> favorites) {
        MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM);
        form.addFormDataPart("fav_ids", org.apache.commons.lang3.StringUtils.join(favorites, "|"));
        return form.build();
    }

    public io.reactivex.Completable registerDevice(String regId, String deviceId, ApiTypes.ProductType product, ApiTypes.PushProvider provider, Map<String, String> headers) {
        return requests.post(DeviceUrlCallable.getInstance() ,
                JsonRequestCallable.create(regId, deviceId, product, provider, headers));
    }

    static URL buildDeviceUrl() throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/softdevice")
                .build();
    }

    /**
     * When headers are given, options holds them as a JSON string rather than a nested object:
     * {k=v} becomes "options":"{\"k\":\"v\"}". Null or empty headers leave options out.
     */
    static RequestBody buildDeviceBody(String regId, String deviceId, ApiTypes.ProductType product,
            ApiTypes.PushProvider provider, Map<String, String> headers) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("deviceToken", regId);
        body.put("deviceId", deviceId);
        body.put("application", product.label);
        body.put("service", provider.label);
        if(headers != null && !headers.isEmpty()) {
            JSONObject options = new JSONObject();
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                options.put(entry.getKey(), entry.getValue());
            }
            body.put("options", options.toString());
        }
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString());
    }

    /**
     * Sent as a DELETE with no body; the product label and the device id in the URL identify the
     * registration.
     */
    public io.reactivex.Completable unregisterDevice(ApiTypes.ProductType application, String deviceId) {
        return requests.delete(UnregisterDeviceCallable.create(application, deviceId));
    }

    /**
     * ChangePasswordCallable builds the URL from the user id, and the form body carries the email
     * and both passwords.
     */
    public io.reactivex.Completable changePassword(int userId, String email, String oldPassword, String newPassword) {
        return requests.post(ChangePasswordCallable.create(userId), ChangePasswordBodyCallable.create(email, oldPassword, newPassword));
    }

    /**
     * signIn reaches this through onUserInfoReceived, and checkPasswordState then judges the
     * returned PasswordState.
     */
    public io.reactivex.Single<PasswordState> checkPassword(String email) {
        return requests.get(CheckPasswordCallable.create(email),
                PasswordStateParser.getInstance());
    }

    @Override
    public io.reactivex.Single<FeatureCodes> getFeatureCodes(int id) {
        return requests.get(FeatureCodesUrlCallable.create(id),
                JsonResponseParser.getInstance());
    }

    static URL buildFeatureCodesUrl(int customerId) throws MalformedURLException {
        return new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/customers/{customerID}/featurecodes")
                .putPathParam("customerID", customerId)
                .build();
    }

    static FeatureCodes parseFeatureCodes(byte[] bytes) throws IOException {
        return JsonMapper.getInstance().fromBytes(bytes, FeatureCodes.class);
    }

    /**
     * ListParser returns Object, so the list type is only assumed here and is not checked when the
     * response is parsed.
     */
    protected final <T> io.reactivex.Single<List<T>> request(Callable<URL> url, Class<T> model) {
        return requests.get(url,
                ListParser.create(model));
    }
}
