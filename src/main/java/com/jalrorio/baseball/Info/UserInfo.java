/*
 * Immutable holder of one user's account fields, built in tests from a profile answer; each field
 * is returned exactly as given, null included.
 */
package com.jalrorio.baseball.Info;

public class UserInfo {
	private final String guid;
	private final String username;
	private final String nickname;
	private final String email;
	private final String profile_text;

	public UserInfo(String guid, String username, String nickname, String email, String profile_text) {
		this.guid = guid;
		this.username = username;
		this.nickname = nickname;
		this.email = email;
		this.profile_text = profile_text;
	}

	public String getGuid() {
		return guid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getProfileText() {
		return profile_text;
	}
}
