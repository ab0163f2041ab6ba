/*
 * Process-wide HTTP gateway for the app: one lazily built instance owns a cookie-carrying Apache
 * HTTP client, a Netroid request queue backed by a disk cache, an image loader and a file
 * downloader, all created together in init. Every request method in the login, baby, grants,
 * message, contact, user and activity groups first checks connectivity, builds a URL (MakeURL can
 * append the selected baby id, app version code and platform), queues the request, and reports to
 * a SimpleAPIListener: the parsed body on success, or a message plus HTTP status on failure, with
 * 0 when no response arrived. Most of them send a Bearer header built from the static access
 * token, which is shared by all callers; enSureToken refills empty token fields from the stored
 * UserInfo and relies on init having set the static context. close stops the queue, drops the
 * downloader and clears the singleton, so the next getInstance builds everything again.
 */
package cn.dorvemex.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.imagemanager.ImageCacheManager;
import cn.duowan.mobile.example.netroid.netroid.Netroid;
import cn.duowan.mobile.example.netroid.netroid.SelfImageLoader;
import cn.duowan.mobile.netroid.AuthFailureError;
import cn.duowan.mobile.netroid.DefaultRetryPolicy;
import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.Request;
import cn.duowan.mobile.netroid.RequestParams;
import cn.duowan.mobile.netroid.RequestQueue;
import cn.duowan.mobile.netroid.cache.DiskCache;
import cn.duowan.mobile.netroid.request.FileDownloadRequest;
import cn.duowan.mobile.netroid.request.ImageRequest;
import cn.duowan.mobile.netroid.request.JsonArrayRequest;
import cn.duowan.mobile.netroid.request.JsonObjectRequest;
import cn.duowan.mobile.netroid.request.StringPostRequest;
import cn.duowan.mobile.netroid.request.StringRequest;
import cn.duowan.mobile.netroid.request.UploadFileRequest;
import cn.duowan.mobile.netroid.stack.HttpClientStack;
import cn.duowan.mobile.netroid.toolbox.FileDownloader;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;
import cn.toolbox.NetworkImageView;
import cn.toolbox.NetworkRoundImageView;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static token fields and the base URLs used below are inherited from BabyBaseApi; nothing in
 * this class declares them.
 */
public class BabyApi extends BabyBaseApi {
	/**
	 * Serves as both the log tag and the default request tag; cancelAllRequests and close cancel
	 * only requests carrying this tag, so requests queued under other tags such as "getBabyList"
	 * or "Follow" stay in the queue.
	 */
	private static String TAG = "lqn-BabyApi";

    /**
     * Single Apache client that every queued request goes through, via the HttpClientStack built
     * in init, so all requests share one cookie store and one connection pool.
     */
    private DefaultHttpClient mHttpClient;

    /**
     * Created and started in init; close sets it to null, which is why the add and cancel helpers
     * check for null before using it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Tracks downloads by target path and URL; get returns the controller of a download that is
     * already registered, and add registers a new one.
     */
    private FileDownloader mDownloder;

    /**
     * Loads images through the shared queue, using the in-memory cache from ImageCacheManager; the
     * image helpers near the end of the class hand it to the views.
     */
    private ImageLoader mImageLoader;
    
    /**
     * Singleton slot. It is filled by getInstance and cleared by close, so a later getInstance
     * call rebuilds the client, queue and downloaders from scratch.
     */
    private static BabyApi mInstance = null;
    /**
     * Application context saved by init. The static enSureToken reads it, and the error callbacks
     * use it to turn errors into localized text, so getInstance must run before either of them.
     */
    private static Context context ;

    private static String psw;
    private static String loginPersonalResult;
    
    /**
     * Private so that instances come only from getInstance; all setup work happens in init.
     */
    private BabyApi(Context context)
    {
        init(context);
    }
    /**
     * Convenience overload that passes null for both host arguments to the three-argument
     * getInstance.
     */
    public static BabyApi getInstance(Context context) {
        return getInstance(context, null, null);
    }

    /**
     * Builds the instance on the first call and returns the same object on every later call. Only
     * the application context is passed on, so the singleton does not keep an Activity alive. The
     * arguments of later calls have no effect.
     */
    public static BabyApi getInstance(Context context, String host,
            String hostTest) {
        if (mInstance == null) {
            mInstance = new BabyApi(context.getApplicationContext());
        }
        return mInstance;
    }
    
    public static String getAccessToken() {
		return accessToken;
	}
	/**
	 * Requests that override getHeaders read this static field when the queue asks for their
	 * headers, so a token set here is picked up by requests that are already queued but not yet
	 * sent.
	 */
	public static void setAccessToken(String accessToken) {
		BabyApi.accessToken = accessToken;
	}
	public static String getRefreshToken() {
		return refreshToken;
	}
	public static void setRefreshToken(String refreshToken) {
		BabyApi.refreshToken = refreshToken;
	}
	
	/**
	 * Fills only the token fields that are empty, taking them from the saved UserInfo. Tokens
	 * already held in memory, for example ones just set after a refresh, are kept. This uses the
	 * static context, so it depends on init having run.
	 */
	public static void enSureToken() {
		UserInfo userInfo = UserInfo.getUserInfo(context);

        // The expiry is reloaded only together with the access token; if the access token is
        // already set, an expiry loaded from storage never replaces the one in memory.
        if(StringUtils.isEmpty(accessToken)) {
        	accessToken = userInfo.getmAccessToken();
           	tokenExpire = userInfo.getmAccessExpire();
        }
        if (StringUtils.isEmpty(refreshToken)) {
        	refreshToken = userInfo.getmRefreshToken();
        }
	}
	public static long getTokenExpire() {
		return tokenExpire;
	}
	public static void setTokenExpire(long tokenExpire) {
		BabyApi.tokenExpire = tokenExpire;
	}
    
    /**
     * Same as the three-argument form with extraParams false: only the given parameters are
     * appended.
     */
    public static String MakeURL(String p_url,
            LinkedHashMap<String, Object> params) {
        return MakeURL(p_url, params, false);
    }

