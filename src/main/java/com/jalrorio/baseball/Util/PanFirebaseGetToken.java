/*
 * Returns the current push registration token from Firebase's instance-id service.
 */
package com.jalrorio.baseball.Util;

import com.google.firebase.iid.FirebaseInstanceId;

public class PanFirebaseGetToken {

	public static String getToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}
}
