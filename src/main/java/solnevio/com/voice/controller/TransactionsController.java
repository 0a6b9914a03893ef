/*
 * Records the outcome of topup and voucher recharge requests in stored Transactions rows. It
 * registers with the webservice controller when constructed. Each of the three handling callbacks
 * builds a Transactions object, takes its id from the transactionId passed back with the response,
 * sets its status and calls update(). Topups keep the returned value as transactionID and voucher
 * recharges keep it as amount; the other callbacks do nothing.
 */
package solnevio.com.voice.controller;

import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.Transactions;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.view.BlaBlaApplication;

import java.util.ArrayList;

public class TransactionsController implements WebserviceListener {



	public TransactionsController()
	{
		// Without this registration none of the response callbacks below are invoked.
		BlaBlaApplication.getWebserviceController().addWebServiceViewListener(this);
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
	public void OnReceiveTopupResponse(WebservicesResponse webservicesResponse, Object transactionId) {

		Transactions transaction = new Transactions();
		// The extra field must be a String holding a decimal integer, such as "17"; anything else
		// throws ClassCastException or NumberFormatException before update runs.
		transaction.id = Integer.parseInt((String)transactionId);

		// Response id "0" is a success and keeps the returned value. Any other id is a failure
		// and stores nothing else.
		if(webservicesResponse.id.equals("0"))
		{
			transaction.status = Transactions.STATUS_SUCCESS;
			transaction.transactionID = webservicesResponse.value;
		}
		else
			transaction.status = Transactions.STATUS_FAILED;

		// Only the fields set above are carried; the object is not read from the database first.
		transaction.update();

	}

	@Override
	public void OnReceivevoucherRechargeResponse(
			WebservicesResponse webservicesResponse, Object transactionId) {
		Transactions transaction = new Transactions();
		transaction.id = Integer.parseInt((String)transactionId);

		// Same rule as the topup handler, except that on success the returned value is kept as the
		// amount.
		if(webservicesResponse.id.equals("0"))
		{
			transaction.status = Transactions.STATUS_SUCCESS;
			transaction.amount = webservicesResponse.value;

		}
		else
			transaction.status = Transactions.STATUS_FAILED;
		transaction.update();
	}

	@Override
	public void OnReceiveSmsMessageResponse(WebservicesResponse webservicesResponse,
			Object extraFields) {

	}

	@Override
	public void OnReceiveBlaBlaTopupResponse(
			WebservicesResponse webservicesResponse, Object transactionId) {

		// Handled the same way as OnReceiveTopupResponse, storing the returned value as
		// transactionID.
		Transactions transaction = new Transactions();
		transaction.id = Integer.parseInt((String)transactionId);

		if(webservicesResponse.id.equals("0"))
		{
			transaction.status = Transactions.STATUS_SUCCESS;
			transaction.transactionID = webservicesResponse.value;
		}
		else
			transaction.status = Transactions.STATUS_FAILED;

		transaction.update();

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
