/*
 * Callbacks through which web service results reach the view layer; an implementer must supply
 * every method. Of these, WebserviceController calls only OnReceiveRateResponse,
 * OnReceiveBalanceResponse and OnReceiveSmsMessageResponse.
 */
package solnevio.com.voice.controller;

import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;

import java.util.ArrayList;

public interface WebserviceListener {

	public void OnReceiveUpdateInfoResponse(Boolean result);

	public void OnReceiveAccountInfoResponse(
			ProfileInfoResponse profileInfoResponse);

	public void OnReceiveFullNameResponse(String fullname);

	public void OnReceiveAliasResponse(String userAlias);

	public void OnReceivevoucherRechargeResponse(
			WebservicesResponse voucherResultResponse, Object tag);

	public void OnReceiveBlaBlaTopupResponse(WebservicesResponse response,
			Object tag);

	public void OnReceiveTopupResponse(
			WebservicesResponse voucherResultResponse, Object tag);

	/**
	 * Receives null when the rate lookup returns an error id or its reply does not parse.
	 */
	public void OnReceiveRateResponse(String rate);

	/**
	 * Receives either the balance value or the text "Authentication Failed", so implementers
	 * cannot treat it as always numeric.
	 */
	public void OnReceiveBalanceResponse(String balance);

	public void OnReceiveCountriesResponse(ArrayList<Country> countries);

	public void OnReceiveOperatorsResponse(ArrayList<Operator> operators);

	public void OnReceiveProductsResponse(ArrayList<Product> products);

	public void onLocationImageDownloaded();

	public void OnReceiveVersionUpToDateResponse(VersionUpToDateResponse v);

	public void OnReceiveSmsMessageResponse(WebservicesResponse response,
			Object tag);
}