    public static String MakeURL(String p_url,
            LinkedHashMap<String, Object> params, boolean extraParams) {
        StringBuilder url = new StringBuilder(p_url);
        // A '?' is added only when the URL has none, so an existing query is extended instead of a
        // second '?' being added. With no parameters and no extras, the result keeps a trailing
        // '?'.
        if (url.indexOf("?") < 0)
            url.append('?');

        // Every pair starts with '&', even the first; the replace at the end removes the "?&" this
        // leaves behind. Pairs appear in the map's insertion order, which a LinkedHashMap keeps.
        if (params != null && params.size() > 0) {
            for (String name : params.keySet()) {
                url.append('&');
                url.append(name);
                url.append('=');
                // Only the value is encoded, the name is not: "a b" becomes "a%20b". A null value
                // goes through String.valueOf and is sent as the literal text "null".
                url.append(Uri.encode(String.valueOf(params.get(name))));
            }
        }
        // The extras come from the application object, not from the stored context, so this static
        // method also works before getInstance has run.
        if (extraParams) {
            BabyInfo baby = UserInfo.getUserInfo(
                    MyApplication.getInstance().getApplicationContext())
                    .getRegardBaby();
            // The baby id is added only when a baby is selected and that baby has a non-null id;
            // otherwise the parameter is left out.
            if (baby != null) {
                String babyId = baby.getId();
                if (babyId != null)
                    url.append("&babyId=").append(babyId);
            }
            String packageName = MyApplication.getInstance().getPackageName();
            PackageInfo packageInfo;
            // Reads versionCode from the app's own PackageInfo. If the lookup fails, the stack
            // trace is printed and appversion is simply left out, while mobile=android is still
            // added.
            try {
                packageInfo = MyApplication.getInstance().getPackageManager()
                        .getPackageInfo(packageName, 0);
                url.append("&appversion=").append(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            url.append("&mobile=android");
        }
        // Removes the leftover separator, e.g. "…/follows?&babyId=7&appversion=12&mobile=android"
        // becomes "…/follows?babyId=7&appversion=12&mobile=android". Only the first "?&" can
        // occur, because '?' is added just once.
        return url.toString().replace("?&", "?");

    }

    /**
     * Returns false and, when a listener is given, reports the NoNetworkConnection string with
     * code 2008. Every request method calls this first and returns without queuing anything when
     * it is false.
     */
    public static boolean checkNetworkConnection(Context context,
            SimpleAPIListener mListener) {
        if (!isNetworkAvailable(context)) {
            if (mListener != null)
                mListener.onError(context.getString(R.string.NoNetworkConnection), 2008);
            return false;
        } else {
            return true;
        }
    }

    /**
     * False when there is no active network at all (getActiveNetworkInfo returns null), and also
     * when the active network is not both available and connected.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * Returns the URL unchanged. The file and image download paths pass their URLs through this
     * before using them.
     */
    public static String getLoaddownUriFormName(String resUrl) {
        return resUrl;
    }

    /**
     * Returns the URL unchanged. The head-image and avatar paths pass their URLs through this
     * before loading.
     */
    public static String getLoadHeadUriFormName(String resUrl) {
        return resUrl;
    }

    /**
     * Exposes the shared client, which carries the cookies collected by queued requests.
     */
    public DefaultHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Returns null after close.
     */
    public RequestQueue getQue() {
        return mRequestQueue;
    }

    /**
     * Builds all shared state in order: the saved tokens, the cookie-carrying client, the
     * disk-cached queue (started at once), the image loader, and a downloader that runs on the
     * same queue. The queue must exist before the loader and downloader, because both are
     * constructed around it.
     */
    private void init(Context context) {
    	BabyApi.context = context;
        /* 初始化accessToken, tokenExpire */
        UserInfo userInfo = UserInfo.getUserInfo(context);
        // Loads the saved access token, expiry and refresh token into the static fields, so
        // requests sent right after startup already carry credentials.
        accessToken = userInfo.getmAccessToken();
        tokenExpire = userInfo.getmAccessExpire();
        refreshToken = userInfo.getmRefreshToken();

        // The cookie store is attached to the client below, so cookies returned by one request are
        // sent with the later requests that use the same client.
        CookieStore mCookieStore = new PersistentCookieStore(context);
        BasicHttpParams httpParams = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain HTTP on port 80 and TLS on port 443 are the only schemes registered; the client
        // can only open connections through these two entries.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // The queue's network threads share this one client, so the connections must come from a
        // manager that is safe to use from several threads.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);
        mHttpClient = new DefaultHttpClient(cm, httpParams);
        mHttpClient.setCookieStore(mCookieStore);
        // 100 * 1024 * 1024 = 104,857,600 bytes, the limit given to the disk cache for responses.
        int diskCacheSize = 100 * 1024 * 1024;
        // The cache sits on external storage under BabyPlan/Cache/; for example a storage root of
        // /sdcard gives "/sdcard/BabyPlan/Cache/".
        String cachePath = Environment.getExternalStorageDirectory()
                + File.separator + "BabyPlan" + File.separator + "Cache"
                + File.separator;
        // The directory is created before DiskCache is built on it.
        FileUtils.createPath(cachePath);
        File diskCacheDir = new File(cachePath);
        // Requests run through HttpClientStack over mHttpClient, so every queued request shares
        // the cookies and connection pool set up above.
        mRequestQueue = Netroid.newRequestQueue(context, new DiskCache(
                diskCacheDir, diskCacheSize), new HttpClientStack(mHttpClient));
        // The queue has to be started before requests are added; the request methods only add to
        // it.
        mRequestQueue.start();
        // SelfImageLoader is given the resources and assets as well as the memory cache; every
        // image request it creates passes through the makeRequest override below.
        mImageLoader = new SelfImageLoader(mRequestQueue,
                ImageCacheManager.getInstance().getImageCache(),
                context.getResources(), context.getAssets()) {

            @Override
            public void makeRequest(ImageRequest request) {
                // Each image request's cache entry expires after one minute, so a changed image at
                // the same URL is fetched again once that minute has passed.
                request.setCacheExpireTime(TimeUnit.MINUTES, 1);
            }
        };

        // The 3 passed here is the number of downloads this downloader runs in parallel; further
        // downloads wait until one of them finishes.
        mDownloder = new FileDownloader(mRequestQueue, 3) {

            @Override
            public FileDownloadRequest buildRequest(String storeFilePath,
                    String url) {
                return new FileDownloadRequest(storeFilePath, url) {
                    @Override
                    public void prepare() {
                        // Asks the server for the body without content encoding, so the bytes
                        // received are the bytes written to the file and the reported sizes match
                        // the file on disk.
                        addHeader("Accept-Encoding", "identity");
                        // The header is added before the request's own prepare step runs.
                        super.prepare();
                    }
                };
            }
        };
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Tags the request (an empty tag falls back to TAG) and sets a 10,000 ms timeout with 0
     * retries and a backoff multiplier of 1.0, so a request that times out fails once and is not
     * sent again. After close the queue is null and the request is silently dropped.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        if (null != mRequestQueue)
            mRequestQueue.add(req);

    }

    /**
     * Always tags with TAG and sets no retry policy, so the request keeps whatever policy it
     * already has.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        if (null != mRequestQueue)
            mRequestQueue.add(req);

    }

    /**
     * Cancels every queued request whose tag equals the given object; getUserInfoForHx uses this
     * with the chat user name as the tag.
     */
    public void cancelRequests(Object tag) {
        if (null != mRequestQueue)
            mRequestQueue.cancelAll(tag);
    }

    /**
     * Cancels only the requests tagged TAG; requests added under any other tag are left in the
     * queue.
     */
    public void cancelAllRequests() {
        if (null != mRequestQueue)
            mRequestQueue.cancelAll(TAG);
    }
    
    /**
     * True only when the "success" field reads as the text "true"; a JSON true also reads that way
     * through optString, and a missing field gives "" and so false.
     */
    private boolean isActionSuccess(JSONObject json) {
        return json.optString("success", "").equals("true");
    }
    
    /**
     * A missing or non-numeric errno counts as 0, and the result is true only when errno equals
     * Constant.TOKEN_ERROR_FLAG.
     */
    private boolean isTokenInValide(JSONObject json) {
        return json.optInt("errno", 0) == Constant.TOKEN_ERROR_FLAG;
    }
    
    /**
     * Returns the server's "errmsg" field, or the Unknow_error string when the field is missing or
     * empty.
     */
    private String getErrorMsg(Context context, JSONObject jsonObject)
    {
        String errorStr = jsonObject.optString("errmsg", "");
        if (errorStr == null || errorStr.equals("") || errorStr.isEmpty() ) {
            errorStr = context.getString(R.string.Unknow_error);
        }
        return errorStr;
    }
    
	//----------------------------------------登录相关--------------------------------------------------------
	public void getCheckNum(final String phoneNum, final SimpleAPIListener mListener) {
		// This overload sends the phone number in the query string of a POST with no form body,
		// and passes the error text with the HTTP status, or with 0 when no response arrived.
		if (checkNetworkConnection(context, mListener)) {
			String uri = MakeURL(USER_CENTER_URL + "/verify_code",
					new LinkedHashMap<String, Object>() {
						{
							put("phone", phoneNum);
						}
					});
			// The raw response string is handed to the listener unchanged; callers parse it
			// themselves.
			StringRequest mRequest = new StringRequest(Request.Method.POST, uri,
					   new Listener<String>() {

								@Override
								public void onSuccess(String response) {
									mListener.onResult(response);
								}

								@Override
								public void onError(NetroidError error) {
								    String str = VolleyErrorHelper.getMessage(error, context);
									Log.e(TAG, "-------NetroidError = "
											+ error);
									NetworkResponse nr = error.networkResponse;
									// A null networkResponse means the failure happened before any
									// HTTP status came back, such as a timeout or a connection
									// error, so 0 is reported as the code.
									if (nr == null)
										mListener.onError(str, 0);
									else
									    mListener.onError(str, nr.statusCode);
								}
							});
			// Adds a header literally named "1" whose value names the call.
			mRequest.addHeader("1", "getCheckNum");
			addToRequestQueue(mRequest, TAG);
		}
	}
	
	/**
	 * Sends phone and type in the form body rather than the URL, and on an HTTP error passes the
	 * decoded error object instead of the helper's text.
	 */
	public void getCheckNum(final String phoneNum, final boolean isRegister, final SimpleAPIListener mListener) {
		if (checkNetworkConnection(context, mListener)) {
			// No MakeURL call, so none of the baby, version or platform extras are added to this
			// request.
			String uri = USER_CENTER_URL + "/verify_code" ;

			StringRequest mRequest = new StringRequest(Request.Method.POST, uri,
					   new Listener<String>() {

								@Override
								public void onSuccess(String response) {
									mListener.onResult(response);
								}

								@Override
								public void onError(NetroidError error) {
								    String str = VolleyErrorHelper.getMessage(error, context);
									Log.e(TAG, "-------NetroidError = "
											+ error);
									NetworkResponse nr = error.networkResponse;
									if (nr == null)
										mListener.onError(str, 0);
									else {
									    // Decodes the error body with the response's own charset.
									    // If decoding or parsing fails, the exception is printed
									    // and null is passed to the listener together with the
									    // status.
									    DreamErrorMessage message = null;
									    try {
                                            message = new Gson()
                                            .fromJson(new String(nr.data, nr.charset),
                                                    DreamErrorMessage.class);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
									    mListener.onError(message, nr.statusCode);
									}
								}
							}) {

			  @Override
			  public Map<String, String> getParams() throws AuthFailureError {
				  HashMap<String, String> params = new HashMap<String, String>();
				  params.put("phone",phoneNum);
				  // isRegister true sends "reg", false sends "resetpwd".
				  params.put("type", isRegister ? "reg" : "resetpwd");
				  return params;
			  }
			};
			mRequest.addHeader("1", "getCheckNum");
			addToRequestQueue(mRequest, TAG);
			
		}
	}
	
	/**
	 * Creates an account from the user name, password and verification code sent as form fields;
	 * no Authorization header is sent, since the user has no token yet.
	 */
	public void registerAccount(final String userName, final String password, final String checkNum, final SimpleAPIListener mListener) {
		if (checkNetworkConnection(context, mListener)) {
			String uri = USER_CENTER_URL + "/users";
			StringRequest mRequest = new StringRequest(Request.Method.POST, uri,
					   new Listener<String>() {

							@Override
							public void onSuccess(String response) {
									mListener.onResult(response);
							}

							@Override
							public void onError(NetroidError error) {
								// Logs the raw error before it is converted into the helper's
								// text.
								Log.e(TAG, "----arg0 = " + error.toString());
								String str = VolleyErrorHelper.getMessage(error, context);
								NetworkResponse nr = error.networkResponse;
								if (nr == null)
									mListener.onError(str, 0);
								else
									mListener.onError(str, nr.statusCode);
							}
						}) {

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("username", userName);
					params.put("password", password);
					params.put("verifyCode", checkNum);
					return params;
				}
			};
			mRequest.addHeader("1", "registerAccount");
			addToRequestQueue(mRequest, TAG);
		}
	}
	
	/**
	 * Sends a multipart update of nickname and/or avatar. An empty nickname or avatar path leaves
	 * that part out of the upload, so only the supplied fields are sent.
	 */
	public void modifyUserInfo( String nickName, String avatarPath,
			final SimpleAPIListener mListener) {
		if (checkNetworkConnection(context, mListener)) {
			// The Bearer header is fixed when this request is built, so the token has to be loaded
			// from storage before that happens, unlike the getHeaders overrides, which read the
			// token at send time.
			enSureToken();
			String uri = MakeURL(USER_CENTER_URL + "/user", null, true);
			RequestParams params = new RequestParams();
			// The upload goes out as a POST carrying _method=PUT, so a server that reads this
			// override field treats it as a PUT.
			params.put("_method", "PUT");
			// Size stays 0 when no avatar is attached; otherwise it is the file length passed to
			// UploadFileRequest.
			long size = 0;
			if (!StringUtils.isEmpty(nickName))
				params.put("nickname", nickName);
			if (!StringUtils.isEmpty(avatarPath)) {
				try {
					File file = null;
					file = new File(avatarPath);
					params.put("avatar", file);
					size = file.length();
				} catch (Exception e) {
					// If attaching the file throws, the listener gets code 1 and nothing is
					// queued.
					mListener.onError("file no found", 1);
					return;
				}
			}
			UploadFileRequest uploadFileRequest = new UploadFileRequest(uri,
					params, size, new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							Log.e(TAG,
									"------------uploadFileRequest fail arg0 "
											+ error.toString());
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else
								mListener.onError(error, nr.statusCode);

						}
					});
			// The header value is captured now, from whatever token enSureToken left in place.
			uploadFileRequest.addHeader("Authorization", "Bearer "
					+ accessToken);
			addToRequestQueue(uploadFileRequest, TAG);
		}

	}

