/*
 * Carries a billing failure as an IabResult, so callers can read the response code as well as the
 * message.
 */
package com.welnetor.copra.billing;

public class BillingException extends Exception {
    IabResult result;

    public BillingException(int response, String message) {
        this(new IabResult(response, message));
    }

    public BillingException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public BillingException(IabResult r) {
        this(r, null);
    }

    public BillingException(IabResult r, Exception cause) {
        // Every constructor chains here, so the exception message equals r.getMessage() and
        // getResult returns that same IabResult.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabResult getResult() {
        return this.result;
    }
}
