/* Stand-in for the billing helper's result (see IabHelper). */
package com.android.vending.billing;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Prints the raw response number; the sample helper's result prints its description.
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