	/* 登陆用户*/
    public void checkPassword(final String userName, final String password, final SimpleAPIListener mListener) {
		// Asks the token endpoint for tokens using the password grant; the JSON reply goes to the
		// listener as is, and this method stores nothing.
		if (checkNetworkConnection(context, mListener)) {
			// No query extras are added to the login request.
			String uri = OAUTH_URL + "/oauth2/token";
			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, uri, null, 
					   new Listener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else {
								// Status mapping: 400 gives a fixed text; 403 replaces it with the
								// message decoded from the error body, keeping the helper's text
								// if decoding fails; 404 gives a fixed text about the client
								// credentials; any other status keeps the helper's text. All of
								// these go to onError with the real status.
								if (nr.statusCode == 400) {
									str = "缺少参数";
								}
								if (nr.statusCode == 403) {
									try {
										DreamErrorMessage message = new Gson()
												.fromJson(new String(nr.data,
														nr.charset),
														DreamErrorMessage.class);
										str = message.getMessage();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (nr.statusCode == 404) {
									str = "client_id、client_secret不存在，或者未审核通过";
								}

								mListener.onError(str, nr.statusCode);
							}
						}
					}) {

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("client_secret", "YOUR_CLIENT_SECRET");
					params.put("client_id", "YOUR_CLIENT_ID");
					params.put("scope", "basic");
					// The grant_type of "password" together with the user's username and password
					// asks for a fresh token pair; refreshToken below uses the "refresh_token"
					// grant instead.
					params.put("grant_type", "password");
					params.put("username", userName);
					params.put("password", password);
					return params;
				}
			};
			// Adds a header literally named "2" with the value "loginPersonal".
			mRequest.addHeader("2", "loginPersonal");
			addToRequestQueue(mRequest, TAG);
		}
		
	}

	/* 刷新登陆凭证*/
	public void refreshToken(final SimpleAPIListener mListener) {
		// Exchanges the refresh token for new tokens. The result only reaches the listener;
		// storing the new tokens is up to the caller, for example through setAccessToken.
		if (checkNetworkConnection(context, mListener)) {
		    // The refresh token is reloaded from storage only when memory has none.
		    if (TextUtils.isEmpty(refreshToken)) {
		        enSureToken();
		    }
			// Unlike the login request, this one carries the baby, version and platform extras in
			// its query.
			String uri = MakeURL(OAUTH_URL + "/oauth2/token", null, true);
			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, uri, null, 
					   new Listener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else {
							    if (nr.statusCode == 400 ) {
	                                str = "缺少参数";
	                            }
	                            if (nr.statusCode == 403 ) {
	                                try {
	                                    DreamErrorMessage message = new Gson()
	                                            .fromJson(new String(nr.data,nr.charset),
	                                                    DreamErrorMessage.class);
	                                    str = message.getMessage();
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }
	                            } else if(nr.statusCode == 404) {
	                                str = "client_id、client_secret不存在，或者未审核通过";
	                            }
	                            
	                            mListener.onError(str, nr.statusCode);
							}
						}
					}) {

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("client_secret", "YOUR_CLIENT_SECRET");
					params.put("client_id", "YOUR_CLIENT_ID");
					params.put("grant_type", "refresh_token");
					// Read when the request body is built, so this uses the refresh token held at
					// send time.
					params.put("refresh_token", refreshToken);
					return params;
				}
			};
			mRequest.addHeader("2", "loginPersonal");
			addToRequestQueue(mRequest, TAG);
		}
		
	}
	
