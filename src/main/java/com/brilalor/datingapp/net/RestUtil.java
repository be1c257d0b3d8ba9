package com.brilalor.datingapp.net;

import android.content.Context;
import android.text.TextUtils;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.SearchFilter;
import com.brilalor.datingapp.net.error.AppError;
import com.brilalor.datingapp.net.error.Error;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Creates the Retrofit services of the app's two servers, whose base URLs are the string resources
 * {@code server_url} and {@code marketplace_server_url}. Every request carries the signed-in user's
 * access token (Preferences) as the query parameter {@code token}; the server names the user by
 * it. An error answer's body is {@code {"error_code": "...", "message": "..."}}.
 */
public final class RestUtil {

    private static final String TAG = Logger.makeLogTag(RestUtil.class);

    /** Query parameter that carries the access token. */
    public static final String PARAM_TOKEN = "token";

    private static final Gson GSON = new GsonBuilder().create();

    private static RestAdapter sAdapter;
    private static RestAdapter sMarketplaceAdapter;

    private static final RequestInterceptor TOKEN_INTERCEPTOR = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            String token = Preferences.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                request.addQueryParam(PARAM_TOKEN, token);
            }
        }
    };

    private RestUtil() {
    }

    public static <T> T createService(Class<T> service) {
        synchronized (RestUtil.class) {
            if (sAdapter == null) {
                sAdapter = createAdapter(R.string.server_url);
            }
        }
        return sAdapter.create(service);
    }

    public static <T> T createServiceForMarketplace(Class<T> service) {
        synchronized (RestUtil.class) {
            if (sMarketplaceAdapter == null) {
                sMarketplaceAdapter = createAdapter(R.string.marketplace_server_url);
            }
        }
        return sMarketplaceAdapter.create(service);
    }

    private static RestAdapter createAdapter(int endpointResId) {
        Context context = App.getInstance();
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(endpointResId))
                .setConverter(new GsonConverter(GSON))
                .setRequestInterceptor(TOKEN_INTERCEPTOR)
                .setLogLevel(App.DEV_MODE ? RestAdapter.LogLevel.BASIC : RestAdapter.LogLevel.NONE)
                .build();
    }

    /**
     * The filter as query parameters: empty values are left out, whole numbers are written without
     * a fraction ("18", not "18.0"), and a list or array is written as its values separated by
     * commas ("US-CA,US-NY"), since Retrofit writes a @QueryMap value with toString().
     */
    public static Map<String, Object> createMapForGetRequest(SearchFilter filter) {
        Map<String, Object> params = new HashMap<>();
        if (filter == null) {
            return params;
        }
        for (String key : filter.keySet()) {
            Object value = filter.get(key);
            if (value instanceof Collection || (value != null && value.getClass().isArray())) {
                List<String> values = new ArrayList<>();
                if (value instanceof Collection) {
                    for (Object item : (Collection) value) {
                        addParamValue(values, item);
                    }
                } else {
                    for (int i = 0; i < Array.getLength(value); i++) {
                        addParamValue(values, Array.get(value, i));
                    }
                }
                if (!values.isEmpty()) {
                    params.put(key, TextUtils.join(",", values));
                }
            } else {
                Object paramValue = toParamValue(value);
                if (paramValue != null) {
                    params.put(key, paramValue);
                }
            }
        }
        return params;
    }

    private static void addParamValue(List<String> values, Object value) {
        Object paramValue = toParamValue(value);
        if (paramValue != null) {
            values.add(paramValue.toString());
        }
    }

    private static Object toParamValue(Object value) {
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == Math.rint(number.doubleValue()) ? (Object) number.longValue() : number;
        }
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return null;
        }
        return value.toString();
    }

    /**
     * Maps a failed request to its AppError: a network failure to NO_INTERNET_CONNECTION, an error
     * answer to the Error its "error_code" names, anything else to UNKNOWN.
     */
    public static AppError parseError(RetrofitError retrofitError) {
        if (retrofitError == null) {
            return new AppError(Error.UNKNOWN);
        }
        if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            return new AppError(Error.NO_INTERNET_CONNECTION);
        }
        if (retrofitError.getResponse() != null) {
            try {
                ErrorBody body = (ErrorBody) retrofitError.getBodyAs(ErrorBody.class);
                if (body != null && !TextUtils.isEmpty(body.errorCode)) {
                    AppError appError = new AppError(body.errorCode);
                    appError.error = Error.valueFor(body.errorCode);
                    return appError;
                }
            } catch (RuntimeException e) {
                Logger.LOGD(TAG, "[parseError] no error body: " + e);
            }
        }
        Logger.LOGD(TAG, "[parseError] " + retrofitError.getKind() + " " + retrofitError.getUrl());
        return new AppError(Error.UNKNOWN);
    }

    private static class ErrorBody {
        @SerializedName("error_code")
        String errorCode;
        @SerializedName("message")
        String message;
    }
}
