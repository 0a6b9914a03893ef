/*
 * Sends outgoing SMS messages through the webservice controller and records how each delivery
 * turns out. sendSms builds an outgoing XmppMessage and hands it to sendSMS. sendSMS stores the
 * message and adds it to recent chats on a worker thread, while the webservice request goes out on
 * the calling thread with the message itself as the extra field. When the response arrives,
 * OnReceiveSmsMessageResponse gets that same message back, sets its delivery status, saves it and
 * refreshes recent chats; if a balance came back, it also updates the logged-in profile. Only that
 * callback of the listener interface does any work here.
 */
package solnevio.com.voice.controller;

import android.content.Context;
import android.util.Log;

import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.RecentChats;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.view.BlaBlaApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SMSController implements WebserviceListener {

	public static final String MethodTag = "SMSController"+" , Method==> ";
	Context context;

	/**
	 * Registers with the shared webservice controller so SMS responses are routed here; without
	 * this the delivery callback never fires.
	 */
	public SMSController(Context context) {	
		super();
		this.context = context;	
		BlaBlaApplication.getWebserviceController().addWebServiceViewListener(this);
	}
	/**
	 * Returns the message at once, still marked undelivered; its status changes only later, when
	 * the webservice response is handled.
	 */
	public XmppMessage sendSms(String recieverNumber, String message)
	{
		Random randomGenerator = new Random();

		// Each half is 0 to 9999, so an id looks like 42_9031.
		String messageId = String.valueOf(randomGenerator.nextInt(10000))+"_"+String.valueOf(randomGenerator.nextInt(10000));

		XmppMessage xmppMessage = new XmppMessage(messageId, recieverNumber, null, message, new Date(),
				XmppMessage.MESSAGE_TYPE_OUTGOING, XmppMessage.MESSAGE_READ, XmppMessage.MESSAGE_UNDELIVERD,
				XmppMessage.NORMAL_MESSAGE, XmppMessage.MESSAGE_CONTENT_TYPE_SMS, 0);

		sendSMS(xmppMessage);
		return xmppMessage;
	}

	public void sendSMS(final XmppMessage xmppMessage)
	{
		Log.d("com.solneVio", MethodTag+"sendSMS()");

		Thread sdThread=new Thread(new Runnable() {

			@Override
			public void run() {

				xmppMessage.insert();
				BlaBlaApplication.getRecentController().addToRecentChat(xmppMessage, RecentChats.RecentType.newMessage);
			}
		});

		if(!sdThread.isAlive())
			sdThread.start();

		// Passing the message as the last argument lets the response handler get it back through
		// extraFields.
		BlaBlaApplication.getWebserviceController().SendSms(xmppMessage.participant,xmppMessage.body,xmppMessage);

	}

	@Override
	public void OnReceiveCountriesResponse(ArrayList<Country> countries) {

	}

	@Override
	public void OnReceiveOperatorsResponse(ArrayList<Operator> countries) {

	}

	@Override
	public void OnReceiveProductsResponse(ArrayList<Product> countries) {

	}

	@Override
	public void OnReceiveBalanceResponse(String balance) {

	}

	@Override
	public void OnReceiveRateResponse(String rate) {

	}

	@Override
	public void OnReceiveTopupResponse(
			WebservicesResponse webservicesResponse, Object transactionId) {

	}

	@Override
	public void OnReceivevoucherRechargeResponse(
			WebservicesResponse webservicesResponse, Object transactionId) {

	}

	@Override
	public void OnReceiveSmsMessageResponse(WebservicesResponse smsResponse,
			Object extraFields) {
		// The cast relies on sendSMS having supplied the XmppMessage as the extra field.
		XmppMessage xmppMessage = (XmppMessage) extraFields;
		// Response id "0" means delivered and "5" an insufficient balance. Every other id, including
		// unknown ones, means failed.
		if(smsResponse.id.equals("0"))
			xmppMessage.deliveryStatus = XmppMessage.MESSAGE_DELIVERD;
		else if(smsResponse.id.equals("5"))
			xmppMessage.deliveryStatus = XmppMessage.SMS_FAILED_INSUFFICIENT_BALANCE;
		else
			xmppMessage.deliveryStatus = XmppMessage.MESSAGE_FAILED;

		xmppMessage.update();

		BlaBlaApplication.getRecentController().addToRecentChat(xmppMessage, RecentChats.RecentType.deliveryMessage);
		if(smsResponse.balance != null)
		{
			// The balance is set on the shared logged-in profile at once, then persisted on a
			// separate thread.
			UserProfile.loggedInAccount.balance = smsResponse.balance;

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					UserProfile.loggedInAccount.updateUserProfile();
				}
			});
			thread.start();
		}

	}

	@Override
	public void OnReceiveBlaBlaTopupResponse(
			WebservicesResponse webservicesResponse, Object transactionId) {

	}

	@Override
	public void OnReceiveAliasResponse(String alias) {

	}

	@Override
	public void OnReceiveVersionUpToDateResponse(
			VersionUpToDateResponse versionWebservicesResponse) {

	}

	@Override
	public void onLocationImageDownloaded() {

	}

	@Override
	public void OnReceiveAccountInfoResponse(
			ProfileInfoResponse ProfileInfoResponse) {

	}

	@Override
	public void OnReceiveFullNameResponse(String fullName) {

	}

	@Override
	public void OnReceiveUpdateInfoResponse(Boolean Status) {

	}
}
