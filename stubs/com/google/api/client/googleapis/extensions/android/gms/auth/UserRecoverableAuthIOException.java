package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/**
 * Stand-in for google-api-client-android (not on the class path; its sign-in half needs Google
 * Play services): an I/O failure of sign-in that the user could mend.
 */
public class UserRecoverableAuthIOException extends IOException {
}
