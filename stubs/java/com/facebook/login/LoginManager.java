// Stand-in for the Facebook sign-in SDK's LoginManager (a sign-in service, not rebuilt): the members that PanUtil calls, doing nothing.
package com.facebook.login;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
	}
}
