package com.google.api.client.googleapis.extensions.android.gms.auth;

/**
 * Stand-in for google-api-client-android (not on the class path; its sign-in half needs Google
 * Play services): sign-in failed because Google Play services are missing or out of date.
 */
public class GooglePlayServicesAvailabilityIOException extends UserRecoverableAuthIOException {
}
