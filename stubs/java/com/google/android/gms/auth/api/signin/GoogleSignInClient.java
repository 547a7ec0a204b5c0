// Stand-in for Google Sign-In's GoogleSignInClient (a sign-in service, not rebuilt): signOut does nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
	public void signOut() {
	}
}
