/*
 * Holds a billing response code and message, and judges success only by the code being zero.
 */
package jp.co.obraria.android.billing;

public class BillingResult {
    int mResponse;
    String mMessage;

    /**
     * response is the billing response code; 0 is success and every other code a failure.
     */
    public BillingResult(int response, String message) {
        this.mResponse = response;
        this.mMessage = message;
    }

    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() {
        // The message comes first, then the code. For example, code 1 with message "canceled"
        // gives "BillingResult:canceled (response 1)".
        return "BillingResult:" + mMessage + " (response " + mResponse + ")";
    }
}
