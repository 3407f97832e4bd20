/*
 * A client for a JSON web API, built on Apache HttpClient. Most public methods build a relative
 * path and query with Uri.Builder, prefix it with the scheme, host and configured directory, and
 * send a GET or POST through executeRequest. They then hand a successful body to a parser, or read
 * a single field from it. All requests share one DefaultHttpClient, one cookie store bound to
 * localContext, and the stored email and password, which authorize() loads into the credentials
 * provider and the preemptiveAuth interceptor sends as Basic credentials on the first try. login
 * or newUser set userId for getUserProfile(), getNearby records lastKnownLocation for getFriends,
 * and failures come back as null or false, with an IOException (including HTTP error statuses)
 * usually setting the static connectionFailed flag.
 */
package com.telrono.intafeen.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.telrono.intafeen.IntafeenApplication;
import com.telrono.intafeen.R;
import com.telrono.intafeen.api.parsers.CategoryParser;
import com.telrono.intafeen.api.parsers.CheckinParser;
import com.telrono.intafeen.api.parsers.CountryParser;
import com.telrono.intafeen.api.parsers.CouponParser;
import com.telrono.intafeen.api.parsers.FriendParser;
import com.telrono.intafeen.api.parsers.GeoLevelParser;
import com.telrono.intafeen.api.parsers.NewsFeedParser;
import com.telrono.intafeen.api.parsers.NotificationParser;
import com.telrono.intafeen.api.parsers.PhotoParser;
import com.telrono.intafeen.api.parsers.TipParser;
import com.telrono.intafeen.api.parsers.UserParser;
import com.telrono.intafeen.api.parsers.UserProfileParser;
import com.telrono.intafeen.api.parsers.VenueParser;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.CategoryBean;
import com.telrono.intafeen.beans.CountryBean;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.GeoLevelBean;
import com.telrono.intafeen.beans.NearbyVenuesBean;
import com.telrono.intafeen.beans.NotificationBean;
import com.telrono.intafeen.beans.PhotoBean;
import com.telrono.intafeen.beans.RedeemBean;
import com.telrono.intafeen.beans.RewardBean;
import com.telrono.intafeen.beans.SearchVenueBean;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.beans.TipBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.utils.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IntafeenAPI implements IIntafeenAPI {

	/**
	 * Pairs the status code with the body string that a response handler produced, so callers can
	 * branch on the code after a body has been read. Because it is an inner class, each instance
	 * belongs to the enclosing API object, though it uses none of that object's state.
	 */
	private class InternalHttpResponse {
		private int responseCode;
		private String response;
		
		
		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}
		public int getResponseCode() {
			return responseCode;
		}
		public void setResponse(String response) {
			this.response = response;
		}
		public String getResponse() {
			return response;
		}
	}

	
	/**
	 * Query and form parameter names shared by several requests: getNearby uses the first four,
	 * while searchVenues, redeemCoupon, checkin and addVenue use latitude and longitude.
	 */
	private static final String JSON_GET_FAVORITES = "getFavorites";
	private static final String JSON_GET_MY_GEOLEVEL = "getMyGeolevel";
	private static final String JSON_DISTANCE = "distance";
	private static final String JSON_LIMIT = "limit";
	private static final String JSON_LATITUDE = "latitude";
	private static final String JSON_LONGITUDE = "longitude";
	
	/**
	 * The single client used by every call. It is built over a thread-safe connection manager, so
	 * one instance can serve requests from several threads. It stays null if the constructor's
	 * setup throws.
	 */
	private DefaultHttpClient client;
	/**
	 * Target host, port and scheme, all read from app resources. Its host name and port also form
	 * the AuthScope under which authorize() stores credentials, so both must match the host the
	 * requests actually reach.
	 */
	private HttpHost api;
	/**
	 * Inserted verbatim between host:port and the relative path built by each method. No slash is
	 * added here, so this value must supply the separator itself, for example "/api/" to yield
	 * "/api/user/42.json".
	 */
	private String apiDirectory;
	/**
	 * The Basic credentials pushed by authorize() before every authorized request. They start as
	 * the constructor arguments, login() replaces them, and a 401 from login() resets them to
	 * empty strings.
	 */
	private String email = "";
	private String password = "";
	/**
	 * Sent as the locale parameter by getAllCountries, getGeoLevel, getCategories and
	 * changeUserLocale. It is skipped when null or empty.
	 */
	private String locale = "en_US";
	/**
	 * The current user's id, set from the server reply by login() and newUser(). getUserProfile()
	 * reads it, so it must be set by one of those calls first.
	 */
	private String userId = null;
	/**
	 * Passed to every client.execute call. Because it carries cookieJar, cookies set by one
	 * response are sent back on later requests made by this instance.
	 */
	private BasicHttpContext localContext;
	private CookieStore cookieJar;
	/**
	 * Recorded by getNearby on each non-null location and later added to the getFriends query. It
	 * stays null until getNearby has run once.
	 */
	private Location lastKnownLocation = null;

	/**
	 * Loads the server address and a bundled trust store, then builds the client, cookie store and
	 * context. Any failure in the try block is only printed, which leaves client, cookieJar and
	 * localContext null.
	 */
	public IntafeenAPI(Context context, String email, String password, String locale) {
		this.email = email;
		this.password = password;
		this.locale = locale;
		// The port comes from an integer resource, and HttpHost.toHostString later renders this as
		// "host:port" in every endpoint string.
		api = new HttpHost(context.getString(R.string.api_url), context.getResources().getInteger(R.integer.port), context.getString(R.string.api_protocol));
		apiDirectory = context.getString(R.string.api_directory);

		HttpParams httpParameters = new BasicHttpParams();
		// set HTTP protocol version
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Makes UTF-8 the client's default content charset. The form entities below that name a
		// charset also name UTF-8 explicitly.
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
		try {
			// The BKS trust store is read from a raw resource and handed to SSLSocketFactory, so
			// HTTPS connections are validated against certificates in that bundled store.
			KeyStore localTrustStore = KeyStore.getInstance("BKS");
			InputStream in = context.getResources().openRawResource(R.raw.telrono_keystore);
			localTrustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// The ports registered here, 80 and 443, are the scheme defaults. The request port
			// itself comes from the HttpHost built above.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = new SSLSocketFactory(localTrustStore);
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
			client = new DefaultHttpClient(cm, httpParameters);
			// Index 0 puts the preemptive auth interceptor first among request interceptors. The
			// field is already initialised at this point, because instance field initialisers run
			// before the constructor body.
			client.addRequestInterceptor(preemptiveAuth, 0);

			// Create a local instance of cookie store
			cookieJar = new BasicCookieStore();
			// Create local HTTP context
			localContext = new BasicHttpContext();
			// Bind custom cookie store to the local context
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieJar);
		} catch (Exception e) {
			// On this path client stays null, and every later executeRequest call depends on it.
			e.printStackTrace();
		}
	}

	/**
	 * Checks credentials by POSTing an empty form to checkCredentials.json with the new email and
	 * password. On success it returns and stores the server's userid; on a 401, a JSON error or an
	 * IOException it returns null.
	 */
	@Override
	public String login(String email, String password) {
		String userid = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("checkCredentials.json");
		// The fields are set before the request because executeRequest calls authorize(), which
		// copies these fields into the credentials provider.
		this.email = email;
		this.password = password;

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		Log.d("api", "here with endpt: " + endpt);

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);
		// The list is left empty, so the body is an empty form and the credentials travel only in
		// the Authorization header.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		try {

			//execute request
			method.setEntity(new UrlEncodedFormEntity(pairs));
			// acceptingStatus lets a 401 body come back instead of throwing, so a wrong password
			// takes the branch below. Any other status of 300 or more still throws and lands in
			// the IOException catch.
			InternalHttpResponse response = executeRequest(method, acceptingStatus(HttpStatus.SC_UNAUTHORIZED));
			IntafeenApplication.connectionFailed = false;

			// On a 401 the stored credentials and userId are wiped, so later authorized calls send
			// empty credentials until login succeeds again.
			if(response.getResponseCode() == HttpStatus.SC_UNAUTHORIZED) {
				//if code 401 then login failed
				userid = null;
				this.email = "";
				this.password = "";
				this.userId = null;
			} else {
				//code should be 200
				JSONObject json = new JSONObject(response.getResponse());

				//get user id
				String id = json.getString("userid");

				userid = id;
				this.userId = id;
			}

		} catch (JSONException je) {
			// A JSON error leaves userid null but keeps the new email and password in the fields,
			// and the connectionFailed flag has already been cleared above.
			Log.d("api", "login exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "login exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		// on failure null is returned
		return userid;
	}

	/**
	 * Registers a user with a form POST. Each profile field is sent only when non-null, and locale
	 * is sent only when non-empty. The call runs without refreshing credentials, and on a 200
	 * reply the returned userid is both returned and stored.
	 */
	@Override
	public String newUser(String firstName, String lastName, String gender, String email, String password, String birthdate, String lang) {
		String userid = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("mobileNewUser.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		//if fields are not set, just dont send them(should be validated client side though)
		if (firstName != null)
			pairs.add(new BasicNameValuePair("firstname", firstName));
		if (lastName != null)
			pairs.add(new BasicNameValuePair("lastname", lastName));
		if (email != null)
			pairs.add(new BasicNameValuePair("email", email));
		if (password != null)
			pairs.add(new BasicNameValuePair("password", password));
		if (birthdate != null)
			pairs.add(new BasicNameValuePair("birthdate", birthdate));
		if (gender != null)
			pairs.add(new BasicNameValuePair("gender", gender));
		if (lang != null && lang.length() > 0)
			pairs.add(new BasicNameValuePair("locale", lang));

		pairs.add(new BasicNameValuePair("ic", email + "-" + firstName + "-" + lastName));

		try {
			//execute request
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			// doAuth false only skips authorize(). Credentials stored by an earlier call stay in
			// the provider, and the preemptive interceptor still attaches them.
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler(), false);

			IntafeenApplication.connectionFailed = false;
			// BasicResponseHandler throws on 300 and above, so this else branch is reached only
			// for other 2xx codes such as 204. That outcome also clears the stored userId.
			if(response.getResponseCode() == HttpStatus.SC_OK) {
				//parse response to get id
				JSONObject json = new JSONObject(response.getResponse());
				userid = json.getString("userid");
				this.userId = userid;
			} else {
				userid = null;
				this.userId = null;
			}
		} catch (JSONException je) {
		} catch (IOException ioe) {
			Log.d("api", "registration exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return userid;
	}

	/**
	 * Uses the id stored by login() or newUser(). When that is still null, the overload below
	 * returns null without a request.
	 */
	@Override
	public UserProfileBean getUserProfile() {
		return getUserProfile(this.userId);
	}

	@Override
	public UserProfileBean getUserProfile(String userId) {
		UserProfileBean userProfile = null;

		// A null or empty id skips the request and returns null.
		if (userId != null && userId.length() > 0) {
			Uri.Builder uri = new Uri.Builder();
			uri.path("user");
			// appendEncodedPath inserts the id unescaped, so the id must already be URL-safe. For
			// id 42 the relative part is "user/42.json?getBadges=true&getMayorships=true".
			uri.appendEncodedPath(userId + ".json");
			uri.appendQueryParameter("getBadges", "true");
			uri.appendQueryParameter("getMayorships", "true");

			//form endpoint from query string
			String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

			HttpGet method = new HttpGet(endpt);

			try {
				//execute request
				InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
				IntafeenApplication.connectionFailed = false;

				if(response.getResponseCode() == HttpStatus.SC_OK) {
					JSONObject json = new JSONObject(response.getResponse());
					userProfile = UserProfileParser.parse(json);
				}
			} catch (JSONException e) {
				Log.d("Parser", "Failed to parse user profile: " + e.toString());
			} catch (IOException ioe) {
				Log.d("api", "profile exception: " + ioe.toString());
				IntafeenApplication.connectionFailed = true;
			}
		}

		return userProfile;
	}

	/**
	 * Fetches the 30 most recent history entries for a user. It returns null for a null or empty
	 * id or on any failure, and the parser's list on a 200 reply.
	 */
	@Override
	public List<ActivityBean> getUserHistory(String userId) {
		List<ActivityBean> history = null;

		if (userId != null && userId.length() > 0) {
			// The empty list is returned as-is when the server answers with a 2xx code other than
			// 200.
			history = new ArrayList<ActivityBean>();

			Uri.Builder uri = new Uri.Builder();
			uri.path("history");
			uri.appendEncodedPath(userId + ".json");
			uri.appendQueryParameter("count", "30");
			uri.appendQueryParameter("showCreatedEvents", "false");
			uri.appendQueryParameter("showCoupons", "true");
			uri.appendQueryParameter("showPhotos", "true");

			//form endpoint from query string
			String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

			HttpGet method = new HttpGet(endpt);

			try {
				//execute request
				InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
				IntafeenApplication.connectionFailed = false;

				if(response.getResponseCode() == HttpStatus.SC_OK) {
					JSONObject json = new JSONObject(response.getResponse());
					history = NewsFeedParser.parse(json);
				}
			} catch (JSONException je) {
				history = null;
				Log.d("api", "newsfeed exception: " + je.toString());
			} catch (IOException ioe) {
				Log.d("api", "newsfeed exception: " + ioe.toString());
				history = null;
				IntafeenApplication.connectionFailed = true;
			}
		}

		return history;
	}

	/**
	 * Fetches up to 50 news feed items for the authenticated user. The result is null on a JSON
	 * error or IOException, the parsed list on 200, and the empty list below on other 2xx codes.
	 */
	@Override
	public List<ActivityBean> getNewsFeed() {
		Uri.Builder uri = new Uri.Builder();
		uri.path("newsFeed.json");
		uri.appendQueryParameter("showCoupons", "true");
		uri.appendQueryParameter("count", "50");
		uri.appendQueryParameter("showPhotos", "true");

		List<ActivityBean> newsfeed = new ArrayList<ActivityBean>();

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			// Logs the whole response body at debug level before parsing.
			Log.d("api", "news feed response: " + response.getResponse());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());
				newsfeed = NewsFeedParser.parse(json);
			}
		} catch (JSONException je) {
			newsfeed = null;
			Log.d("api", "newsfeed exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "newsfeed exception: " + ioe.toString());
			newsfeed = null;
			IntafeenApplication.connectionFailed = true;

		}

		return newsfeed;
	}

	/**
	 * Fetches venues around a location, with cell tower identifiers sent alongside the
	 * coordinates. A null location returns null with no request, and a non-null one becomes
	 * lastKnownLocation.
	 */
	@Override
	public NearbyVenuesBean getNearby(Location location, int cellId, int lac, int mcc, int mnc) {
		if (location == null) {
			Log.d("api", "Location was null !");
			return null;
		} else {
			lastKnownLocation = location;
		}

		Uri.Builder uri = new Uri.Builder();
		uri.path("nearby.json");
		// Numbers are turned into query strings by concatenating with "", so a latitude of 52.5 is
		// sent as "52.5" and a cellId of 0 as "0".
		uri.appendQueryParameter("latitude", location.getLatitude() + "");
		uri.appendQueryParameter("longitude", location.getLongitude() + "");
		uri.appendQueryParameter("cellid", cellId + "");
		uri.appendQueryParameter("lac", lac + "");
		uri.appendQueryParameter("mcc", mcc + "");
		uri.appendQueryParameter("mnc", mnc + "");
		// The search distance, result limit and the two flags are fixed for every call.
		uri.appendQueryParameter(JSON_DISTANCE, "1999.0");
		uri.appendQueryParameter(JSON_LIMIT, "50");
		uri.appendQueryParameter(JSON_GET_FAVORITES, "true");
		uri.appendQueryParameter(JSON_GET_MY_GEOLEVEL, "true");

		NearbyVenuesBean nearbyVenues = new NearbyVenuesBean();

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());
				nearbyVenues = VenueParser.parseNearbyVenueArray(json);
			}
		} catch (JSONException je) {
			nearbyVenues = null;
			Log.d("api", "nearby exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "nearby exception: " + ioe.toString());
			nearbyVenues = null;
			IntafeenApplication.connectionFailed = true;

		}

		return nearbyVenues;
	}

	/**
	 * Searches venues by keyword, optionally narrowed by coordinates and a geolevel id. A null
	 * searchBean returns null without a request.
	 */
	@Override
	public List<VenueBean> searchVenues(SearchVenueBean searchBean) {
		List<VenueBean> returnedVenues = null;

		if (searchBean != null) {
			Uri.Builder uri = new Uri.Builder();
			uri.path("search.json");
			uri.appendQueryParameter("q", searchBean.getKeyword());
			// Coordinates are added only when the bean carries a Location, and the geolevel id
			// only when a geolevel is set. The two are independent, so both may be sent together.
			if (searchBean.getLocation() != null) {
				uri.appendQueryParameter(JSON_LATITUDE, searchBean.getLocation().getLatitude() + "");
				uri.appendQueryParameter(JSON_LONGITUDE, searchBean.getLocation().getLongitude() + "");
			}			
			if (searchBean.getGeolevel() != null) {
				uri.appendQueryParameter("geolevelid", searchBean.getGeolevel().getId() + "");
			}

			// Returned unchanged when the reply is a 2xx code other than 200.
			returnedVenues = new ArrayList<VenueBean>();

			//form endpoint from query string
			String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

			HttpGet method = new HttpGet(endpt);

			try {
				//execute request
				InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
				IntafeenApplication.connectionFailed = false;

				if(response.getResponseCode() == HttpStatus.SC_OK) {
					JSONObject json = new JSONObject(response.getResponse());

					returnedVenues = VenueParser.parseVenueArray(json);
				} 

			} catch (JSONException je) {
				returnedVenues = null;
				Log.d("api", "search places exception: " + je.toString());
			} catch (IOException ioe) {
				returnedVenues = null;
				Log.d("api", "search places exception: " + ioe.toString());
				IntafeenApplication.connectionFailed = true;

			}
		}

		return returnedVenues;
	}

	/**
	 * GETs venue/<id>/tips.json and parses the tip array on 200. It returns null on failure or on
	 * a non-200 2xx reply.
	 */
	@Override
	public List<TipBean> getVenueTips(String venueId) {
		List<TipBean> tips = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("venue");
		// appendPath percent-encodes the id as a single segment, so characters such as "/" or
		// spaces cannot change the path. The concatenation with "" turns the id into a string
		// whatever its value.
		uri.appendPath("" + venueId);
		uri.appendEncodedPath("tips.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				tips = TipParser.parseTipArray(json);
			} 
		} catch (JSONException je) {
			tips = null;
			Log.d("api", "get venue tips exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "get venue tips exception: " + ioe.toString());
			tips = null;
			IntafeenApplication.connectionFailed = true;

		}

		return tips;
	}

	/**
	 * GETs venue/<id>/stats.json with getCheckins=true and hands a 200 body to
	 * UserParser.parseUsersHere, which builds the sectioned list of users at the venue.
	 */
	@Override
	public SectionedListBean getVenueStats(String venueId) {
		SectionedListBean venueStats = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("venue");
		uri.appendPath("" + venueId);
		uri.appendEncodedPath("stats.json");
		uri.appendQueryParameter("getCheckins", "true");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				venueStats = UserParser.parseUsersHere(json);
			} 

		} catch (JSONException je) {
			venueStats = null;
			Log.d("api", "get venue stats exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "get venue stats exception: " + ioe.toString());
			venueStats = null;
			IntafeenApplication.connectionFailed = true;

		}

		return venueStats;
	}

	/**
	 * The same friends request with suggestions turned off.
	 */
	@Override
	public SectionedListBean getFriends(String userId) {
		return getFriends(userId, false);
	}
	
	/**
	 * GETs wallet.json for the authenticated user and parses the coupon wallet into a sectioned
	 * list. It returns null on any failure.
	 */
	@Override
	public SectionedListBean getWalletCoupons() {
		SectionedListBean couponsBean = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("wallet.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				couponsBean = CouponParser.parseCouponWallet(json);
			} 
		} catch (JSONException je) {
			couponsBean = null;
			Log.d("api", "wallet exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "wallet exception: " + ioe.toString());
			couponsBean = null;
			IntafeenApplication.connectionFailed = true;

		}

		return couponsBean;
	}

	/**
	 * Fetches the friend list of a user, adding the last position from getNearby when one exists.
	 * With suggestions true, the server is asked for suggested friends and the parser is told to
	 * expect them.
	 */
	@Override
	public SectionedListBean getFriends(String userId, boolean suggestions) {
		SectionedListBean friends = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("user");
		// A null id triggers a full login() round trip with the stored credentials. That call also
		// rewrites userId, the credentials on a 401, and connectionFailed.
		if (userId == null) {
			userId = login(this.email, this.password);
		}

		uri.appendPath(userId + "");
		uri.appendEncodedPath("friends.json");
		// Coordinates are added only after getNearby has stored a non-null location.
		if (lastKnownLocation != null) {
			uri.appendQueryParameter("latitude", lastKnownLocation.getLatitude() + "");
			uri.appendQueryParameter("longitude", lastKnownLocation.getLongitude() + "");
		}
		// String.valueOf renders the flag as "true" or "false".
		uri.appendQueryParameter("getSuggestions", String.valueOf(suggestions));

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				friends = FriendParser.parseFriendArray(json, suggestions);
			} 
		} catch (JSONException je) {
			friends = null;
			Log.d("api", "friends exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "friends exception: " + ioe.toString());
			friends = null;
			IntafeenApplication.connectionFailed = true;

		}

		return friends;
	}

	/**
	 * GETs notifications.json and parses the list on 200. Here an IOException is only logged, so
	 * connectionFailed is left as it was, unlike in most other calls.
	 */
	@Override
	public List<NotificationBean> getNotifications() {
		List<NotificationBean> notificationList = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("notifications.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				notificationList = NotificationParser.parseNotificationArray(json);
			} 

		} catch (JSONException je) {
			Log.d("api", "search user by email exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "search user by email: " + ioe.toString());
		}

		return notificationList;
	}

	/**
	 * 
	 * @param email
	 * @return the users found, or null if the request failed
	 */
	@Override
	public List<UserBean> findUser(String email) {
		List<UserBean> usersFound = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("user");
		uri.appendEncodedPath("search.json");
		uri.appendQueryParameter("email", email);

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				usersFound = UserParser.parseUserArray(json);
			} 

		} catch (JSONException je) {
			usersFound = null;
			Log.d("api", "search user by email exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "search user by email: " + ioe.toString());
			usersFound = null;
			IntafeenApplication.connectionFailed = true;

		}

		return usersFound;
	}
	
	/**
	 * 
	 * @param firstName first name
	 * @param lastName last name
	 * @return the users found, or null if the request failed
	 */
	@Override
	public List<UserBean> findUser(String firstName, String lastName) {
		List<UserBean> usersFound = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("user");
		uri.appendEncodedPath("search.json");
		// Each name is added only when non-empty. With both empty the request goes to
		// user/search.json with no query at all.
		if (firstName != null && firstName.length() > 0) {
			uri.appendQueryParameter("firstname", firstName);
		}
		if (lastName != null && lastName.length() > 0) {
			uri.appendQueryParameter("lastname", lastName);
		}

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				usersFound = UserParser.parseUserArray(json);
			} 

		} catch (JSONException je) {
			usersFound = null;
			Log.d("api", "search user by email exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "search user by email: " + ioe.toString());
			usersFound = null;
			IntafeenApplication.connectionFailed = true;

		}

		return usersFound;
	}

	/**
	 * GETs venue/<id>.json, logs the raw body on 200 and parses a single venue. It returns null
	 * otherwise.
	 */
	@Override
	public VenueBean getVenueDetails(String venueId) {
		VenueBean venue = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("venue");
		// The id is inserted without escaping, so it must already be URL-safe.
		uri.appendEncodedPath(venueId + ".json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				Log.d("api", "venue details: " + response.getResponse());
				JSONObject json = new JSONObject(response.getResponse());

				venue = VenueParser.parseVenue(json);
			} 

		} catch (JSONException je) {
			venue = null;
			Log.d("api", "venue details exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "venue details exception: " + ioe.toString());
			venue = null;
			IntafeenApplication.connectionFailed = true;

		}

		return venue;
	}

	/**
	 * GETs coupon/<id>.json and parses one coupon on 200. It returns null on any failure.
	 */
	@Override
	public CouponBean getCouponDetails(String couponId) {
		CouponBean coupon = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("coupon");
		uri.appendEncodedPath(couponId + ".json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				coupon = CouponParser.parseCoupon(json);
			} 

		} catch (JSONException e) {
			coupon = null;
			Log.d("api", "coupon details exception: " + e.toString());
		} catch (IOException ioe) {
			// The catch only sets the flag because coupon is still null from its initialiser.
			Log.d("api", "coupon details exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;

		}

		return coupon;
	}

	/**
	 * Redeems a coupon with a form POST, sending coordinates only when a location is given. A 400
	 * reply carries a parseable redeem result, just like 200.
	 */
	@Override
	public RedeemBean redeemCoupon(String couponid, Location location) {
		RedeemBean redeemBean = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("coupon");
		uri.appendEncodedPath(couponid);
		uri.appendEncodedPath("redeem.json");

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (location != null) {
			pairs.add(new BasicNameValuePair(JSON_LATITUDE, location.getLatitude() + ""));
			pairs.add(new BasicNameValuePair(JSON_LONGITUDE, location.getLongitude() + ""));
		}

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);
		try {
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			// Without acceptingStatus, a 400 would throw from BasicResponseHandler and be treated
			// as a connection failure instead of being parsed.
			InternalHttpResponse response = executeRequest(method, acceptingStatus(HttpStatus.SC_BAD_REQUEST));
			IntafeenApplication.connectionFailed = false;

			//accept 400 responses too
			if(response.getResponseCode() == HttpStatus.SC_OK || response.getResponseCode() == HttpStatus.SC_BAD_REQUEST) {
				JSONObject json = new JSONObject(response.getResponse());

				redeemBean = CouponParser.parseRedeemResponse(json);
			} 

		} catch (JSONException e) {
			redeemBean = null;
			Log.d("api", "coupon redeem exception: " + e.toString());
		} catch (IOException ioe) {
			Log.d("api", "redeem exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;

		}

		return redeemBean;
	}

	/**
	 * Shared by the four friendship calls. It POSTs with no body to user/<friendId>/<type>.json
	 * and reports true only when the server answers 204. A null or empty friendId returns false
	 * with no request.
	 */
	private boolean friendshipCalls(String friendId, String type) {
		boolean friendOK = false;

		if (friendId != null && friendId.length() > 0) {
			Uri.Builder uri = new Uri.Builder();
			uri.path("user");
			// appendPath encodes the friend id as one segment, while the type is appended
			// unescaped as "<type>.json".
			uri.appendPath(friendId);
			uri.appendEncodedPath(type + ".json");

			//form endpoint from query string
			String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

			//setup proper post form for call
			HttpPost method = new HttpPost(endpt);
			try {
				InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	
				IntafeenApplication.connectionFailed = false;

				// A 200 or any other 2xx reply still yields false, because only 204 counts as
				// success.
				if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
					friendOK = true;
				} 		

			} catch (IOException ioe) {
				Log.d("api", "friendship call '" + type + "' exception: " + ioe.toString());
				IntafeenApplication.connectionFailed = true;

			}
		}

		return friendOK;
	}

	/**
	 * The type strings used by these four methods, "request", "decline", "accept" and "remove",
	 * become the last path segment.
	 */
	@Override
	public boolean requestFriendship(String friendId) {
		return friendshipCalls(friendId, "request");
	}

	@Override
	public boolean rejectFriendship(String friendId) {
		return friendshipCalls(friendId, "decline");
	}

	@Override
	public boolean acceptFriendship(String friendId) {
		return friendshipCalls(friendId, "accept");
	}
	
	@Override
	public Boolean removeFriend(String friendId) {
		return friendshipCalls(friendId, "remove");
	}

	/**
	 * Checkins into a venue
	 */
	@Override
	public RewardBean checkin(String venueId, Location location, String shout, boolean facebook, boolean twitter, boolean friendsOnly) {
		RewardBean rewardBean = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("checkin.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);

		// venueid is always sent, and coordinates are sent only with a location. Each boolean
		// becomes the text "true" or "false", and shout is sent only when non-null.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("venueid", venueId));
		if (location != null) {
			pairs.add(new BasicNameValuePair(JSON_LATITUDE, location.getLatitude() + ""));
			pairs.add(new BasicNameValuePair(JSON_LONGITUDE, location.getLongitude() + ""));
		}
		pairs.add(new BasicNameValuePair("facebook", facebook ? "true" : "false"));
		pairs.add(new BasicNameValuePair("twitter", twitter ? "true" : "false"));
		pairs.add(new BasicNameValuePair("friendsonly", friendsOnly ? "true" : "false"));
		if (shout != null) {
			pairs.add(new BasicNameValuePair("shout", shout));
		}

		try {
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			// Only a 200 reply is parsed into a RewardBean. A JSON error, or any other outcome,
			// returns null.
			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				rewardBean = CheckinParser.parseCheckinResult(json);
			} 		

		} catch (JSONException je) {
			Log.d("api", "checkin exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "checkin exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;

		}

		return rewardBean;
	}

	/**
	 * Edits the name of the Intafeen user
	 * firstName - first name of user to be changed to
	 * lastName - last name of user to be changed to 
	 * 
	 * returns true if successful, false otherwise
	 * 
	 */
	@Override
	public boolean EditUserProfile(String firstName, String lastName){
		boolean successful = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("user");
		uri.appendPath("edit.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Both names are added without null checks, unlike newUser, which skips null fields.
		pairs.add(new BasicNameValuePair("firstname", firstName));
		pairs.add(new BasicNameValuePair("lastname", lastName));

		try{
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	
			IntafeenApplication.connectionFailed = false;

			// Success requires exactly 204. A 200 reply returns false even though it reached this
			// point without an exception.
			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
				successful = true;  //only if 204 was received. otherwise fall through to false
			}
		}catch(IOException e){
			IntafeenApplication.connectionFailed = true;
		}

		return successful;

	}

	/**
	 * Sends the current locale to the user's profile
	 * 
	 * returns true if successful, false otherwise
	 * 
	 */
	@Override
	public boolean changeUserLocale(){
		boolean successful = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("user");
		uri.appendPath("edit.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// With an empty or null locale the POST goes out with an empty form.
		if (locale != null && locale.length() > 0) {
			pairs.add(new BasicNameValuePair("locale", locale));
		}

		try{
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			// Here connectionFailed is never touched, and an IOException is swallowed, so a
			// failure shows only as a false return.
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	

			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
				successful = true;  //only if 204 was received. otherwise fall through to false
			}
		}catch(IOException e){}

		return successful;

	}

	/**
	 * updates status message given a str
	 */
	@Override
	public boolean updateStatusMsg(String str){
		boolean successful = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("updateStatus.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The status text is sent as given, UTF-8 form encoded, under statusmsg.
		pairs.add(new BasicNameValuePair("statusmsg", str));

		try{
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
				successful = true;  //only if 204 was received. otherwise fall through to false            	
			}

		}catch(IOException e){
			IntafeenApplication.connectionFailed = true;
			// On failure the endpoint is logged and the stack trace printed in addition to setting
			// the flag.
			Log.d("api", "here with endpt: " + endpt);
			e.printStackTrace();

		}

		return successful;

	}

	/**
	 * uploads a profile photo given its file path
	 */
	@Override
	public String uploadProfilePhoto(String path){
		// Uploads a local file as the user's photo in a multipart POST. On 200 it returns the url
		// nested under the photo object; a missing key, a non-200 reply or any failure returns
		// null.
		String photoURL = null;

		Uri.Builder uri = new Uri.Builder();
		// Uri.Builder.path keeps the "/" in this string, so it becomes the two segments user and
		// uploadPhoto.json.
		uri.path("user/uploadPhoto.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);

		// BROWSER_COMPATIBLE mode, while uploadVenuePhoto below uses the default multipart mode.
		MultipartEntity paramsEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		File file = new File(path);
		String type = "image/png";

		// The MIME type follows a case-sensitive extension check, so "a.jpeg" gives image/jpeg
		// while "a.JPG" or "a.png" gives image/png. The file is sent unscaled.
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) type = "image/jpeg";

		FileBody filebin = new FileBody(file, type);
		paramsEntity.addPart("photofile", filebin); 

		try{
			method.setEntity(paramsEntity);
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;
			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				// Expects a body shaped like {"photo":{"url":...}}. When either key is absent the
				// method still returns null without an error.
				if(json.has("photo"))
				{
					json = json.getJSONObject("photo");

					if(json.has("url"))
					{
						photoURL = json.getString("url");
					}
				}         		
			}else{
				// BasicResponseHandler throws on 300 and above, so this logs only non-200 2xx
				// bodies.
				Log.d("photo", ":" + response.getResponse());
			}

		}catch(JSONException e){
			Log.d("api", "upload photo exception: " + e.toString());
		} catch (IOException ioe) {
			Log.d("api", "upload photo exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return photoURL;

	}

	/**
	 * Uploads a venue photo after re-encoding it through getScaledImage. Caption and share flags
	 * go in the query string rather than the multipart body, and the result is the top-level url
	 * from a 200 body, or null.
	 */
	@Override
	public String uploadVenuePhoto(String venueid, String path, String caption, boolean facebook, boolean twitter) {
		String photoURL = null;


		Uri.Builder uri = new Uri.Builder();
		// The venue id is concatenated into the path string, and path() encodes other characters
		// but leaves any "/" intact.
		uri.path("venue/" + venueid + "/uploadPhoto.json");
		// An empty or null caption is simply left out of the query.
		if (caption != null && !caption.equals("")) {
			uri.appendQueryParameter("caption", caption);
		}
		// Booleans are rendered as "true" or "false" by concatenation.
		uri.appendQueryParameter("facebook", facebook+"");
		uri.appendQueryParameter("twitter", twitter+"");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		HttpPost method = new HttpPost(endpt);
		Log.d("photo", ":" + endpt);
		//setup proper post form for call

		MultipartEntity paramsEntity = new MultipartEntity();
		// The uploaded file is the scaled JPEG copy, not the file at path.
		File file = getScaledImage(path);
		String type = "image/png";

		// getScaledImage always names its output "<path>_scaled.jpg", so this check always chooses
		// image/jpeg. For example, "/sd/a.png" becomes "/sd/a.png_scaled.jpg".
		if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) type = "image/jpeg";

		FileBody filebin = new FileBody(file, type);
		paramsEntity.addPart("photofile", filebin); 
		try {
			method.setEntity(paramsEntity);
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;
			if(response.getResponseCode() == HttpStatus.SC_OK) {

				Log.d("image url", response.getResponse());
				JSONObject json = new JSONObject(response.getResponse());

				if (json.has("url")) {
					photoURL = json.getString("url");
				}
			} else {
				Log.d("photo", ":" + response.getResponse());
			}
		} catch(JSONException e){
			Log.d("api", "upload photo exception: " + e.toString());

		} catch (IOException ioe) {
			Log.d("api", "upload photo exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return photoURL;
	}

	/**
	 * Re-encodes the image at path as a JPEG at quality 100, using the bitmap from
	 * ImageLoader.loadScaledBitmap, and writes it next to the original. It returns the File even
	 * when writing failed, in which case the file may be missing or incomplete.
	 */
	protected File getScaledImage(String path) {
		Bitmap bitmap = ImageLoader.loadScaledBitmap(path);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole JPEG is first compressed into memory, then written in a single call.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		// The suffix is appended to the full name, extension included, so repeated uploads of the
		// same path reuse, and overwrite, one file.
		File f = new File(path + "_scaled.jpg");
		try {
			// createNewFile returns false when the file exists; the FileOutputStream below then
			// truncates and rewrites it.
			f.createNewFile();

			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();   
		} catch (IOException e) {
			// The error is logged and the method continues to return f.
			Log.e("api", "failed to resize image",e);       
		}

		return f;
	}

	/**
	 * Creates a venue with a UTF-8 form POST carrying name, optional coordinates and categoryid.
	 * It returns the venueid from a 200 body, or null when that key is absent or the call fails.
	 */
	@Override
	public String addVenue(String title, Location location, int categoryid){
		String venueId = null;


		Uri.Builder uri = new Uri.Builder();
		uri.path("venue/add.json");
		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		HttpPost method = new HttpPost(endpt);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("name", title));

		if (location != null) {
			pairs.add(new BasicNameValuePair(JSON_LATITUDE, location.getLatitude() + ""));
			pairs.add(new BasicNameValuePair(JSON_LONGITUDE, location.getLongitude() + ""));
		}

		// The category id is sent as its decimal text, so 7 becomes "7".
		pairs.add(new BasicNameValuePair("categoryid", categoryid + ""));

		try {
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				if (json.has("venueid")) {
					venueId = json.getString("venueid");
				}
			} 
		} catch (JSONException je) {
			Log.d("api", "addVenue exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "addVenue exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return venueId;
	}

	/**
	 * Marks a notification as read
	 */
	@Override
	public boolean markNotificationRead(String notificationId) {
		// POSTs with no body to notifications/<id>/markRead.json. Unlike the other bodyless POSTs,
		// success here means a 200 reply, and connectionFailed is never changed.
		boolean success = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("notifications");
		// The id is appended unescaped, so it must be URL-safe.
		uri.appendEncodedPath(notificationId);
		uri.appendEncodedPath("markRead.json");

		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		HttpPost method = new HttpPost(endpt);
		try {
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			if(response.getResponseCode() == HttpStatus.SC_OK) {
				success = true;
			}
		} catch (IOException ioe) {
			Log.d("api", "mark notification as read: " + ioe.toString());
		}

		return success;
	}

	/**
	 * Gets all the countries that are available
	 */
	@Override
	public List<CountryBean> getAllCountries() {
		// GETs countries.json with the stored locale, when set, and parses the country list. It
		// returns null on any failure or on a non-200 2xx reply.
		List<CountryBean> countries = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("countries.json");
		if (locale != null && locale.length() > 0) {
			uri.appendQueryParameter("locale", locale);
		}

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				countries = CountryParser.parseCountryArray(json);
			} 

		} catch (JSONException je) {
			countries = null;
			Log.d("api", "countries exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "countries exception: " + ioe.toString());
			countries = null;
			IntafeenApplication.connectionFailed = true;
		}

		return countries;
	}

	/**
	 * These two helpers select the level for getGeoLevel: 1 lists the first-level regions of a
	 * country, and 2 lists the second-level regions inside a level-1 region.
	 */
	@Override
	public List<GeoLevelBean> getGeoLevel1(String countryId) {
		return getGeoLevel((short)1, countryId);
	}

	@Override
	public List<GeoLevelBean> getGeoLevel2(String geolevel1Id) {
		return getGeoLevel((short) 2, geolevel1Id);
	}

	/**
	 * Fetches one level of regions. The level picks both the endpoint and the name of the id
	 * parameter, and the same level is passed on to the parser.
	 */
	private List<GeoLevelBean> getGeoLevel(short level, String id) {
		List<GeoLevelBean> geolevels = null;

		String path;
		String idParam;
		// For example, level 1 with id "FR" gives "geolevel1.json?countryid=FR". Any level other
		// than 1 or 2 returns null before a request is built.
		switch(level) {
		case 1:
			path = "geolevel1.json";
			idParam = "countryid";
			break;
		case 2:
			path = "geolevel2.json";
			idParam = "geolevel1id";
			break;
		default:
			return null;
		}

		Uri.Builder uri = new Uri.Builder();
		uri.path(path);
		uri.appendQueryParameter(idParam, id);
		if (locale != null && locale.length() > 0) {
			uri.appendQueryParameter("locale", locale);
		}

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				geolevels = GeoLevelParser.parseGeoLevelArray(json, level);
			} 

		} catch (JSONException je) {
			geolevels = null;
			Log.d("api", "geolevel exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "geolevel exception: " + ioe.toString());
			geolevels = null;
			IntafeenApplication.connectionFailed = true;
		}

		return geolevels;
	}

	/**
	 * GETs categories.json, localised when a locale is set, and parses the category list. It
	 * returns null on any failure.
	 */
	@Override
	public List<CategoryBean> getCategories() {
		List<CategoryBean> categories = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("categories.json");
		if (locale != null && locale.length() > 0) {
			uri.appendQueryParameter("locale", locale);
		}

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());

				categories = CategoryParser.parseCategories(json);
			} 

		} catch (JSONException je) {
			categories = null;
			Log.d("api", "countries exception: " + je.toString());
		} catch (IOException ioe) {
			Log.d("api", "countries exception: " + ioe.toString());
			categories = null;
			IntafeenApplication.connectionFailed = true;
		}

		return categories;
	}

	/**
	 * The authorized default that nearly every call uses. Only newUser and resetPassword pass
	 * false.
	 */
	private InternalHttpResponse executeRequest(HttpRequestBase req, ResponseHandler<String> handler) throws IOException {
		return executeRequest(req, handler, true);
	}

	/**
	 * Sends one request on the shared client and context, then records the status code and the
	 * handler's body string. It throws IOException for network errors and, via
	 * BasicResponseHandler, for any status of 300 or more unless the handler is an acceptingStatus
	 * one that allows it.
	 */
	private InternalHttpResponse executeRequest(HttpRequestBase req, ResponseHandler<String> handler, boolean doAuth) throws IOException {
		HttpResponse response = null;
		HttpEntity entity = null;
		InternalHttpResponse result = new InternalHttpResponse();
		try {
			// authorize() refreshes the provider from the current email and password fields, so a
			// login() that changed them takes effect on the next request.
			if (doAuth)
				authorize();
			// localContext supplies the cookie store. The client adds its credentials provider and
			// target host to the execution context, and the preemptive interceptor reads both from
			// there.
			response = client.execute(req, localContext);
			entity = response.getEntity();
			Log.d("api", response.getStatusLine().toString());
			// The code is stored before the handler runs. If the handler throws, the exception
			// propagates and this result is discarded.
			result.setResponseCode(response.getStatusLine().getStatusCode());
			result.setResponse(handler.handleResponse(response));
		} finally {
			// Runs even when the handler throws, so the body is fully consumed and the pooled
			// connection can be reused. For a body the handler already read, this is typically a
			// no-op.
			if (entity != null) {
				entity.consumeContent();
			}
		}

		return result;
	}

	/**
	 * A BasicResponseHandler that also hands back the body of a reply with the given error status, for the
	 * calls that check that status themselves; any other status of 300 or more still throws.
	 */
	private ResponseHandler<String> acceptingStatus(final int status) {
		return new BasicResponseHandler() {
			@Override
			public String handleResponse(HttpResponse response) throws IOException {
				// Statuses other than the allowed one go through the normal handler, which returns
				// the body for codes below 300 and throws above that.
				if (response.getStatusLine().getStatusCode() != status)
					return super.handleResponse(response);
				// A reply with the allowed status but no body yields a null body string, and the
				// caller's JSON parsing then fails.
				return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
			}
		};
	}

	/**
	 * Replaces whatever credentials were set before for this host and port. Because the AuthScope
	 * names only host and port, the credentials apply to any realm on that target.
	 */
	private void authorize() {
		client.getCredentialsProvider().setCredentials(
				new AuthScope(api.getHostName(), api.getPort()),
				new UsernamePasswordCredentials(email, password));
	}

	/**
	 * Sends Basic credentials with the first request instead of waiting for a 401 challenge. It
	 * does nothing when an auth scheme is already chosen, or when the provider holds no
	 * credentials for the target host and port.
	 */
	HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
		@Override
		public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
			// These attributes come from the per-request execution context that DefaultHttpClient
			// prepares, not from values put into localContext.
			AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
			CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
			HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

			// Only when no scheme is chosen yet, so existing auth state in the context is left
			// alone.
			if (authState.getAuthScheme() == null) {
				AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
				Credentials creds = credsProvider.getCredentials(authScope);
				if (creds != null) {
					// BasicScheme, together with the stored credentials, makes the client add an
					// Authorization header to this request.
					authState.setAuthScheme(new BasicScheme());
					authState.setCredentials(creds);
				}
			}
		}
	};

	/**
	 * POSTs aliastype to aliases/removeToken.json and returns true only on a 204 reply.
	 */
	@Override
	public boolean removeToken(String aliasType) {
		boolean done = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("aliases");
		uri.appendEncodedPath("removeToken.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("aliastype", aliasType));

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);
		try {
			// The form entity is built without a charset, so it uses the library's default
			// encoding rather than the UTF-8 named by most other forms here.
			method.setEntity(new UrlEncodedFormEntity(pairs));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
				Log.d("api", "removed " + aliasType + " alias");
				done = true;
			} 		

		} catch (IOException ioe) {
			Log.d("api", "remove alias '" + aliasType + "' exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return done;
	}

	/**
	 * Stores an external account token for the user. Which oAuth entries are sent depends on
	 * aliasType, and it returns true only on a 204 reply.
	 */
	@Override
	public boolean setToken(String aliasType, String alias, String[] oAuth) {
		boolean done = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("aliases");
		uri.appendEncodedPath("setToken.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("aliastype", aliasType));
		pairs.add(new BasicNameValuePair("alias", alias));
		// For "facebook", oAuth must hold at least one element; for "twitter", at least two, the
		// token and then the secret. For any other type only aliastype and alias are sent, and
		// oAuth is not read.
		if (aliasType.equals("facebook")) {
			pairs.add(new BasicNameValuePair("facebookAccessToken", oAuth[0]));
		} else if (aliasType.equals("twitter")) {
			pairs.add(new BasicNameValuePair("twitterOauthToken", oAuth[0]));
			pairs.add(new BasicNameValuePair("twitterOauthTokenSecret", oAuth[1]));
		}

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);
		try {
			method.setEntity(new UrlEncodedFormEntity(pairs));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
				Log.d("api", "set " + aliasType + " alias");
				done = true;
			} 		

		} catch (IOException ioe) {
			Log.d("api", "set alias '" + aliasType + "' exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return done;
	}

	/**
	 * POSTs the tip text to venue/<id>/addTip.json. A 200 body goes through the check-in result
	 * parser, giving the reward; otherwise the result is null.
	 */
	@Override
	public RewardBean addTip(String venueId, String tip) {
		RewardBean rewardBean = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("venue");
		// appendPath encodes both segments, so the id cannot add path separators.
		uri.appendPath("" + venueId);
		uri.appendPath("addTip.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		//setup proper post form for call
		HttpPost method = new HttpPost(endpt);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("text", tip));

		try {
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());	
			Log.d("api", "added tip: " + response.response);
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				Log.d("api", "added tip: " + tip);
				JSONObject json = new JSONObject(response.getResponse());
				// The tip reply is parsed with the same parser as a check-in reply, so it must
				// have the same shape.
				rewardBean = CheckinParser.parseCheckinResult(json);
			} 

		} catch (JSONException e) {
			Log.d("api", "add tip exception: " + e.toString());

		} catch (IOException ioe) {
			Log.d("api", "add tip exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;

		}

		return rewardBean;
	}

	/**
	 * POSTs to venuephoto/<id>/markSpam.json and returns true only on a 204 reply. An IOException
	 * is only logged, and connectionFailed is not changed.
	 */
	@Override
	public boolean reportPhoto(String photoId, Integer reasonId) {
		boolean done = false;
		Uri.Builder uri = new Uri.Builder();
		uri.path("venuephoto");
		uri.appendEncodedPath(photoId);
		uri.appendEncodedPath("markSpam.json");

		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();		
		HttpPost method = new HttpPost(endpt);
		try{
			// A positive reason id is sent as a UTF-8 form field. Zero or a negative value sends
			// the POST with no body.
			if(reasonId>0){
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("reasonId", reasonId + ""));
				method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			}
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) done=true;
		} catch (IOException ioe) {Log.d("api", "report photo: " + ioe.toString());}	
		return done;
	}
	/**
	 * POSTs with no body to venuephoto/<id>/deletePhoto.json. The result is true only on a 204
	 * reply, and an IOException is only logged.
	 */
	@Override
	public boolean deletePhoto(String photoId) {
		boolean done = false;
		Uri.Builder uri = new Uri.Builder();
		uri.path("venuephoto");
		uri.appendEncodedPath(photoId);
		uri.appendEncodedPath("deletePhoto.json");

		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();		
		HttpPost method = new HttpPost(endpt);
		try{
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) done=true;
		} catch (IOException ioe) {Log.d("api", "delete photo: " + ioe.toString());}	
		return done;
	}
	
	/**
	 * POSTs the new caption to venuephoto/<id>/changeCaption.json and returns true only on a 204
	 * reply. The endpoint is logged twice along the way.
	 */
	@Override
	public boolean editPhotoCaption(String photoId, String newCaption) {
		boolean done = false;
		Uri.Builder uri = new Uri.Builder();
		uri.path("venuephoto");
		uri.appendEncodedPath(photoId);
		uri.appendEncodedPath("changeCaption.json");

		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();		
		Log.d("edit caption", endpt);
		HttpPost method = new HttpPost(endpt);
		try{
			// A null caption sends the POST with no body at all.
			if(newCaption!=null)
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("caption", newCaption));
				method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			}
			Log.d("api", "here with endpt: " + endpt);
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) done=true;
		} catch (IOException ioe) {Log.d("api", "edit photo caption: " + ioe.toString());}	
		return done;
	}

	/**
	 * GETs venue/<id>/photos.json with the id unescaped and parses the photo array on 200. It
	 * returns null otherwise.
	 */
	@Override
	public List<PhotoBean> getVenuePhotos(String venueId) {
		List<PhotoBean> photos = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("venue");
		uri.appendEncodedPath(venueId);
		uri.appendEncodedPath("photos.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());
				photos = PhotoParser.parsePhotoArray(json);
			} 

		} catch (JSONException e) {
			photos = null;
			Log.d("api", "venue photos: " + e.toString());
		} catch (IOException ioe) {
			Log.d("api", "venue photos: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return photos;
	}

	/**
	 * The user counterpart of getVenuePhotos, reading user/<id>/photos.json with the same parsing
	 * and null results.
	 */
	@Override
	public List<PhotoBean> getUserPhotos(String userId) {
		List<PhotoBean> photos = null;

		Uri.Builder uri = new Uri.Builder();
		uri.path("user");
		uri.appendEncodedPath(userId);
		uri.appendEncodedPath("photos.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpGet method = new HttpGet(endpt);

		try {
			//execute request
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;

			if(response.getResponseCode() == HttpStatus.SC_OK) {
				JSONObject json = new JSONObject(response.getResponse());
				photos = PhotoParser.parsePhotoArray(json);
			} 

		} catch (JSONException e) {
			photos = null;
			Log.d("api", "user photos: " + e.toString());
		} catch (IOException ioe) {
			Log.d("api", "user photos: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}

		return photos;
	}


	/**
	 * POSTs the invitees string as one form field, with inviteIfUser=true in the query string. The
	 * return is true only on a 200 reply.
	 */
	@Override
	public boolean inviteFriends(String usersToInvite) {
		boolean successful = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("invitations/send.json");
		uri.appendQueryParameter("inviteIfUser", "true");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();
		Log.d("pcl",endpt);
		Log.d("pcl",usersToInvite);
		HttpPost method = new HttpPost(endpt);

		try {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The whole invitee list goes in one field, so any separator format is decided by the
			// caller. The entity uses the library's default charset.
			pairs.add(new BasicNameValuePair("invitees",usersToInvite));

			method.setEntity(new UrlEncodedFormEntity(pairs));

			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler());
			IntafeenApplication.connectionFailed = false;
			Log.d("pcl", ":" + response.getResponse());
			// Because BasicResponseHandler throws on 300 and above, the false branch covers only
			// 2xx codes other than 200.
			if(response.getResponseCode() == HttpStatus.SC_OK) {
				successful = true;   	
			}else
			{
				successful = false;
			}

		} catch (IOException ioe) {
			Log.d("api", "upload photo exception: " + ioe.toString());
			IntafeenApplication.connectionFailed = true;
		}


		return successful;
	}

	/**
	 * POSTs the email to forgotPassword.json and returns true only on a 204 reply.
	 */
	@Override
	public boolean resetPassword(String email) {
		boolean successful = false;

		Uri.Builder uri = new Uri.Builder();
		uri.path("forgotPassword.json");

		//form endpoint from query string
		String endpt = api.getSchemeName() + "://" + api.toHostString() + apiDirectory + uri.build().toString();

		HttpPost method = new HttpPost(endpt);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("email", email));

		try {
			method.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			// Runs without refreshing credentials, since it can be called before login.
			// Credentials stored by an earlier authorized call are still attached by the
			// preemptive interceptor.
			InternalHttpResponse response = executeRequest(method, new BasicResponseHandler(), false);
			IntafeenApplication.connectionFailed = false;
			if(response.getResponseCode() == HttpStatus.SC_NO_CONTENT) {
				successful = true;
			} 
		} catch (IOException ioe) {
			IntafeenApplication.connectionFailed = true;
		}

		return successful;
	}

}
