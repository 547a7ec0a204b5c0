/*
 * Holds the service code and the server endpoints: fixed connect and login-check URLs, plus
 * builders that append an id or post id to a path without encoding it.
 */
package com.jalrorio.baseball.Static;

public class StaticValue {
	public static final String APP_SERVICE_CODE = "baseball";

	public static class HTTP_URL {
		public static final String CONNECT = "http://crosspromo.example/connect/connect.php";
		public static final String MOBILE_CHECK_LOGIN = "https://sports-community.example/action/mobile/checklogin";

		public static String MOBILE_ACTION_GET_USER(String id) {
			return "https://sports-community.example/action/mobile/getuser/" + id;
		}

		public static String MOBILE_POST(String postId) {
			return "https://sports-community.example/mobile/post/" + postId;
		}
	}
}
