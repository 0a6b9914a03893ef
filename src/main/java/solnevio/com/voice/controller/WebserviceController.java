/*
 * Sends account requests to the voice web service and hands the replies to registered listeners.
 * The balance, rate and SMS calls get their fields from getCommonParameters, which adds a fresh
 * nonce and a hash of it with the logged-in account's password. Each of these calls then starts an
 * asynchronous WebserviceManager tagged with an integer type code. The manager reports back
 * through onFinish, which switches on that code, parses the JSON with Gson and passes the result
 * to every listener in viewListeners. The SIP credentials request differs: it runs synchronously,
 * sends no common fields and returns the parsed reply directly.
 */
package solnevio.com.voice.controller;

import android.util.Log;

import solnevio.com.voice.model.SipCredentialsResponse;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.utilities.Utils;
import solnevio.com.voice.view.BlaBlaHome;

import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebserviceController implements IwebseriveManager {

	/**
	 * Listeners are called in the order they were added. Nothing stops the same listener being
	 * added twice, in which case it is notified twice, and removal drops only its first
	 * occurrence.
	 */
	ArrayList<WebserviceListener> viewListeners = new ArrayList<WebserviceListener>();

	public static final String ExceptionTag = "WebserviceController , Exception==> ";

	public void addWebServiceViewListener(
			WebserviceListener webserviceViewListener) {
		viewListeners.add(webserviceViewListener);
	}

	public void removeWebServiceViewListener(
			WebserviceListener webserviceViewListener) {
		viewListeners.remove(webserviceViewListener);
	}

	private final String liveServer = "voiceservice.example";
	private final String testServer = "203.0.113.10/voice_service";

	/**
	 * Every URL below is built from host, so switching servers means changing only this field.
	 * The system property solnevio.voice.host ("host:port") points the app at another server.
	 */
	private final String host = System.getProperty("solnevio.voice.host", liveServer);

	private final String getSolneVioSIPCredentialsURL = "https://" + host
			+ "/webservices/getSolneVioSIPCredentials";
	private final String getSolneVioBalanceURL = "https://" + host
			+ "/webservices/getSolneVioBalance";
	private final String getSolneVioRateURL = "https://" + host
			+ "/webservices/getSolneVioRate";
	private final String sendSolneVioSMS = "https://" + host
			+ "/webservices/sendSolneVioSMS/";
	private final String countryCodeURL = "https://" + host
			+ "/webservices/getCountryCode";

	/**
	 * Type codes given to each WebserviceManager and handed back to onFinish, which uses them to
	 * choose the parser and the listener callback for the reply.
	 */
	private final int SolneVioSMSType = 4;
	private final int rechargeVoucherType = 9;
	private final int getSolneVioSIPCredentialsType = 16;
	private final int getSolneVioBalanceType = 17;
	private final int getSolneVioRateType = 18;

	public static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Builds the authentication fields shared by the asynchronous requests: username, a
	 * six-character nonce, and the SHA-1 of the nonce, a colon and the account password, so the
	 * password itself is not among the fields. Requires UserProfile.loggedInAccount to be set. If
	 * SHA-1 is unavailable the exception is only logged, and the list comes back empty because the
	 * hash is computed before any field is added; callers still send the request.
	 */
	public List<NameValuePair> getCommonParameters() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			String nonce = Utils.randomString(6);
			String hashedPassword = Utils.sha1(nonce + ":"
					+ UserProfile.loggedInAccount.password);
			nameValuePairs.add(new BasicNameValuePair("username",
					UserProfile.loggedInAccount.userNumber));
			nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
			nameValuePairs.add(new BasicNameValuePair("hashedPassword",
					hashedPassword));
		} catch (NoSuchAlgorithmException e) {
			Log.d("com.solneVio", ExceptionTag, e);
		}

		return nameValuePairs;
	}

	/**
	 * Waits for the reply instead of going through onFinish. Only voucher_number is sent, without
	 * the common authentication fields. An empty reply, or any exception from the request or from
	 * parsing, yields null.
	 */
	public SipCredentialsResponse getGetSolneVioSIPCredentials(
			String voucher_number) {
		try {
			Gson gson = new Gson();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("voucher_number",
					voucher_number));

			String result = new WebserviceManager(this,
					getSolneVioSIPCredentialsType,
					getSolneVioSIPCredentialsURL, nameValuePairs, null)
					.executeSynchronous();

			if (!result.equals("")) {
				SipCredentialsResponse response = gson.fromJson(result,
						SipCredentialsResponse.class);

				return response;
			}
		} catch (Exception e) {
			Log.d("com.solneVio", ExceptionTag, e);
		}
		return null;
	}

	/**
	 * The balance arrives later through onFinish and OnReceiveBalanceResponse, not as a return
	 * value.
	 */
	public void getBalance() {
		List<NameValuePair> nameValuePairs = getCommonParameters();
		new WebserviceManager(this, getSolneVioBalanceType,
				getSolneVioBalanceURL, nameValuePairs, null)
				.executeAsynchronous();
	}

	/**
	 * The rate for number comes back later through onFinish as OnReceiveRateResponse.
	 */
	public void getRate(String number) {
		List<NameValuePair> nameValuePairs = getCommonParameters();
		nameValuePairs.add(new BasicNameValuePair("number", number));
		new WebserviceManager(this, getSolneVioRateType, getSolneVioRateURL,
				nameValuePairs, null).executeAsynchronous();
	}

	/**
	 * tag is passed back unchanged to OnReceiveSmsMessageResponse so the caller can tell which
	 * send the response belongs to.
	 */
	public void SendSms(String number, String message, Object tag) {
		List<NameValuePair> nameValuePairs = getCommonParameters();
		nameValuePairs.add(new BasicNameValuePair("receiver", number));
		nameValuePairs.add(new BasicNameValuePair("body", message));
		new WebserviceManager(this, SolneVioSMSType, sendSolneVioSMS,
				nameValuePairs, tag).executeAsynchronous();
	}

	// for webserviceResult
	@Override
	public void onFinish(int type, String result, Object tag) {
		// Receives each asynchronous reply, keyed by the type code its request was created with;
		// tag is the object given to that request, or null for balance and rate.
		Gson gson = new Gson();

		switch (type) {

		case SolneVioSMSType:
			try {

				WebservicesResponse response = gson.fromJson(result,
						WebservicesResponse.class);

				for (int i = 0; i < viewListeners.size(); i++) {
					viewListeners.get(i).OnReceiveSmsMessageResponse(response,
							tag);
				}

			} catch (Exception e) {
				Log.d("com.solneVio",
						"Exception webservice controller", e);
				// When the reply cannot be parsed, listeners still get a response, built with id
				// "1" and a generic description, so a failed send is reported and not lost.
				WebservicesResponse response = new WebservicesResponse();
				response.id = "1";
				response.description = "Unknown Error";
				for (int i = 0; i < viewListeners.size(); i++) {
					viewListeners.get(i).OnReceiveSmsMessageResponse(response,
							tag);
				}
			}
			break;

		// Nothing to do here: the credentials request shown runs synchronously, and
		// getGetSolneVioSIPCredentials returns its result itself.
		case getSolneVioSIPCredentialsType:

			break;

		case getSolneVioBalanceType:
			try {
				WebservicesResponse response = gson.fromJson(result,
						WebservicesResponse.class);

				// Id "1" is reported as an authentication failure, and only while
				// BlaBlaHome.isRunnig is set; otherwise it is dropped. Ids other than "0" and "1"
				// produce no callback, and a reply that fails to parse is only logged, so
				// listeners cannot count on getting a balance callback.
				if (response.id.equals("1")) {
					if (BlaBlaHome.isRunnig)

					{
						try {
							for (int i = 0; i < viewListeners.size(); i++) {

								viewListeners.get(i).OnReceiveBalanceResponse(
										"Authentication Failed");
							}
						} catch (Exception ex) {
							Log.d("com.solneVio",
									"WebserviceController: ", ex);
						}
					}
				}

				if (response.id.equals("0")) {
					// Id "0" means success. The balance is stored on the logged-in account, saved
					// by updateUserProfile on a separate thread, and then sent to listeners, which
					// may therefore run before the save finishes.
					UserProfile.loggedInAccount.balance = response.value;
					Thread updateUserInfo = new Thread(new Runnable() {
						@Override
						public void run() {
							UserProfile.loggedInAccount.updateUserProfile();
						}
					});
					updateUserInfo.start();

					for (int i = 0; i < viewListeners.size(); i++) {
						viewListeners.get(i).OnReceiveBalanceResponse(
								response.value);
					}
				}
			} catch (Exception e) {
				Log.d("com.solneVio",
						"Exception webservice controller", e);
			}
			break;

		case getSolneVioRateType:
			try {
				WebservicesResponse response = gson.fromJson(result,
						WebservicesResponse.class);

				// On success the rate is also kept in CallController.rate. Any other id, or a
				// reply that does not parse, sends null, so listeners must accept a null rate.
				if (response.id.equals("0")) {
					CallController.rate = response.value;
					for (int i = 0; i < viewListeners.size(); i++) {
						viewListeners.get(i).OnReceiveRateResponse(
								response.value);
					}
				} else {
					for (int i = 0; i < viewListeners.size(); i++) {
						viewListeners.get(i).OnReceiveRateResponse(null);
					}
				}
			} catch (Exception e) {
				Log.d("com.solneVio",
						"Exception webservice controller", e);
				for (int i = 0; i < viewListeners.size(); i++) {
					viewListeners.get(i).OnReceiveRateResponse(null);
				}
			}
			break;

		// Any type without a case above, such as rechargeVoucherType, is ignored.
		default:
			break;
		}

	}

}