//----------------------------------------宝贝相关接口--------------------------------------------------------
    /* 获取宝贝列表*/
	public void getBabyList(final SimpleAPIListener mListener) {
		// Fetches the user's babies as a JSON array and sends the bearer token through getHeaders.
		if (checkNetworkConnection(context, mListener)) {
		    // Built without MakeURL, so this request has no query extras.
		    String url = DREAM_BABY_PLAN_URL + "/babies";
		    LOGW(url);
			JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, null, 
					   new Listener<JSONArray>() {

						@Override
						public void onSuccess(JSONArray response) {

							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else {
								// A 401 goes to onTokenInValide with the raw error and does not
								// reach onError, so the caller can refresh the token and try
								// again.
								if (nr.statusCode == 401 ) {
									mListener.onTokenInValide(error);
								} else if (nr.statusCode == 403) {
									try {
										// This decodes the error body as UTF-8 regardless of the
										// charset the response reported.
										DreamErrorMessage message = new Gson()
												.fromJson(new String(nr.data,
														"UTF-8"),
														DreamErrorMessage.class);
										str = message.getMessage();
									} catch (Exception e) {
										e.printStackTrace();
									}
								    mListener.onError(str, nr.statusCode);
								} else {
								    mListener.onError(str, nr.statusCode);
								}
							
							}
						}
					}) {

				// Called when the queue sends the request, so the header carries whatever access
				// token is current at that moment.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
				    headers.put("Authorization", "Bearer " + accessToken);
				    return headers;
				}
			};
			// Tagged "getBabyList", so cancelRequests("getBabyList") can cancel it, while
			// cancelAllRequests and close leave it alone.
			addToRequestQueue(mRequest, "getBabyList");
		}
	}
	
	/**
	 * Posts babyId and from=dream in the query string with no form body and no extras; the 400
	 * case replaces the text, and every other status passes the helper's text with that status.
	 */
	public void babyLogin(final String babyId, final SimpleAPIListener mListener) {
		if (checkNetworkConnection(context, mListener)) {
		    String url = MakeURL(DREAM_BABY_PLAN_URL + "/baby_login",
		    		new LinkedHashMap<String, Object>() {
						{
							put("babyId", babyId);
							put("from", "dream");
						}
					}, false);
			LOGW(url);
			StringRequest mRequest = new StringRequest(Request.Method.POST,url,
					    new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if(nr.statusCode == 400){
								str = "缺少参数";
								mListener.onError(str, nr.statusCode);
							}else if(nr.statusCode == 404){
								mListener.onError(str, nr.statusCode);
							}else{
									mListener.onError(str, nr.statusCode);
							}
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
			         HashMap<String, String> headers = new HashMap<String, String>();
			         headers.put("Authorization", "Bearer " + accessToken);
			         return headers;
				}
			};
			addToRequestQueue(mRequest, TAG);
		}
	}
	
    //----------------------------------------宝贝关注--------------------------------------------------------
	/*关注新宝贝*/
	public void followBaby(final String babyId, final boolean code,
			final SimpleAPIListener mListener) {
		// Follows a baby by id; when code is true it also sends an MD5 code computed from the id
		// and a fixed salt.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/follows", new LinkedHashMap<String, Object>() {
				{
					put("babyId", babyId);
					// The code is the MD5 of babyId, an underscore and the salt: for babyId "42"
					// the input is "42_" followed by the salt string.
					String salt = "YOUR_FOLLOW_CODE_SALT";//验证码计算的salt固定值
					if (code)
						put("code", StringUtils.getMd5(babyId + "_" + salt));
				}
			}, false);
			LOGW(url);
			StringRequest mRequest = new StringRequest(
					Request.Method.POST,url,
					new Listener<String>() {

						@Override
						public void onSuccess(String response) {

                            mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if(nr.statusCode == 400){
								str = "缺少参数";
								mListener.onError(str, nr.statusCode);
							}else{
									mListener.onError(str, nr.statusCode);
							}
						}
					}) {
			    
			    @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
			        HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer "
                            + accessToken);
			        return headers;
                }
			};
			// Tagged "Follow", so cancelRequests("Follow") reaches it but cancelAllRequests does
			// not.
			addToRequestQueue(mRequest, "Follow");
		}
	}
	
	/*取消关注*/
	public void cancelRegard(final String babyId, final SimpleAPIListener mListener) {
		// Unfollows with an HTTP DELETE on the follow resource; the listener gets the raw response
		// string.
		if (checkNetworkConnection(context, mListener)) {
			// The baby id goes into the path as given; only the query parameters pass through
			// Uri.encode.
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/follows/" + babyId, null, true);
			LOGW(url);
			StringRequest mRequest = new StringRequest(Request.Method.DELETE,url,
					   new Listener<String>() {

							@Override
							public void onSuccess(String response) {

                                mListener.onResult(response);
							}

							@Override
							public void onError(NetroidError error) {
								String str = VolleyErrorHelper.getMessage(error, context);
								LOGE(str);
								NetworkResponse nr = error.networkResponse;
								if (nr == null)
									mListener.onError(str, 0);
								else if(nr.statusCode == 400){
									str = "缺少参数";
									mListener.onError(str, nr.statusCode);
								}else if(nr.statusCode == 500){
									str = "这是该帐号创建的宝宝,不能取消关注";
									mListener.onError(str, nr.statusCode);
								}else{
										mListener.onError(str, nr.statusCode);
								}
							}
						}) {
			        
			        @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer "
                                + accessToken);
                        return headers;
                    }
			    };
				addToRequestQueue(mRequest, TAG);
			}
		}
	
	/*拂去共享帐号*/
	public void deleteGrants(final List<String> userIds, final SimpleAPIListener mListener) {
		// Removes shared access for the given users, sent as a POST whose form carries
		// _method=DELETE and the ids in one field.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/grants", null, true);
			LOGW(url);
			StringRequest mRequest = new StringRequest(Request.Method.POST,
					url, new Listener<String>() {

						@Override
						public void onSuccess(String response) {

							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"),
                                                    DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	}else {
								mListener.onError(str, nr.statusCode);
							}
						}
					}) {
				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("_method", "DELETE");
					// The list's toString with its brackets removed: ["a", "b"] gives "[a, b]",
					// which becomes "a, b". An empty list gives "[]", which becomes "".
					params.put("userId", userIds.toString().substring(1, userIds.toString().length() - 1));
					return params;
				}
				
				@Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
                }
				
			};
			addToRequestQueue(mRequest, TAG);
		}
	}
	
	/*共享帐号*/
	public void addGrants(final List<String> userIds, final SimpleAPIListener mListener) {
		// Same endpoint and id format as deleteGrants but without the _method field, so the POST
		// adds shared access for the given users.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/grants", null, true);
			LOGW(url);
			StringRequest mRequest = new StringRequest(Request.Method.POST,
					url, new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"),
                                                    DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
								mListener.onError(str, nr.statusCode);
							}
							
						}
					}) {
				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", userIds.toString().substring(1, userIds.toString().length() - 1));
					return params;
				}

				@Override
                public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
                }
			};

			addToRequestQueue(mRequest, TAG);
		}
	}
	/* 获取共享帐号*/
	public void getGrants(final SimpleAPIListener mListener) {
		// Lists the accounts that have shared access, as a JSON array; 403 errors are decoded like
		// the other calls.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/grants", null, true);
			LOGW(url);
			JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, null, 
					   new Listener<JSONArray>() {

						@Override
						public void onSuccess(JSONArray response) {
							
                            mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"),
                                                    DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
								mListener.onError(str, nr.statusCode);
							}
							
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
				}
			};

			addToRequestQueue(mRequest, TAG);
		}
	}

	//----------------------------------------家庭成员相关--------------------------------------------------------
	/*关注成员列表*/
	public void getFollows(final SimpleAPIListener mListener) {
		// Lists follow relations as a JSON array; error handling is the same as in getGrants.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/follows", null, true);
			LOGW(url);
			JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, null, 
					   new Listener<JSONArray>() {

						@Override
						public void onSuccess(JSONArray response) {
						    mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"),
                                                    DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
								mListener.onError(str, nr.statusCode);
							}
							
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
				}
			};

			addToRequestQueue(mRequest, TAG);
		}
	}
	
	//----------------------------------------消息列表--------------------------------------------------------
	/*获取消息列表*/
	public void getMessages(final int type, final int page ,final SimpleAPIListener mListener) {
		// Type and page go into the path: type 1 and page 2 give ".../messages/1/2", followed by
		// the extras query, e.g. "?babyId=7&appversion=12&mobile=android".
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/messages" + "/" + type + "/" + page, null, true);
			LOGW(url);
			JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, null, 
					   new Listener<JSONArray>() {

						@Override
						public void onSuccess(JSONArray response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"), DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
								mListener.onError(str, nr.statusCode);
							}
							
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
				}
			};
			// Tagged "getMessages", so a caller can cancel the page requests still pending before
			// asking for another page.
			addToRequestQueue(mRequest, "getMessages");
		}
	}
	
	/*清空所有信息根据信息类型*/
	public void deleteAllMessages(final int type, final SimpleAPIListener mListener) {
		// Deletes every message of one type with an HTTP DELETE on ".../messages/clear/{type}".
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/messages/clear" + "/" + type, null, true);
			LOGW(url);
			StringRequest mRequest = new StringRequest(Request.Method.DELETE,
					url, new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"), DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
									mListener.onError(str, nr.statusCode);
							}
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
				}
			};
			
			addToRequestQueue(mRequest, TAG);
		}
	}

	/*根据id删除信息*/
	public void deleteMessage(final int id, final SimpleAPIListener mListener) {
		// Deletes a single message by numeric id with an HTTP DELETE on ".../messages/{id}".
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/messages" + "/" + id, null, true);
			LOGW(url);
			StringRequest mRequest = new StringRequest(Request.Method.DELETE,
					url, new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"), DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
								mListener.onError(str, nr.statusCode);
							}
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
				}

			};
			addToRequestQueue(mRequest, TAG);
		}

	}

	//----------------------------------------环信相关的接口--------------------------------------------------------
	/*获取联系人列表*/
	public void getAllContactList(final SimpleAPIListener mListener) {
		// Fetches every chat contact as a JSON array, tagged "getAllContactList".
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/chatusers" , null, true);
			LOGW(url);
			JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, null, 
					   new Listener<JSONArray>() {

						@Override
						public void onSuccess(JSONArray response) {
						    mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
                                try {
                                    DreamErrorMessage message = new Gson()
                                            .fromJson(new String(nr.data, "UTF-8"), DreamErrorMessage.class);
                                    str = message.getMessage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mListener.onError(str, nr.statusCode);
                        	} else {
								mListener.onError(str, nr.statusCode);
							}
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
				    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
				}
			};
			addToRequestQueue(mRequest, "getAllContactList");
		}
		
	}
	
	/*获取亲人列表*/
	public void getDearMembers(final String groupId, final SimpleAPIListener mListener) {
		// Posts the group id as the form field "groupid" and hands the result to the listener as a
		// JSONArray, which StringPostRequest delivers here.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/families/users", null, true);
			LOGW(url);
			StringPostRequest mRequest = new StringPostRequest(Request.Method.POST,
					url, new Listener<JSONArray>() {

						@Override
						public void onSuccess(JSONArray response) {
                            mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 403) {
								try {
									DreamErrorMessage message = new Gson()
											.fromJson(new String(nr.data, "UTF-8"),
													DreamErrorMessage.class);
									str = message.getMessage();
								} catch (Exception e) {
									e.printStackTrace();
								}
								mListener.onError(str, nr.statusCode);
                        	} else {
									mListener.onError(str, nr.statusCode);
							}
						}
					}) {
				
				@Override
				 public Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("groupid", groupId);
					return params;
				}
				
				@Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + accessToken );
                    return headers;
                }
				
			};
			addToRequestQueue(mRequest, TAG);
		}
	}
	
	/*根据环信username获取头像，昵称*/
	public void getUserInfoForHx(final String hxusername, final SimpleAPIListener mListener) {
		// Looks up the avatar and nickname for one chat user name, and cancels any pending lookup
		// for the same name first.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/chatusers/" + hxusername, null, true);
			LOGW(url);
			// Requests are tagged with the user name (see below), so this cancels the earlier
			// pending lookup for that name and only the newest one is left in the queue.
			cancelRequests(hxusername);
			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
					   new Listener<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {
							    mListener.onResult(response);
							}

							@Override
							public void onError(NetroidError error) {
								String str = VolleyErrorHelper.getMessage(error, context);
								NetworkResponse nr = error.networkResponse;
								if (nr == null)
									mListener.onError(str, 0);
								else if (nr.statusCode == 403) {
                                        try {
                                            DreamErrorMessage message = new Gson()
                                                    .fromJson(new String(nr.data, "UTF-8"), DreamErrorMessage.class);
                                            str = message.getMessage();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mListener.onError(str, nr.statusCode);
                                	} else {
										mListener.onError(str, nr.statusCode);
									}
							}
						}) {

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
					    HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + accessToken );
                        return headers;
					}
					
				};
				// Tagging by user name is what makes the cancel at the top of this method reach
				// earlier lookups for the same name.
				addToRequestQueue(mRequest, hxusername);
		}
	}
	//----------------------------------------用户相关的接口--------------------------------------------------------
	
	/*根据baby id获取userInfo*/
	public void getUserInfoForBabyId(final String babyId, final SimpleAPIListener mListener) {
		// The baby id goes into the path of ".../users/{babyId}", and the reply is a JSON object.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/users" + "/" + babyId, null, true);
			LOGW(url);
			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
					   new Listener<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {

							    mListener.onResult(response);
								
							}

							@Override
							public void onError(NetroidError error) {
								// 连接出错
								String str = VolleyErrorHelper.getMessage(error, context);
								NetworkResponse nr = error.networkResponse;
								if (nr == null)
									mListener.onError(str, 0);
								else if (nr.statusCode == 403) {
									try {
										DreamErrorMessage message = new Gson()
												.fromJson(new String(nr.data, "UTF-8"),
														DreamErrorMessage.class);
										str = message.getMessage();
									} catch (Exception e) {
										e.printStackTrace();
									}
									mListener.onError(str, nr.statusCode);
                        		 }else {
										mListener.onError(str, nr.statusCode);
								}
							}
						}) {

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
					    HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + accessToken );
                        return headers;
					}
			};
			
			// Tagged "getUserInfoForBabyId", so cancelAllRequests does not reach it.
			addToRequestQueue(mRequest, "getUserInfoForBabyId");
		}
		
	}
	
	/*获取当前用户详细信息*/
	public void getCurrentUserInfo(final SimpleAPIListener mListener) {
		// Fetches the signed-in user's profile; a 401 goes to onTokenInValide instead of onError.
		if (checkNetworkConnection(context, mListener)) {
			String url = MakeURL(DREAM_BABY_PLAN_URL + "/user_info", null, true);
			LOGW(url);
			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
					   new Listener<JSONObject>() {

							@Override
							public void onSuccess(JSONObject response) {
							    mListener.onResult(response);
							}

							@Override
							public void onError(NetroidError error) {
								String str = VolleyErrorHelper.getMessage(error, context);
								LOGE(str);
								NetworkResponse nr = error.networkResponse;
								if (nr == null)
									mListener.onError(str, 0);
								else if (nr.statusCode == 401) {
									mListener.onTokenInValide(error);
								} else if (nr.statusCode == 403) {
									try {
										DreamErrorMessage message = new Gson()
												.fromJson(new String(nr.data, "UTF-8"),
														DreamErrorMessage.class);
										str = message.getMessage();
									} catch (Exception e) {
										e.printStackTrace();
									}
									mListener.onError(str, nr.statusCode);
                        		 }else {
										mListener.onError(str, nr.statusCode);
								}
							}
						}) {

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
					    HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + accessToken );
                        return headers;
					}
			};
			
			addToRequestQueue(mRequest, TAG);
		}
		
	}
	/*重置密码*/
	public void resetPsw(final String userName, final String newPsw, final String verifyCode, final SimpleAPIListener mListener) {
		// Resets a password from the user name, new password and verification code; no
		// Authorization header and no query extras are sent, since the user is not signed in.
		if (checkNetworkConnection(context, mListener)) {
			String uri = USER_CENTER_URL + "/reset_password";
			StringRequest mRequest = new StringRequest(Request.Method.PUT, uri,
					   new Listener<String>() {

									@Override
									public void onSuccess(String response) {

									    mListener.onResult(response);
									}

									@Override
									public void onError(NetroidError error) {
										// 连接出错
										String str = VolleyErrorHelper.getMessage(error, context);
										LOGE(str);
										NetworkResponse nr = error.networkResponse;
										if (nr == null)
											mListener.onError(str, 0);
										else if (nr.statusCode == 403) {
												try {
													DreamErrorMessage message = new Gson()
															.fromJson(new String(nr.data, "UTF-8"),
																	DreamErrorMessage.class);
													str = message.getMessage();
												} catch (Exception e) {
													e.printStackTrace();
												}
												mListener.onError(str, nr.statusCode);
                        		 		 }else {
											mListener.onError(str, nr.statusCode);
										}
									}
								}) {

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("username", userName);
					params.put("newpassword", newPsw);
					params.put("verifyCode", verifyCode);
					return params;
				}
			};
			// Adds a header literally named "3" with the value "loginWithToken".
			mRequest.addHeader("3", "loginWithToken");

			addToRequestQueue(mRequest, TAG);
	}
	}
	/*修改密码*/
	public void modifyPsw(final String password, final String newPsw, final SimpleAPIListener mListener) {
		// Changes the password of the signed-in user: the old and new passwords go in the form
		// body, and the bearer token is read when the request is sent.
		if (checkNetworkConnection(context, mListener)) {
			String uri = MakeURL(USER_CENTER_URL + "/password", null, true);
			StringRequest mRequest = new StringRequest(Request.Method.PUT, uri,
					   new Listener<String>() {

							@Override
							public void onSuccess(String response) {
								mListener.onResult(response);
							}

							@Override
							public void onError(NetroidError error) {
								String str = VolleyErrorHelper.getMessage(error, context);
								LOGE(str);
								NetworkResponse nr = error.networkResponse;
								if (nr == null)
									mListener.onError(str, 0);
								else if (nr.statusCode == 403) {
										try {
											DreamErrorMessage message = new Gson()
													.fromJson(new String(nr.data, "UTF-8"),
															DreamErrorMessage.class);
											str = message.getMessage();
										} catch (Exception e) {
											e.printStackTrace();
										}
										mListener.onError(str, nr.statusCode);
                        		 		 }else {
											mListener.onError(str, nr.statusCode);
										}
							}
						}) {

			        // This request overrides both getHeaders and getParams, so it carries the
			        // bearer token together with the form body.
			        @Override
	                public Map<String, String> getHeaders()
	                        throws AuthFailureError {
	                    HashMap<String, String> headers = new HashMap<String, String>();
	                    headers.put("Authorization", "Bearer " + accessToken
	                            );
	                    return headers;
	                }

				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("password", password);
					params.put("newpassword", newPsw);
					return params;
				}
			    };
			mRequest.addHeader("3", "loginWithToken");
			addToRequestQueue(mRequest, TAG);
		}
	}
	
