// Stand-in for Google Sign-In's GoogleSignInOptions (a sign-in service, not rebuilt): the builder calls that PanUtil makes.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestIdToken(String client_id) {
			return this;
		}

		public Builder requestServerAuthCode(String client_id) {
			return this;
		}

		public Builder requestEmail() {
			return this;
		}

		public Builder requestProfile() {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
