package tv.bellalia.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in: the phone's accounts. getAuthTokenByFeatures answers with the token of the
 * device's first account of the type, in the bundle and through the callback that getAuthToken
 * gives; with no such account it asks to add one, as the phone does.
 */
@Implements(AccountManager.class)
public class ShadowAccountManager extends org.robolectric.shadows.ShadowAccountManager {

	@Implementation
	protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
			String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		Account[] accounts = getAccountsByType(accountType);
		if (accounts.length == 0)
			return addAccount(accountType, authTokenType, features, addAccountOptions, activity, callback, handler);
		return getAuthToken(accounts[0], authTokenType, getAuthTokenOptions, activity, callback, handler);
	}
}