//----------------------------------------活动相关的接口--------------------------------------------------------
	/*根据id获取活动详情*/
	public void getActionDetail(final int aId, final SimpleAPIListener mListener) {
		// Fetches one activity by id and reports a 401 through onTokenInValide.
		if (checkNetworkConnection(context, mListener)) {

			// Fills in empty tokens from storage before the request is built; the header itself is
			// still read when the request is sent.
			enSureToken();
			String uri = MakeURL(DREAM_BABY_PLAN_URL + "/activities" + "/"
					+ aId, null, true);
			LOGW(uri);
			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, uri, null, 
					   new Listener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							mListener.onResult(response);
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							LOGE(str);
							NetworkResponse nr = error.networkResponse;
							if (nr == null)
								mListener.onError(str, 0);
							else if (nr.statusCode == 401) {
								mListener.onTokenInValide(error);
							} else if (nr.statusCode == 403) {
								try {
									DreamErrorMessage message = new Gson()
											.fromJson(new String(nr.data, "UTF-8"),
													DreamErrorMessage.class);
									str = message.getMessage();
								} catch (Exception e) {
									e.printStackTrace();
								}
								mListener.onError(str, nr.statusCode);
                    		 } else {
									mListener.onError(str, nr.statusCode);
							}
							
						}
					}) {

			        @Override
	                public Map<String, String> getHeaders()
	                        throws AuthFailureError {
	                    HashMap<String, String> headers = new HashMap<String, String>();
	                    headers.put("Authorization", "Bearer " + accessToken
	                            );
	                    return headers;
	                }
			    };
			    mRequest.addHeader("3", "loginWithToken");

			    addToRequestQueue(mRequest, TAG);
		}
		
	}
    
