package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services sign-in (not rebuilt): the OAuth token of a Google account
 * is asked of the device's AccountManager.
 */
public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws IOException {
		try {
			return AccountManager.get(context).blockingGetAuthToken(new Account(accountName, "com.google"), scope, true);
		} catch (OperationCanceledException | AuthenticatorException e) {
			throw new IOException(e);
		}
	}
}
