/*
 * Plain holder of a top-up result: status, sender, receiver, amounts, date and transaction id, all
 * as strings.
 */
package solnevio.com.voice.model;

public class TopupResponse {
    public String statusCode;
    public String statusText;
    public String sender;
    public String receiver;
    public String amount;
    public String localAmount;
    public String date;
    public String transactionId;
}
