/*
 * Calls the app's backend and turns its replies into callbacks or return values. Most public
 * static methods build a url from AppConstants.BASE_API_URL and APP_ID and start a nested
 * AsyncTask. The task's doInBackground does the HTTP request through RequestHelper, and its
 * onPostExecute passes the JSON or parsed model to an ApiCallback on the main thread. The entry
 * methods wrap the caller's ResultCallback in an anonymous DefaultApiCallback that overrides one
 * method and turns null or flag checks into onSuccess or onError. Other methods, such as
 * fetchCollectionProducts, fetchSearchProducts and fetchPincodeCheck, block and return the
 * JSONObject directly, so they must run off the main thread. Several replies also write shared
 * static fields in AppConfig, AppConstants, CartActivity and UserSession.
 */
package com.qualaro.robin.network;

import android.os.AsyncTask;
import android.util.Base64;

import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.http.RequestHelper;
import com.qualaro.robin.kotlin.MyApplicationKt;

import app.product.model.AppConfig;
import app.product.model.AppConstants;
import app.product.model.AppNotification;
import app.product.model.DeliveryArea;
import app.product.model.Order;
import app.product.model.Product;
import app.product.model.UserSession;

import com.qualaro.utils.StringUtils;
import com.qualaro.utils.TranslationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and each nested task keeps its own result and
 * callback fields for a single run, since an AsyncTask can be executed only once.
 */
public class ApiClient {
    /**
     * The id string goes to SearchProductsTask as its only execute argument. A failed request
     * calls onProductsFailed, which this wrapper does not override, so apiCallback is told nothing
     * in that case.
     */
    public static void fetchSearchResults(String productIDs,DefaultApiCallback apiCallback){
        try {
            // Creating the task can throw if not on a thread that may start it; that is caught and
            // the callback never fires.
            new SearchProductsTask(new DefaultApiCallback(){
                @Override
                public void onProducts(List<Product> products, List<Product> shopifyProducts) {
                    // Forwards both lists unchanged: ordinary products first, then the shopify and
                    // kr products merged into the second list.
                    apiCallback.onProducts(products,shopifyProducts);
                }

            }).execute(productIDs);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The json argument is JSON text that the task parses itself, so text that is not valid JSON
     * leaves the result null. That reaches onProductsFailed, which this wrapper leaves as the
     * no-op default.
     */
    public static void fetchCheckoutAvailability(String json,DefaultApiCallback apiCallback){
        new CheckAvailabilityTask(new DefaultApiCallback(){

                                      @Override
                                      public void onProducts(List<Product> products, List<Product> shopifyProducts) {
                                          // The second list is always empty for this endpoint,
                                          // since CheckAvailabilityTask never fills it.
                                          apiCallback.onProducts(products,shopifyProducts);
                                      }
                                  }
        ).execute(json);
    }

    /**
     * The url is the execute argument, while params and jsonObject are sent by
     * RequestHelper.postJsonWithParams. An exception thrown inside the caller's onSuccess or
     * onError is caught here, logged and printed, and not rethrown.
     */
    public static void postDeviceId(String url, JSONObject params,JSONObject jsonObject, final ResultCallback<JSONObject> apiCallback){
        new PostDeviceTask(params,jsonObject,new DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {
                try {
                    if(json != null) {
                        // Success requires a device_id in the response; anything else, including
                        // null, reports an error.
                        if (json.has("device_id")) {
                            apiCallback.onSuccess(json);
                        } else {
                            apiCallback.onError("Error");
                        }
                    }else {
                        apiCallback.onError("Error");
                    }
                } catch (Exception e) {
                    MyApplicationKt.logException(e, false);
                    e.printStackTrace();
                }
            }
        }).execute(url);
    }

    /**
     * Same shape as postDeviceId, but it uses PostSessionTask and requires a different key in the
     * reply.
     */
    public static void postSessionToken(String url, JSONObject params,JSONObject jsonObject, final ResultCallback<JSONObject> apiCallback){
        new PostSessionTask(params,jsonObject,new DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {
                try {
                    if(json != null) {
                        // Success requires a session_token in the response.
                        if (json.has("session_token")) {
                            apiCallback.onSuccess(json);
                        } else {
                            apiCallback.onError("Error");
                        }
                    }else {
                        apiCallback.onError("Error");
                    }
                } catch (Exception e) {
                    MyApplicationKt.logException(e, false);
                    e.printStackTrace();
                }
            }
        }).execute(url);
    }

