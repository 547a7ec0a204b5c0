// Stand-in for Google Sign-In's GoogleSignIn (a sign-in service, not rebuilt): hands out a client.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}
}
