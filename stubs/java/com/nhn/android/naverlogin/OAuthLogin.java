// Stand-in for the Naver sign-in SDK's OAuthLogin (a sign-in service, not rebuilt): the members that PanUtil calls, doing nothing.
package com.nhn.android.naverlogin;

import android.content.Context;

public class OAuthLogin {
	private static final OAuthLogin instance = new OAuthLogin();

	public static OAuthLogin getInstance() {
		return instance;
	}

	public void init(Context context, String client_id, String client_secret, String client_name) {
	}

	public void logout(Context context) {
	}
}
