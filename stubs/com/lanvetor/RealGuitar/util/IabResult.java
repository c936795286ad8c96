// Stand-in for the in-app billing helper's result: a response code and a message.
package com.lanvetor.RealGuitar.util;

public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * Keeps the message as given, unlike the sample billing helper's IabResult, which appends the
     * response description.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage() + " (response: " + mResponse + ")";
    }
}
