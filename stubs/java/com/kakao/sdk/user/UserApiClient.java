// Stand-in for the Kakao sign-in SDK's UserApiClient (a sign-in service, not rebuilt): logout calls back with no error.
package com.kakao.sdk.user;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserApiClient {
	private static final UserApiClient instance = new UserApiClient();

	public static UserApiClient getInstance() {
		return instance;
	}

	public void logout(Function1<? super Throwable, Unit> callback) {
		callback.invoke(null);
	}
}