/*****************************************************************loadImage相关**************************************************************************************************************/	
	public void loadNetRoundHead(NetworkRoundImageView imageView,
            String resUrl, int defaultImageResId, int errorImageResId) {
	    // Sets the error and default image ids before the URL, because setting the URL starts the
	    // load and the view uses those ids while loading and on failure.
	    String url = getLoadHeadUriFormName(resUrl);
	    imageView.setErrorImageResId(errorImageResId);
	    imageView.setDefaultImageResId(defaultImageResId);
	    imageView.setImageUrl(url, mImageLoader);
	}
	
	/**
	 * Same flow as loadNetRoundHead, for a plain NetworkImageView.
	 */
	public void loadNetHead(NetworkImageView imageView,
			String resUrl, int defaultImageResId, int errorImageResId) {
		String url = getLoadHeadUriFormName(resUrl);
		imageView.setErrorImageResId(errorImageResId);
		imageView.setDefaultImageResId(defaultImageResId);
		imageView.setImageUrl(url, mImageLoader);
	}
	
	/**
	 * Same flow, except the URL passes through getLoaddownUriFormName.
	 */
	public void loadNetImage(NetworkImageView imageView,
			String resUrl, int defaultImageResId, int errorImageResId) {
		String url = getLoaddownUriFormName(resUrl);
		imageView.setDefaultImageResId(defaultImageResId);
		imageView.setErrorImageResId(errorImageResId);
		imageView.setImageUrl(url, mImageLoader);
	}

	/**
	 * Loads an image into a view, scaled to at most width by height; a listener supplied by the
	 * caller replaces the default one.
	 */
	public void downLoadImage(ImageView imageView, int width, int height,
			String resUrl, int defaultImageResId, int errorImageResId,
			ImageLoader.ImageListener mListener) {
		String url = getLoaddownUriFormName(resUrl);
		ImageLoader.ImageListener listener;
		// With no listener supplied, the library's default listener shows the default image while
		// loading and the error image on failure in the given view.
		if (mListener == null)
			listener = ImageLoader.getImageListener(imageView,
					defaultImageResId, errorImageResId);
		else
			listener = mListener;
		mImageLoader.get(url, listener, width, height);
	}
	
	public void downLoadHeadImage(ImageView imageView, int width, int height,
	        String resUrl, int defaultImageResId, int errorImageResId, SimpleAPIListener mListener) {
	    String url = getLoadHeadUriFormName(resUrl);
	    // This method always uses the library's listener on the given view, so the result is shown
	    // in the view.
	    ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId);
        mImageLoader.get(url, listener, width, height);
	}
	
	
	
	/**
	 * Downloads an avatar file to the given path; the listener may be null here, and every
	 * callback checks for that.
	 */
	public void downLoadHeadPicFile(String resUrl, final String path, final SimpleAPIListener mListener) {
		// An empty URL is reported with code 0 before any network check, and nothing is queued.
		if ( StringUtils.isEmpty(resUrl)) {
			if (mListener != null)
				mListener.onError("头像下载路径出错", 0);
		} else if (checkNetworkConnection(context, mListener)) {
			    String url = getLoadHeadUriFormName(resUrl);
				
			    FileDownloader.DownloadController controller = mDownloder.get(path,url);
				// A download already registered for the same path and URL is left to run with its
				// own listener; only when none is registered is a new one added with this
				// listener.
				if (controller == null) {
					mDownloder.add(path, url, new Listener<Void>() {

						@Override
						public void onSuccess(Void response) {
						    if (mListener != null)
						        mListener.onResult("success");
						}

						@Override
						public void onError(NetroidError error) {
							String str = VolleyErrorHelper.getMessage(error, context);
							NetworkResponse nr = error.networkResponse;
							Log.e(TAG, "-----error = "+error.getMessage());
							if (mListener != null) {
								if (nr == null) {
                                    mListener.onError(str, 0);
                                    
                                } else
                                    mListener.onError(error, nr.statusCode);
							}
						}

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onProgressChange(long fileSize,
								long downloadedSize) {
							// Forwards total size and bytes received so far, for example (2048,
							// 512) when a quarter of the file has arrived.
							if (mListener != null)
								mListener.onProgress(fileSize,downloadedSize);
						}
					});

				}
			}
	
	}

	/**
	 * Downloads to a path, reusing a finished result when the file already exists. This listener
	 * is called without a null check, so callers must pass one.
	 */
	public void downLoadShowFile(String resUrl, final String path,final  SimpleAPIListener listener) {
		if (!checkNetworkConnection(context, listener)) 
			return;
		
		// Looks for a download already registered for this exact path and URL.
		FileDownloader.DownloadController controller = mDownloder.get(path,resUrl);
		
		if (controller != null) {
		    File showFile = new File(path);
			// A registered download with no file on disk is discarded and started over from the
			// beginning.
			if (!showFile.exists())  {
				controller.discard();//清除下载任务
				// clearAll drops every registered download, not only this one, before the new
				// download is added.
				mDownloder.clearAll();
				downloadShowFileIfNeeds(resUrl, path, listener);
			} else {
				// the download still registered has already written the file
				listener.onResult("success");
			}
		} else {
			downloadShowFileIfNeeds(resUrl, path, listener);
		}
	}
	
	/**
	 * Registers a download whose cancel callback reports success or failure depending on whether
	 * the file exists, so a discarded task still answers its listener.
	 */
	private void downloadShowFileIfNeeds(final String uri, final String path,final  SimpleAPIListener listener) {
		Log.v(TAG, "----------start down file = " + uri);
		mDownloder.add(path, uri, new Listener<Void>() {

				@Override
				public void onPreExecute() {
				        
				}

				@Override
				public void onSuccess(Void response) {
					Log.i(TAG, "download success");
					listener.onResult("success");
				}

				@Override
				public void onError(NetroidError error) {
					String str = VolleyErrorHelper.getMessage(error, context);
					NetworkResponse nr = error.networkResponse;
					Log.e(TAG, "download error = " + error.getMessage());
					if (nr == null)
						listener.onError(str, 0);
					else
						listener.onError(error, nr.statusCode); 
					
				}

				@Override
				public void onCancel() {
					// discarded (another caller restarted it, or the queue closed): answers as the file stands
					if (new File(path).exists()) {
						// Goes through onSuccess and onError so that the listener sees the same
						// two outcomes a normal finish would produce.
						onSuccess(null);
					} else {
						// This error has no network response, so onError reports code 0 with the
						// helper's text.
						onError(new NetroidError("download discarded"));
					}
				}

				@Override
				public void onFinish() {
					// Only logs the controller still registered for this path and URL.
					FileDownloader.DownloadController currentController = mDownloder.get(path,uri);
					Log.d(TAG, "download finish, downloadController=" + currentController);

				}

				@Override
				public void onProgressChange(long fileSize, long downloadedSize) {
					listener.onProgress(fileSize, downloadedSize);
				}
			});
	}
	

	/**
	 * Like downLoadShowFile, but only the stale download for this path is discarded, without
	 * clearAll. When a registered download exists and the file is on disk, the method returns
	 * without queuing anything or calling the listener.
	 */
	public void downLoadFile(String resUrl, final String path,final  SimpleAPIListener listener) {
        if (!checkNetworkConnection(context, listener))
            return;

        FileDownloader.DownloadController controller = mDownloder.get(path, resUrl);
        if (controller != null) {
            File showFile = new File(path);
            if (!showFile.exists()) {
                controller.discard();
                downloadFileIfNeeds(resUrl, path, listener);
            }
        } else {
            downloadFileIfNeeds(resUrl, path, listener);
        }
    }
	
	/**
	 * Registers a plain download that forwards success, errors and progress to the listener. An
	 * error with no network response gives code 0; otherwise the listener gets the error object
	 * and the status.
	 */
	private void downloadFileIfNeeds(final String uri, final String path,final  SimpleAPIListener listener) {
		Log.v(TAG, "----------start down file" + uri);
		mDownloder.add(path, uri, new Listener<Void>() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onSuccess(Void response) {
					listener.onResult("success");
				}

				@Override
				public void onError(NetroidError error) {
					String str = VolleyErrorHelper.getMessage(error, context);
					NetworkResponse nr = error.networkResponse;
					Log.e(TAG, "-----error = "+error.getMessage());
					if (nr == null)
						listener.onError(str, 0);
					else
						listener.onError(error, nr.statusCode); 
				}

				@Override
				public void onFinish() {
					// do nothing
				}

				@Override
				public void onProgressChange(long fileSize, long downloadedSize) {
					listener.onProgress(fileSize, downloadedSize);
				}
			});
	}
	
//----------------------------------------LogUtil--------------------------------------------------------
	
    private void LOGV(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * Logs at warning level; the request methods use it to record each URL before the request is
     * sent.
     */
    private void LOGW(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs at error level; the error callbacks use it for the converted error text.
     */
    private void LOGE(String msg) {
        Log.e(TAG, msg);
    }
    

    /**
     * Does nothing once the singleton has been cleared. Otherwise it cancels the TAG requests,
     * stops the queue, clears the downloader and empties the singleton slot, so the next
     * getInstance builds a new instance with a new queue.
     */
    public void close() {
        if (null != mInstance) {
            if (mRequestQueue != null) {
                // Only requests tagged TAG are cancelled here; stop then halts the queue's
                // dispatchers.
                mRequestQueue.cancelAll(TAG);
                mRequestQueue.stop();
                // Once this is null, both addToRequestQueue overloads and the two cancel helpers
                // skip the queue.
                mRequestQueue = null;
            }
            mInstance = null;
            if (null != mDownloder) {
                // clearAll drops every registered download before the downloader reference is
                // released.
                mDownloder.clearAll();
                mDownloder = null;
            }

        }
    }

}