    /**
     * The json text is posted to the zipcode validator. The caller's onValidation gets the reply
     * object, or null when the text does not parse or the request fails, so it must handle null.
     */
    public static void fetchZipcodeValidation(String json,DefaultApiCallback apiCallback){
        new ValidateZipcodeTask(new DefaultApiCallback(){
                                  @Override
                                  public void onValidation(JSONObject response) {
                                      // The parent call is a no-op; the null response on failure
                                      // is forwarded unchanged.
                                      super.onValidation(response);
                                      apiCallback.onValidation(response);
                                  }
                              }

        ).execute(json);
    }


//Fetch Shopify products
    public static void fetchShopifyProduct(Product product,ProductCallback productCallback){
        // The product is passed through so the parser can combine the response with it.
        new GetShopifyProductTask((data)-> productCallback.onProduct(data),
                product ).execute();

    }
    /**
     * Single-method interface, so fetchShopifyProduct can pass a lambda for it.
     */
    public interface ProductCallback{
        void onProduct(Product product);
    }
    /**
     * Takes no execute arguments; the product id comes from the Product given to the constructor.
     */
    public static class GetShopifyProductTask extends AsyncTask<String, Integer, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        JSONObject result;
        ApiClient.ProductCallback callback;
        Product product;
        public GetShopifyProductTask(final ApiClient.ProductCallback callback, Product product) {
            this.callback = callback;
            this.product = product;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The product id is appended without encoding. A null product throws here, is
                // caught, and leaves result null.
                String url = AppConstants.BASE_API_URL + "/shopifyProduct?appid=" + AppConstants.APP_ID + "&productid=" +product.getProductID();
                result = RequestHelper.getJson(url);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On a failed request the callback gets an empty Product, never null.
            Product shopifyProduct = new Product();
            if(this.result != null) {
                // Gets both the response and the original product, so whatever the parser returns
                // is what the callback sees.
                shopifyProduct = OrderJsonParser.parseShopifyProduct(this.result, product);
            }
            callback.onProduct(shopifyProduct);
        }

    }

    //Fetch Telrivel Availability
    public static void fetchTelrivelAvailability(String json,DefaultApiCallback apiCallback){
        // Same wrapping as fetchCheckoutAvailability: a failed request reaches onProductsFailed,
        // which this wrapper does not override.
        new CheckTelrivelAvailabilityTask(new DefaultApiCallback(){

                                            @Override
                                            public void onProducts(List<Product> products, List<Product> shopifyProducts) {
                                                apiCallback.onProducts(products,shopifyProducts);
                                            }
                                        }



        ).execute(json);
    }
    /**
     * Variant of CheckAvailabilityTask that adds no minMaxify handling, writes no AppConfig fields
     * and parses with parseTelrivelProducts.
     */
    public static class CheckTelrivelAvailabilityTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiClient.ApiCallback callback;

        public CheckTelrivelAvailabilityTask(ApiClient.ApiCallback callback) {
            this.callback = callback;
        }


        @Override
        protected Void doInBackground(String... strings) {

            // Same checkout availability path as CheckAvailabilityTask, with an extra
            // availabilty=telrivel query parameter spelled as shown.
            String url = AppConstants.BASE_API_URL + "/checkout/availability?appid=" + AppConstants.APP_ID+
                    "&availabilty=telrivel";
            try {
                // strings[0] must be JSON object text; a JSONException is printed and leaves
                // result null, which later selects onProductsFailed.
                result = RequestHelper.postJson(url, new JSONObject(strings[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if(result != null) {
                List<Product> products = new ArrayList<>();
                // Never filled in this task, so the second list handed to the callback is always
                // empty.
                List<Product> shopifyProducts = new ArrayList<>();
                try {
                    // On parse failure an empty list is still reported as a successful result.
                    products = AppConfigSaver.parseTelrivelProducts(result.getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onProducts(products,shopifyProducts);
            }else {
                // Always passes null, so the failure handler gets no partial list.
                callback.onProductsFailed(null);
            }
        }
    }


    /**
     * The caller's onSuccess is always called, with a list that may be empty; onError is never
     * called, because the task reports a failed request as no areas.
     */
    public static void fetchDeliveryAreas(final ResultCallback<List<DeliveryArea>> apiCallback) {
        new GetDeliveryAreasTask(new DefaultApiCallback(){

            // Has no @Override annotation but still overrides DefaultApiCallback.onDeliveryAreas,
            // which GetDeliveryAreasTask calls.
            public void onDeliveryAreas(List<DeliveryArea> areas) {
                apiCallback.onSuccess(areas);
            }

        }).execute();
    }

    /**
     * Plain GET through the body-less GetJsonTask constructor. Any non-null JSON counts as
     * success, whatever its content.
     */
    public static void fetchUrlJson(String url, final ResultCallback<JSONObject> apiCallback) {
        new GetJsonTask(new DefaultApiCallback(){

            @Override
            public void onJson(JSONObject json) {
                if(json != null) {
                    apiCallback.onSuccess(json);
                }else {
                    apiCallback.onError("Error while fetching json data");
                }
            }
        }).execute(url);
    }

    public static void fetchJson(String url, JSONObject jsonObject, final ResultCallback<JSONObject> apiCallback) {
        // Same as fetchJsonWithCheck with no extra params.
        fetchJsonWithCheck(url, null, jsonObject, apiCallback);
    }

    /**
     * Example: {"status":"failure","message":"Out of stock"} calls onError("Out of stock");
     * {"status":"failure"} calls onError with the default text; {"status":"ok","data":[]} calls
     * onSuccess with the whole object.
     */
    public static void fetchJsonWithCheck(String url,JSONObject params, JSONObject jsonObject, final ResultCallback<JSONObject> apiCallback) {
        new PostJsonTask(params,jsonObject,new DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {
                try {
                    if(json != null) {
                        // A response without a "status" field counts as an error even if it holds
                        // data; only "failure" is treated as failure.
                        if (json.has("status")) {
                            // The comparison is exact and case-sensitive, so "Failure" or "FAILED"
                            // count as success.
                            if (json.getString("status").equals("failure")) {
                                apiCallback.onError(json.optString("message", "Error while fetching json data"));
                            } else {
                                apiCallback.onSuccess(json);
                            }
                        } else {
                            apiCallback.onError("Error while fetching json data");
                        }
                    }else {
                        apiCallback.onError("Error while fetching json data");
                    }
                } catch (Exception e) {
                    MyApplicationKt.logException(e, false);
                    e.printStackTrace();
                }
            }
        }).execute(url);
    }

    /**
     * Same flow as fetchJsonWithCheck, keyed on "success" instead of "status".
     */
    public static void fetchJsonWithSuccessCheck(String url,JSONObject params, JSONObject jsonObject, final ResultCallback<JSONObject> apiCallback) {
        new PostJsonTask(params,jsonObject,new DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {
                try {
                    if(json != null) {
                        // Here the flag is "success"; only the text "false" fails, so a missing
                        // flag is an error but any other value succeeds.
                        if (json.has("success")) {
                            // Android's getString turns a boolean into its text, so both
                            // "success":false and "success":"false" fail; "success":0 succeeds.
                            if (json.getString("success").equals("false")) {
                                apiCallback.onError(json.optString("message", "Error while fetching json data"));
                            } else {
                                apiCallback.onSuccess(json);
                            }
                        } else {
                            apiCallback.onError("Error while fetching json data");
                        }
                    }else {
                        apiCallback.onError("Error while fetching json data");
                    }
                } catch (Exception e) {
                    MyApplicationKt.logException(e, false);
                    e.printStackTrace();
                }
            }
        }).execute(url);
    }

    /**
     * The body comes before params here, and PostMessageTask takes them in that same order, which
     * is the reverse of the other post tasks. Only the message text reaches the caller, so a reply
     * like {"status":"failure","message":"Denied"} still calls onSuccess("Denied").
     */
    public static void postMessage(String url, JSONObject body, JSONObject params, final ResultCallback<String> apiCallback) {
        new PostMessageTask(body,params,new DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {
                if(json != null) {
                    if (json.has("message")) {
                        apiCallback.onSuccess(json.optString("message"));
                    }else {
                        apiCallback.onError("Error while fetching json data");
                    }
                }else {
                    apiCallback.onError("Error while fetching json data");
                }
            }
        }).execute(url);
    }



    /**
     * With a non-null body the task posts it with RequestHelper.postJson; with a null body it does
     * a plain GET, like fetchUrlJson.
     */
    public static void fetchJsonWithBody(String url, JSONObject body, final ResultCallback<JSONObject> apiCallback) {
        new GetJsonTask(body, new DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {
                if(json != null) {
                    apiCallback.onSuccess(json);
                }else {
                    apiCallback.onError("Error while fetching json data");
                }
            }
        }).execute(url);
    }

    /**
     * Runs synchronously on the calling thread; must not be called from the main thread.
     */
    public static JSONObject fetchPincodeCheck(String productID, String pincode){
        // productID and pincode go into the url without encoding, so values with spaces or '&'
        // change the query.
        String url = AppConstants.BASE_API_URL + "/v0.6/pincodecheck?productid=" + productID + "&pincode="
                + pincode + "&appid=" + AppConstants.APP_ID;
        return RequestHelper.getJson(url);
    }

    /**
     * The day is the single execute argument. The area may be null, and then the slot request has
     * no zipcode or region. The caller always gets onSuccess, with an empty list on any failure.
     */
    public static void fetchDeliverySlots(String day,DeliveryArea area, final ResultCallback<List<String>> apiCallback) {
        new GetDeliverySlotsTask(new DefaultApiCallback(){
            public void onDeliverySlots(List<String> slots) {
                apiCallback.onSuccess(slots);
            }
        },area).execute(day);
    }

    /**
     * Uses a raw List callback type; the value passed is the List<AppNotification> from
     * GetNotificationsTask.
     */
    public static void fetchNotifications(final ResultCallback<List> apiCallback){
        new GetNotificationsTask(new DefaultApiCallback(){
            @Override
            public void onNotifications(List<AppNotification> notifications) {
                if (notifications != null) {
                    apiCallback.onSuccess(notifications);
                } else {
                    apiCallback.onError("Error while fetching json data");
                }
            }
        }).execute();
    }

    /**
     * Fire-and-forget: nothing is returned and no callback is taken, so callers see the result
     * only by reading currentRewardPoints on the current user later.
     */
    public static void fetchStoreCredits(){
        try {
            // The customer id is encoded before going into the url; a missing user throws and is
            // caught below, so nothing is fetched.
            String customerID = StringUtils.encode(UserSession.getCurrentUser().id);
            String url = AppConstants.BASE_API_URL + "/v1/get_store_credits?appid=" + AppConstants.APP_ID +
                    "&customer_id=" + customerID;
            fetchUrlJson(url, new ResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // getString fails when current_points is absent or null, and that
                                // exception is caught below, so a reply without points changes
                                // nothing.
                                String credits = response.getString("current_points");
                                // current_points is read as a string and parsed, so a numeric or
                                // string value both work; a non-number leaves the stored points
                                // unchanged.
                                float currentCredits = Float.parseFloat(credits);
                                // The current user is looked up again when the reply arrives, so
                                // the points go to whoever is current at that moment. A throw here
                                // is caught by the surrounding handler.
                                UserSession.getCurrentUser().currentRewardPoints = currentCredits;
                            }catch (final Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Errors are ignored, so the previous reward points stay in place.
                        @Override
                        public void onError(String msg) {
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends the same request as addTagsToOrder but prints the reply, which may be null, to
     * standard output. The order id goes in unencoded, and the device id is read from AppConfig
     * when the url is built.
     */
    static public void addTagsToOrderLogged(String orderid){
        String url = AppConstants.BASE_API_URL + "/add_tags_to_order?appid="+ AppConstants.APP_ID +"&order_id=" + orderid + "&device_id=" + AppConfig.deviceId;
        new GetJsonTask(new ApiClient.DefaultApiCallback(){

            @Override
            public void onJson(JSONObject json) {
                System.out.println("success==="+ json);
            }
        }).execute(url);
    }
    /**
     * Sends the tag request and ignores the reply, so success and failure look the same to
     * callers.
     */
    static public void addTagsToOrder(String orderid){
        String url = AppConstants.BASE_API_URL + "/add_tags_to_order?appid="+ AppConstants.APP_ID +"&order_id=" + orderid + "&device_id=" + AppConfig.deviceId;
        new GetJsonTask(new ApiClient.DefaultApiCallback(){
            @Override
            public void onJson(JSONObject json) {

            }
        }).execute(url);
    }
    /**
     * Every method is a no-op so unhandled events are silently dropped.
     */
    public static class DefaultApiCallback implements ApiCallback {

        @Override
        public void onValidation(JSONObject response) {

        }

        @Override
        public void onJson(JSONObject json) {

        }

        @Override
        public void onProducts(List<Product> collectionProducts, List<Product> products) {

        }

        @Override
        public void onProduct(Product product) {

        }

        @Override
        public void onProductsFailed(List<Product> collectionProducts) {

        }

        @Override
        public void onNotifications(List<AppNotification> notifications) {

        }

        /**
         * Not part of ApiCallback, so it can only be called through a DefaultApiCallback
         * reference. That is why GetDeliveryAreasTask and GetDeliverySlotsTask store their
         * callback as DefaultApiCallback.
         */
        public void onDeliveryAreas(List<DeliveryArea> areas){

        }

        public void onDeliverySlots(List<String> slots){

        }

    }

    /**
     * The store data task takes no arguments. Any non-null JSON is passed on as success, and a
     * null reply becomes onError("invalid").
     */
    public static void fetchStoreData(final ResultCallback<JSONObject> apiCallback) {

            new GetStoreDataTask(new DefaultApiCallback() {
                @Override
                public void onJson(JSONObject json) {
                    if (json == null) {
                        apiCallback.onError("invalid");
                    } else {
                        apiCallback.onSuccess(json);
                    }
                }
            }).execute();
    }
    //Fetch Collection products
    public static JSONObject fetchCollectionProducts(String collectionid, Integer page,
                                              String filter, String sort, String cursor) {
        // Collection id is appended after the shared query and is not encoded.
        String url = buildProductsUrl(page, filter, sort, cursor, null)+"&collectionid=" + collectionid;
        // The language check is repeated in each product fetcher. The check on length greater than
        // zero means an empty current language adds no parameter.
        if(AppConfig.multiLanguageEnabled && TranslationUtils.currentLanguage().length()>0){
            url = url + "&language_code=" + TranslationUtils.currentLanguage();
        }
        return RequestHelper.getJson(url);
    }
    /**
     * Synchronous like the other product fetchers. url_params goes both to buildProductsUrl and,
     * Base64 encoded, into the deeplink parameter below.
     */
    public static JSONObject fetchProductByHandle(String collectionHandle, Integer page, String filter, String sort,
                                                     String cursor,String url_params) {
        String url = buildProductsUrl(page, filter, sort, cursor,url_params);
        try {
            // The handle is UTF-8 encoded, but only UnsupportedEncodingException is caught, so a
            // null handle throws out of this method.
            url = url + "&handle=" + URLEncoder.encode(collectionHandle,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
            // Language is appended only when multi-language is on and a code is set, so an empty
            // code never produces an empty parameter.
            if(AppConfig.multiLanguageEnabled && TranslationUtils.currentLanguage().length()>0){
                url = url + "&language_code=" + TranslationUtils.currentLanguage();
            }
            try{
                if(url_params!=null && !url_params.isEmpty()){
                    byte[] data = url_params.getBytes("UTF-8");
                    // The raw deeplink params are Base64 encoded without line breaks so they
                    // travel as one query value; for example "a=1" becomes "YT0x".
                    String encodedUrlParams = Base64.encodeToString(data, Base64.NO_WRAP);
                    url = url + "&initial=" + AppConstants.IS_INITIAL_FILTER + "&deeplink_url_params="+ encodedUrlParams;
                    // The initial flag is sent as true only on the first deeplink request carrying
                    // url params; after that every call sends false until something resets the
                    // shared constant.
                    AppConstants.IS_INITIAL_FILTER = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return RequestHelper.getJson(url);
    }

    //Fetch search json without the suggestion flag
    public static JSONObject fetchSearchWithoutSuggestion(String keyword, Integer page, String filter,
                                                       String sort, String cursor) {
        // Always passes false, so the suggestion flag never appears in the url.
        return fetchSearchProducts(keyword,page,filter,sort,cursor,false);
    }

    //Fetch search json
    public static JSONObject fetchSearchProducts(String keyword, Integer page, String filter,
                                                 String sort, String cursor, Boolean suggestionCall) {
        String url = buildProductsUrl(page, filter, sort, cursor, null);
        try {
            // URLEncoder uses form encoding, so the keyword "red shoes" becomes "red+shoes" and
            // "a&b" becomes "a%26b".
            url = url + "&q=" + URLEncoder.encode(keyword,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(AppConfig.multiLanguageEnabled && TranslationUtils.currentLanguage().length()>0){
            url = url + "&language_code=" + TranslationUtils.currentLanguage();
        }
        // Unboxing a null flag here throws; callers must pass true or false.
        if(suggestionCall){
            url = url + "&suggestion_call=true";
        }
        return RequestHelper.getJson(url);
    }

    //Fetch vendor jsonobject
    public static JSONObject fetchVendorProducts(String vendor, Integer page, String filter,
                                                 String sort, String cursor){
        String url = buildProductsUrl(page, filter, sort, cursor, null);
        try {
            // The vendor is form-encoded too; for example "A & B" becomes "A+%26+B".
            url = url + "&vendor=" + URLEncoder.encode(vendor,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(AppConfig.multiLanguageEnabled && TranslationUtils.currentLanguage().length()>0){
            url = url + "&language_code=" + TranslationUtils.currentLanguage();
        }
        return RequestHelper.getJson(url);
    }

    /**
     * Blocks the calling thread, like fetchPincodeCheck, and returns null whenever
     * RequestHelper.getJson does.
     */
    public static JSONObject fetchProductsById(String productIDs) {
        String url = buildProductsByIdUrl(productIDs);
        return RequestHelper.getJson(url);
    }

    /**
     * The customer id is the task's only execute argument and goes into the url unencoded.
     */
    public static void fetchOrders(String customerID, final ResultCallback<List<Order>> apiCallback) {

        new GetOrdersTask(new DefaultApiCallback(){

            @Override
            public void onJson(JSONObject json) {
                // A null response is reported as an error; parse output is passed on as is.
                if (json != null) {
                    // The whole reply goes to OrderJsonParser.parseOrders, and its result is
                    // passed to onSuccess even if it is empty.
                    apiCallback.onSuccess(OrderJsonParser.parseOrders(json));
                }else
                    apiCallback.onError("Error while fetching json data");
            }
        }).execute(customerID);

    }

    // idType "product_handle" looks the product up by handle, any other value by product id
    public static void fetchProductDetails(String idType, String productID, final ResultCallback<Product> apiCallback) {
        // Argument order matters: GetProductTask reads strings[0] as the id or handle and
        // strings[1] as the lookup type.
        new GetProductTask(new DefaultApiCallback(){
            @Override
            public void onProduct(Product product) {
                // A null product covers both a failed request and an unparseable response.
                if (product != null) {
                    apiCallback.onSuccess(product);
                }else
                    apiCallback.onError("Could not fetch the product");
            }
        }).execute(productID, idType);
    }

    /**
     * The caller always gets onSuccess, with false whenever the request or parsing fails, so
     * callers cannot tell an error from a negative answer.
     */
    public static void checkReviewEligible(String productID,final ResultCallback<Boolean> apiCallback) {
        new CheckReviewEligibleTask(new BooleanCallback(){
            @Override
            public void onResult(Boolean result) {
                apiCallback.onSuccess(result);
            }
        }).execute(productID);
    }

    /**
     * A class rather than an interface, so subclasses override onResult and the base version does
     * nothing.
     */
    public static class BooleanCallback{
        public void onResult(Boolean result){

        }
    }

    /**
     * Creating or executing the task can throw, for example when the same task is run twice; that
     * is caught and printed, and then no callback fires.
     */
    public static void fetchReviews(String productID,final ResultCallback<Product> apiCallback) {
        try {
            new GetReviewsTask(new DefaultApiCallback() {
                @Override
                public void onProduct(Product product) {
                    // A failed request or an unparseable response gives null.
                    if (product != null) {
                        apiCallback.onSuccess(product);
                    }else
                        apiCallback.onError("Error while fetching json data");
                }

            }).execute(productID);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: page 2, sort "price", cursor "" and filter "" give BASE_API_URL +
     * "/v3/products?page=2&appid=" + APP_ID + "&sort=price". A null page shows up as "page=null",
     * and the url_params argument is not used when building the url.
     */
    private static String buildProductsUrl(Integer page, String filter, String sort, String cursor, String url_params){
        String url = AppConstants.BASE_API_URL + "/v3/products";
        url = url + "?page=" + page + "&appid=" + AppConstants.APP_ID;
        url = url + "&sort=" + sort;
        // A null cursor or filter throws here, so callers pass "" for none. Filter is added only
        // when longer than one character, so a single-character filter is dropped; sort and cursor
        // go in unencoded.
        if (cursor.length()>0){
            url = url + "&cursor=" + cursor;
        }
        if (filter.length() > 1) {
            try {
                url = url + "&filter=" + URLEncoder.encode(filter, "UTF-8");
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The device id is added only when AppConfig.findifyEnabled is set, and it is read at call
        // time.
        if(AppConfig.findifyEnabled){
            url = url + "&deviceid=" + AppConfig.deviceId;
        }
        return url;
    }

    private static String buildProductsByIdUrl(String productIDs){
        // Ids are appended as given, so the caller must provide them in the server's expected
        // form.
        String url = AppConstants.BASE_API_URL + "/v1/fetchProducts/withID?appid=" + AppConstants.APP_ID + "&ids=";
        url = url + productIDs;
        return url;
    }




    /**
     * Posts the JSON text given as strings[0] to the validator and hands the raw reply to the
     * callback.
     */
    public static class ValidateZipcodeTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        ApiCallback callback;

        public ValidateZipcodeTask(ApiCallback callback){
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {

            String url = AppConstants.BASE_API_URL + "/zipcode_validator";
            try {
                result = RequestHelper.postJson(url, new JSONObject(strings[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Both branches pass the same value, so the callback sees the reply or null. Null
            // means the input was not valid JSON or the request failed.
            if(result != null) {
                callback.onValidation(result);
            }else {
                callback.onValidation(null);
            }
        }

    }

    /**
     * Posts the cart JSON text and parses the availability reply into cart products. When
     * minMaxify is enabled, it also copies the server's rule messages and limits into shared
     * AppConfig fields.
     */
    public static class CheckAvailabilityTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiCallback callback;

        public CheckAvailabilityTask(ApiCallback callback) {
            this.callback = callback;
        }


        @Override
        protected Void doInBackground(String... strings) {

            String url = null;
            // minMaxifyEnabled is read again in onPostExecute, so the query flag and the message
            // parsing both follow whatever the setting is at each moment.
            if(AppConfig.minMaxifyEnabled){
                url = AppConstants.BASE_API_URL + "/checkout/availability?appid=" + AppConstants.APP_ID +
                        "&minmaxify=true";
            }else{
                url = AppConstants.BASE_API_URL + "/checkout/availability?appid=" + AppConstants.APP_ID;
            }

            try {
                result = RequestHelper.postJson(url, new JSONObject(strings[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if(result != null) {
                List<Product> products = new ArrayList<>();
                List<Product> shopifyProducts = new ArrayList<>();
                try {
                    // The checkout-disabled flag is stored globally before the product list is
                    // parsed, so it is updated even if "data" is missing and parsing throws.
                    if(result.has("checkout_disabled")){
                        // Stored before parsing, so other screens reading
                        // AppConfig.checkoutDisabled see the new value even when the reply has no
                        // valid "data".
                        AppConfig.checkoutDisabled = result.getBoolean("checkout_disabled");
                    }
                    products = AppConfigSaver.parseCartProducts(result.getJSONArray("data"));
                    // Custom messages and general limits are read only when minMaxify is on,
                    // matching the minmaxify query flag added to the url.
                    if(AppConfig.minMaxifyEnabled){
                        // Each message key is optional; a key that is absent leaves the earlier
                        // AppConfig value in place, so messages from an older reply can stay in
                        // use.
                        if(result.has("custom_messages")){
                            if(result.getJSONObject("custom_messages").has("PROD_MAX_MSG"))
                                AppConfig.minMaxifyCombineProductMaximumAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MAX_MSG");
                            if(result.getJSONObject("custom_messages").has("PROD_MIN_MSG"))
                                AppConfig.minMaxifyCombineProductMinimumAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MIN_MSG");
                            if(result.getJSONObject("custom_messages").has("PROD_MULT_MSG"))
                                AppConfig.minMaxifyCombineProductMultipleAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MULT_MSG");
                            if(result.getJSONObject("custom_messages").has("CART_AUTO_UPDATE"))
                                AppConfig.minMaxifyCartAutoUpdatelertMsg = result.getJSONObject("custom_messages").getString("CART_AUTO_UPDATE");
                            if(result.getJSONObject("custom_messages").has("NOT_VALID_MSG"))
                                AppConfig.orderNotValidMsg = result.getJSONObject("custom_messages").getString("NOT_VALID_MSG");
                            if(result.getJSONObject("custom_messages").has("INTRO_MSG"))
                                AppConfig.minMaxifyAlertTitleMsg = result.getJSONObject("custom_messages").getString("INTRO_MSG");
                            if(result.getJSONObject("custom_messages").has("MAX_SUBTOTAL_MSG"))
                                AppConfig.minMaxifyMaximumSubTotalAlertMsg = result.getJSONObject("custom_messages").getString("MAX_SUBTOTAL_MSG");
                            if(result.getJSONObject("custom_messages").has("MIN_SUBTOTAL_MSG"))
                                AppConfig.minMaxifyMinimumSubTotalAlertMsg = result.getJSONObject("custom_messages").getString("MIN_SUBTOTAL_MSG");
                            if(result.getJSONObject("custom_messages").has("MAX_WEIGHT_MSG"))
                                AppConfig.minMaxifyMaximumWeightAlertMsg = result.getJSONObject("custom_messages").getString("MAX_WEIGHT_MSG");
                            if(result.getJSONObject("custom_messages").has("MIN_WEIGHT_MSG"))
                                AppConfig.minMaxifyMinimumWeightAlertMsg = result.getJSONObject("custom_messages").getString("MIN_WEIGHT_MSG");
                            if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MAX_MSG"))
                                AppConfig.minMaxifyMaximumTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MAX_MSG");
                            if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MIN_MSG"))
                                AppConfig.minMaxifyMinimumTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MIN_MSG");
                            if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MULT_MSG"))
                                AppConfig.minMaxifyMultipleTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MULT_MSG");
                        }
                        if(result.has("general")){
                            // Stores the "general" object itself in AppConfig, and later code
                            // reads the limits from it.
                            AppConfig.minMaxifyGeneralLimits = result.getJSONObject("general");
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any parse failure still reports success, with whatever lists were built so far,
                // possibly empty; only a failed request reaches onProductsFailed.
                callback.onProducts(products,shopifyProducts);
            }else {
                callback.onProductsFailed(null);
            }
        }
    }

    /**
     * Loads delivery areas for CartActivity.countryCode, keeps only the enabled ones, and always
     * reports a list.
     */
    public static class GetDeliveryAreasTask extends AsyncTask<String, Integer, Void> {
        /**
         * Starts as an empty list, so the callback gets an empty list rather than null when the
         * request or parsing fails.
         */
        List<DeliveryArea> areas = new ArrayList<>();
        private  DefaultApiCallback callback;

        public GetDeliveryAreasTask(DefaultApiCallback callback) {
            this.callback = callback;
        }

        /**
         * Static and blocking, so it can be called outside the task, off the main thread. Unlike
         * the other tasks, it opens its own HttpURLConnection and sends an Authorization header
         * built by StringUtils.
         */
        public static JSONObject requestDeliveryAreas(){
            // Reads the static country code at request time, so it must be set before the task
            // starts.
            String url = AppConstants.BASE_API_URL + "/deliveryareas?v=2&appid=" + AppConstants.APP_ID + "&country=" + CartActivity.countryCode;
            JSONObject json = null;
            try{
                url = StringUtils.prepareUrl(url);
                URL requestUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();

                con.setRequestMethod("GET");

                // Connect waits up to 30 seconds; the read timeout is much longer, 2,000,000 ms,
                // about 33 minutes.
                con.setConnectTimeout(30000);
                con.setReadTimeout(2000000);
                // A JSONObject is used as a header map, and the loop below copies every entry onto
                // the connection.
                JSONObject headers = new JSONObject();
                // The authorization header is built from the prepared url and method, so it must
                // be computed after prepareUrl has rewritten the url.
                String authorization = StringUtils.buildAuthorization(url, "GET");
                headers.put("Authorization", authorization);
                try{
                    for(int i =0; i< headers.names().length(); i++){
                        String key = headers.names().get(i).toString();
                        String value = headers.getString(key);
                        con.setRequestProperty(key, value);
                    }
                }catch (Exception e){
                    MyApplicationKt.logException(e,true);
                    e.printStackTrace();
                }

                con.connect();
                int responseCode = con.getResponseCode();
                // Only 200 and 201 bodies are parsed; any other status returns null, which the
                // caller treats as no areas.
                if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // readLine drops line breaks, so the body is joined into one line; JSON
                    // parsing is not affected.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    try{
                        json = new JSONObject(response.toString());
                        // A checkout attribute key sent in the config is stored on CartActivity as
                        // a side effect of fetching areas.
                        if (json.has("config")) {
                            JSONObject config = json.getJSONObject("config");
                            if(config.has("checkout_attribute_key")) {
                                CartActivity.checkoutAttributeKey = config.optString("checkout_attribute_key");
                            }
                        }
                    }catch (JSONException e){
                        MyApplicationKt.logException(e, false);
                    }
                }
            }catch (MalformedURLException e) {
                MyApplicationKt.logException(e,false);
                e.printStackTrace();
            }catch (ProtocolException e) {
                MyApplicationKt.logException(e,false);
                e.printStackTrace();
            }catch (IOException e) {
                MyApplicationKt.logException(e,false);
                e.printStackTrace();
            }catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Non-null only when the status was 200 or 201 and the body parsed as a JSON object.
            return json;
        }

        /**
         * Areas with enabled false are dropped. Parsing stops at the first malformed entry,
         * keeping only the areas collected before it.
         */
        public static List<DeliveryArea> parseDeliveryAreas(JSONObject json) {
            List<DeliveryArea> areas = new ArrayList<>();
            try {
                JSONArray areasArray = json.getJSONArray("areas");
                for (int i = 0; i < areasArray.length(); i++) {
                    DeliveryArea area = new DeliveryArea();
                    JSONObject areaJson = areasArray.getJSONObject(i);
                    // name and zipcode are required. Android's getString turns numbers into text,
                    // so {"name":"North","zipcode":560001,"enabled":true} gives an enabled area
                    // with zipcode "560001".
                    area.name = areaJson.getString("name");
                    area.zipcode = areaJson.getString("zipcode");
                    // getBoolean also accepts the strings "true" and "false"; any other value
                    // throws and ends the loop.
                    Boolean enabled = areaJson.getBoolean("enabled");
                    if(enabled){
                        areas.add(area);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return areas;
        }

        /**
         * Ignores its arguments; execute is called with none.
         */
        @Override
        protected Void doInBackground(String... strings) {
            JSONObject areasJson = requestDeliveryAreas();
            if (areasJson != null) {
                try {
                    areas = parseDeliveryAreas(areasJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            callback.onDeliveryAreas(areas);
        }
    }

    /**
     * Fetches time slots for one day, optionally narrowed by a delivery area, and always reports a
     * list.
     */
    public static class GetDeliverySlotsTask extends AsyncTask<String, Integer, Void> {
        List<String> result = new ArrayList<>();
        private DefaultApiCallback callback;
        private DeliveryArea area;

        public GetDeliverySlotsTask(DefaultApiCallback callback, DeliveryArea area) {
            this.callback = callback;
            this.area = area;
        }

        private JSONObject requestDeliverySlots(String day) {
            // The device time zone id is sent so the server can interpret the day in local time.
            String url = AppConstants.BASE_API_URL + "/deliveryslots?v=v1&appid=" + AppConstants.APP_ID
                    + "&day=" + day + "&tz=" + TimeZone.getDefault().getID();

            // Without an area the request is sent without zipcode and region; area values are not
            // url-encoded.
            if (area != null) {
                url = url + "&zipcode=" + area.zipcode + "&region=" + area.name;
            }
            return RequestHelper.getJson(url);
        }

        private List<String> parseSlots(JSONObject json) {
            List<String> slots = new ArrayList<>();
            try {
                JSONArray slotsArray = json.getJSONArray("slots");
                for (int i = 0; i < slotsArray.length(); i++) {
                    // Each entry is turned into text, so ["09:00-11:00", 14] gives the strings
                    // "09:00-11:00" and "14".
                    slots.add(slotsArray.get(i).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return slots;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // With no day argument no request is made and the callback receives an empty list.
            if(strings.length>0){
                String day = strings[0];
                JSONObject json = requestDeliverySlots(day);
                if (json != null) {
                    result = parseSlots(json);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onDeliverySlots(result);
        }
    }

    /**
     * With a body the request goes through postJson (HttpURLConnection sends no body with GET), otherwise a plain GET.
     */
    public static class GetJsonTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        ApiCallback callback;
        JSONObject body;
        public GetJsonTask(ApiCallback callback) {
            this.callback = callback;
        }
        public GetJsonTask(JSONObject body,ApiCallback callback){
            this.callback = callback;
            this.body = body;
        }


        @Override
        protected Void doInBackground(String... strings) {
            // The url is the first execute argument; calling execute with no arguments throws
            // here.
            String url = strings[0];
            if(body == null) {
                result = RequestHelper.getJson(url);
            }else {
                result = RequestHelper.postJson(url, body);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Result may be null when the request fails; handlers check for it.
            callback.onJson(result);
        }

    }
    /**
     * Posts body and params with postJsonWithParams and returns the raw reply; postDeviceId checks
     * it for device_id.
     */
    public static class PostDeviceTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiCallback callback;
        JSONObject params;
        JSONObject body;

        public PostDeviceTask(JSONObject params,JSONObject body,ApiCallback callback){
            this.callback = callback;
            this.body = body;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The reply is null-checked in onJson, not here.
            result = RequestHelper.postJsonWithParams(strings[0],params,body);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onJson(result);
        }
    }
    /**
     * Holds the session request data; postSessionToken checks the reply for session_token.
     */
    public static class PostSessionTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        ApiCallback callback;
        JSONObject params;
        JSONObject body;

        public PostSessionTask(JSONObject params,JSONObject body,ApiCallback callback){
            this.callback = callback;
            this.body = body;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Unlike the device post, the session post sends params as headers.
            result = RequestHelper.postJsonWithHeaders(strings[0],params,body);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onJson(result);
        }

    }

    /**
     * Shared by fetchJsonWithCheck and fetchJsonWithSuccessCheck, which differ only in how they
     * judge the reply.
     */
    public static class PostJsonTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiCallback callback;
        JSONObject params;
        JSONObject body;

        /**
         * Private constructor: only the fetchJson helpers in this class create this task.
         */
        private PostJsonTask(JSONObject params,JSONObject body,ApiCallback callback){
            this.callback = callback;
            this.body = body;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... strings) {
            result = RequestHelper.postJsonWithParams(strings[0],params,body);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onJson(result);
        }
    }
    /**
     * The constructor takes body before params, the reverse of PostDeviceTask, PostSessionTask and
     * PostJsonTask, so swapping arguments here would send the wrong objects.
     */
    public static class PostMessageTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiCallback callback;
        JSONObject params;
        JSONObject body;

        public PostMessageTask(JSONObject body,JSONObject params,ApiCallback callback){
            this.callback = callback;
            this.body = body;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... strings) {
                result = RequestHelper.postJsonWithParams(strings[0],params,body);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onJson(result);
        }
    }

    /**
     * Fetches products by id and splits the reply into ordinary products and a second list that
     * merges shopify and kr products.
     */
    public static class SearchProductsTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiCallback callback;

        public SearchProductsTask(ApiCallback callback){
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Same url as buildProductsByIdUrl; ids are appended without encoding.
            String url = AppConstants.BASE_API_URL + "/v1/fetchProducts/withID?appid=" + AppConstants.APP_ID + "&ids=";
            url = url + strings[0];
            result = RequestHelper.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if(result != null) {
                List<Product> products = new ArrayList<>();
                List<Product> shopifyProducts = new ArrayList<>();
                try {

                    // A missing "products" array aborts the whole block, so shopify and kr
                    // products are then not read either.
                    products = AppConfigSaver.parseProducts(result.getJSONArray("products"),null);
                    if(result.has("shopify_products")) {
                        // The shopify parser expects its array under a "products" key, so the
                        // array is rewrapped into a new object.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("products",result.getJSONArray("shopify_products"));
                        // Passes null as the second argument, the same as the first-list parse
                        // above.
                        shopifyProducts = OrderJsonParser.parseProducts(jsonObject, null);
                    }
                    // kr products are added after any shopify products, so the second list holds
                    // shopify entries first.
                    if(result.has("kr_products")) {
                        for (int i = 0; i < result.getJSONArray("kr_products").length(); i++) {
                            // Each kr product is parsed on its own so one bad entry is skipped
                            // without losing the rest.
                            try {
                                JSONObject krProduct = (JSONObject) result.getJSONArray("kr_products").get(i);
                                JSONObject jsonObject = new JSONObject();
                                // The kr parser expects the product wrapped under a "product" key,
                                // so each entry is rewrapped.
                                jsonObject.put("product", krProduct);
                                Product product = ProductParser.parse(jsonObject);
                                shopifyProducts.add(product);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onProducts(products,shopifyProducts);
            }else {
                callback.onProductsFailed(null);
            }
        }
    }
    /**
     * Loads the store data for the current language, with or without a version depending on
     * developer mode.
     */
    public static class GetStoreDataTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        private DefaultApiCallback callback;

        public GetStoreDataTask(DefaultApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // A null version would be appended as the text "null", so it is turned into an empty
            // value first.
            if(AppConstants.QUALARO_VERSION==null){
                // Writes the shared constant, so every later reader sees "" instead of null.
                AppConstants.QUALARO_VERSION = "";
            }
            // In developer mode the version parameter is left out, so the server is not asked for
            // a specific version's data.
            String url = AppConfig.developerModeEnabled ? AppConstants.BASE_API_URL + "/v2/storedata?appid=" + AppConstants.APP_ID+"&language_code="+TranslationUtils.currentLanguage() :
                                         AppConstants.BASE_API_URL + "/v2/storedata?appid=" + AppConstants.APP_ID + "&version="+AppConstants.QUALARO_VERSION+"&language_code="+TranslationUtils.currentLanguage();
            result = RequestHelper.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onJson(result);
        }

    }

    /**
     * Fetches the app's notifications and parses them through AppConfigSaver.
     */
    public static class GetNotificationsTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        ApiCallback callback;

        public GetNotificationsTask(ApiCallback callback) {
            this.callback = callback;
        }


        @Override
        protected Void doInBackground(String... strings) {
            String url = AppConstants.BASE_API_URL + "/getNotifications?appid=" + AppConstants.APP_ID;
            result = RequestHelper.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // A failed request gives the callback null, so fetchNotifications reports an error.
            if(result != null){
                // Parsed list goes to the callback even if empty.
                List<AppNotification> notifications = AppConfigSaver.parseNotifications(result);
                callback.onNotifications(notifications);
            }else {
                callback.onNotifications(null);
            }
        }
    }

    /**
     * Fetches one product by id or handle, parses it, and returns null from onProduct on any
     * failure.
     */
    public static class GetProductTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        Product product;
        private ApiCallback callback;

        public GetProductTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String url = "";
                if(strings.length>0) {
                    // The second argument picks the lookup: "product_handle" queries by handle,
                    // anything else or no second argument queries by product id.
                    if(strings.length>1){
                        if(strings[1].equals("product_handle")){
                            // The handle and AppConstants.collectionId go into the url unencoded,
                            // and collectionId is read when the request is built.
                            url = AppConstants.BASE_API_URL + "/v2/product?handle="+strings[0]+"&appid=" + AppConstants.APP_ID+"&collectionid="+AppConstants.collectionId;
                        }else {
                            url = AppConstants.BASE_API_URL + "/v2/product?productid=" + strings[0] + "&appid=" + AppConstants.APP_ID+"&collectionid="+AppConstants.collectionId;
                        }
                    }else {
                        url = AppConstants.BASE_API_URL + "/v2/product?productid=" + strings[0] + "&appid=" + AppConstants.APP_ID+"&collectionid="+AppConstants.collectionId;
                    }
                }
                // If no arguments were passed the url stays empty and this appends only the
                // language part, which the request helper receives as is.
                if(AppConfig.multiLanguageEnabled && TranslationUtils.currentLanguage().length()>0){
                    url = url + "&language_code=" + TranslationUtils.currentLanguage();
                }
                result = RequestHelper.getJson(url);
                if(result != null) {
                    // ProductParser.parse may return null, and then the quantity is not set and
                    // the callback gets null.
                    product = ProductParser.parse(result);
                    if(product != null) {
                        // A freshly fetched product starts with quantity 1 so it can be added to
                        // the cart directly.
                        product.setQuantity(1);
                    }
                }else {
                    product = null;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The base onPostExecute does nothing; the callback fires right after it on the main
            // thread.
            super.onPostExecute(v);
            callback.onProduct(product);
        }
    }

    /**
     * Loads reviews for strings[0] and returns them as the Product that
     * AppConfigSaver.parseProduct builds.
     */
    public static class GetReviewsTask extends AsyncTask<String, Integer, Void>{
        Product result;
        private ApiCallback callback;

        public GetReviewsTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The product id is appended unencoded, and execute must be given at least one
            // argument.
            String url = AppConstants.BASE_API_URL + "/v1/reviews?appid=" + AppConstants.APP_ID + "&productid=" + strings[0];
            JSONObject reviewsJson = RequestHelper.getJson(url);
            // The reviews response may be null here; whatever parseProduct returns for it is
            // passed on unchecked.
            result = AppConfigSaver.parseProduct(reviewsJson);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onProduct(result);
        }
    }

    /**
     * Asks whether the current customer may review the given product and always reports a boolean.
     */
    public static class CheckReviewEligibleTask extends AsyncTask<String, Integer, Void>{
        private BooleanCallback callback;
        /**
         * Stays false when the request or parsing throws, so errors read as not eligible.
         */
        boolean result;

        public CheckReviewEligibleTask(BooleanCallback callback){
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Without a logged-in user an empty customer id is sent instead of failing.
                String customerID = UserSession.getCurrentUser() != null ? UserSession.getCurrentUser().id : "";
                // Unlike fetchStoreCredits, the customer id and product id are appended unencoded
                // here.
                String url = AppConstants.BASE_API_URL + "/v1/write_review_eligible?appid=" + AppConstants.APP_ID + "&productid=" + strings[0] + "&customerid=" + customerID;
                JSONObject eligibility = RequestHelper.getJson(url);
                // Parsing goes to AppConfigSaver; an exception there leaves result false.
                result = AppConfigSaver.parseEligibility(eligibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            callback.onResult(result);
        }
    }

    /**
     * Private, so only fetchOrders starts it; it fetches orders for the customer id given as
     * strings[0].
     */
    private static class GetOrdersTask extends AsyncTask<String, Integer, Void>{
        JSONObject result;
        ApiCallback callback;

        public GetOrdersTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String customerID = strings[0];

            String url = AppConstants.BASE_API_URL + "/v3/get_orders?appid=" + AppConstants.APP_ID +
                    "&customer_id=" + customerID;
            result = RequestHelper.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The raw reply, or null, is passed on; fetchOrders does the parsing.
            callback.onJson(result);
        }

    }

    /**
     * All tasks report through this interface; DefaultApiCallback gives empty bodies so callers
     * override only what they need.
     */
    private interface ApiCallback {
        void onValidation(JSONObject response);

        /**
         * Every task in this class passes null here, so implementations get no partial data.
         */
        void onProductsFailed(List<Product> products);

        void onJson(JSONObject response);

        /**
         * Tasks pass their ordinary products as collectionProducts and the shopify or kr list as
         * products, so the parameter names do not match what the arguments hold.
         */
        void onProducts(List<Product> collectionProducts, List<Product> products);

        /**
         * Used by GetProductTask and GetReviewsTask, and null is passed when they fail.
         */
        void onProduct(Product product);

        void onNotifications(List<AppNotification> notifications);


    }

}
