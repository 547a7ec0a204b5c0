/*
 * Robolectric tests that run PanUtil's network calls against the local server process, which is
 * started once per class, and check the JSON each call returns. Each call gets its listener l from
 * answer, which idles the main looper until the result arrives and parses it. Each test uses a
 * fresh random username and a device id built from it, so tests don't collide on the server's
 * shared in-memory data. Within a test, the cookie that HttpPostCommAsyncTask stores carries the
 * latest log-in into the following calls.
 */
package com.jalrorio.baseball.Util;

import static com.jalrorio.baseball.StandInServer.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.provider.Settings;

import com.jalrorio.baseball.Http.HttpPostCommAsyncTask;
import com.jalrorio.baseball.Info.UserInfo;
import com.jalrorio.baseball.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanUtilServerTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Eight hex characters of a UUID make the name unique per run, for example fan3f2a9c1d.
	 */
	private final String name = "fan" + UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Before
	public void setDevice() {
		// Ties the device id to the name so that the per-device push setting starts unset in each
		// test.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + name);
	}

	private static JSONObject success(JSONObject answer) throws Exception {
		// Puts the whole answer in the failure message, so a wrong result shows the server's
		// message.
		assertEquals(answer.toString(), "success", answer.getString("result"));
		return answer;
	}

	private static void fails(String message, JSONObject answer) throws Exception {
		assertEquals("fail", answer.getString("result"));
		assertEquals(message, answer.getString("message"));
	}

	/**
	 * Registers the test's name with password pw1 and then logs in, leaving the session cookie in
	 * preferences for the calls that follow.
	 */
	private JSONObject signUpAndLogIn() throws Exception {
		success(answer(l -> PanUtil.getSignUp(context, name, "Fan", name + "@mail.example", "pw1", "Hello", l)));
		return success(answer(l -> PanUtil.getNormalLogin(context, name, "pw1", l)));
	}

	private UserInfo profile() throws Exception {
		JSONObject p = success(answer(l -> PanUtil.getProfileInfo(context, l)));
		// Builds a UserInfo from the profile answer, because the update calls take the current
		// user as input.
		return new UserInfo(p.getString("guid"), p.getString("username"), p.getString("nickname"),
			p.getString("email"), p.getString("profile_text"));
	}

	@Test
	public void signUpMakesAUserAndRefusesEmptyOrTakenUsernames() throws Exception {
		JSONObject user = success(answer(l -> PanUtil.getSignUp(context, name, "Fan", "", "pw1", "Hello", l)));
		assertEquals(name, user.getString("username"));
		assertFalse(user.getString("guid").isEmpty());
		// A second sign-up with the same name must fail even with the other fields changed. An
		// empty username fails the required-fields check instead.
		fails("username is taken", answer(l -> PanUtil.getSignUp(context, name, "Other", "", "pw2", "", l)));
		fails("username, nickname and password are needed", answer(l -> PanUtil.getSignUp(context, "", "Fan", "", "pw1", "", l)));
	}

	@Test
	public void normalLogInChecksThePassword() throws Exception {
		success(answer(l -> PanUtil.getSignUp(context, name, "Fan", "", "pw1", "", l)));
		fails("wrong username or password", answer(l -> PanUtil.getNormalLogin(context, name, "wrong", l)));
		assertEquals(name, success(answer(l -> PanUtil.getNormalLogin(context, name, "pw1", l))).getString("username"));
	}

	@Test
	public void socialLogInsKeepOneAccountPerToken() throws Exception {
		String naver = success(answer(l -> PanUtil.getNaverLogin(context, "n-" + name, "bearer", l))).getString("guid");
		// The same token twice must give the same guid, meaning it logs in to the existing account
		// instead of making a new one.
		assertEquals(naver, success(answer(l -> PanUtil.getNaverLogin(context, "n-" + name, "bearer", l))).getString("guid"));
		String kakao = success(answer(l -> PanUtil.getKakaoLogin(context, "k-" + name, l))).getString("guid");
		String facebook = success(answer(l -> PanUtil.getFacebookLogin(context, "f-" + name, l))).getString("guid");
		String google = success(answer(l -> PanUtil.getGoogleLogin(context, "g-" + name, l))).getString("guid");
		// Different tokens for each provider must give four distinct accounts.
		assertEquals(4, new java.util.HashSet<>(java.util.Arrays.asList(naver, kakao, facebook, google)).size());
		// The profile follows the last log-in, which here is the Google one.
		assertEquals(google, profile().getGuid());
		fails("no access token", answer(l -> PanUtil.getKakaoLogin(context, "", l)));
	}

	@Test
	public void sessionCheckAndLogOutFollowTheSession() throws Exception {
		// Starts with no session. Checks fail until signUpAndLogIn sets the cookie, and after
		// logout that same cookie no longer counts.
		assertFalse(success(answer(l -> PanUtil.getIsLogin(context, l))).getBoolean("is_login"));
		fails("not logged in", answer(l -> PanUtil.getProfileInfo(context, l)));
		signUpAndLogIn();
		JSONObject check = success(answer(l -> PanUtil.getIsLogin(context, l)));
		assertTrue(check.getBoolean("is_login"));
		assertEquals(name, check.getString("username"));
		success(answer(l -> PanUtil.getLogout(context, l)));
		assertFalse(success(answer(l -> PanUtil.getIsLogin(context, l))).getBoolean("is_login"));
		fails("not logged in", answer(l -> PanUtil.getNotificationCheckCount(context, l)));
	}

	@Test
	public void withdrawalDeletesTheUser() throws Exception {
		signUpAndLogIn();
		success(answer(l -> PanUtil.postWithdrawal(context, l)));
		// After withdrawal, the old credentials are refused as if the user never existed.
		fails("wrong username or password", answer(l -> PanUtil.getNormalLogin(context, name, "pw1", l)));
	}

	@Test
	public void profileEditsAreKept() throws Exception {
		signUpAndLogIn();
		UserInfo before = profile();
		// Each update is passed the freshly read profile; the asserts below then check that every
		// earlier edit and the email survive the later ones.
		success(answer(l -> PanUtil.updateNickname(context, "Slugger", before, l)));
		UserInfo renamed = profile();
		success(answer(l -> PanUtil.updateProfileText(context, "Home runs only", renamed, l)));
		UserInfo described = profile();
		success(answer(l -> PanUtil.updatePassword(context, "pw2", described, l)));
		UserInfo user = profile();
		assertEquals("Slugger", user.getNickname());
		assertEquals("Home runs only", user.getProfileText());
		assertEquals(name + "@mail.example", user.getEmail());
		// Logging in with pw2 proves that updatePassword took effect.
		success(answer(l -> PanUtil.getNormalLogin(context, name, "pw2", l)));
		fails("nickname is needed", answer(l -> PanUtil.updateNickname(context, "", user, l)));
	}

	@Test
	public void profileImagesAreUploaded() throws Exception {
		signUpAndLogIn();
		File photo = File.createTempFile("photo", ".png");
		// Nine bytes, so the photo upload must report size 9; the cover below is 1000 zero bytes.
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, 26, (byte) 0xff});
		File cover = File.createTempFile("cover", ".jpg");
		Files.write(cover.toPath(), new byte[1000]);
		// The sizes are counted by the server, so they check that every byte of each multipart
		// file arrived.
		assertEquals(9, success(answer(l -> PanUtil.updateProfilePhoto(context, Uri.fromFile(photo), l))).getInt("size"));
		assertEquals(1000, success(answer(l -> PanUtil.updateProfileCover(context, Uri.fromFile(cover), l))).getInt("size"));
		JSONObject profile = success(answer(l -> PanUtil.getProfileInfo(context, l)));
		// The profile then reports the stored sizes of both images.
		assertEquals(9, profile.getInt("photo_size"));
		assertEquals(1000, profile.getInt("cover_size"));
	}

	@Test
	public void chargePointAddsPositiveWholeNumbersOnly() throws Exception {
		signUpAndLogIn();
		Map<String, String> params = new HashMap<>();
		params.put("point", "30");
		success(answer(l -> PanUtil.chargePoint(context, params, l)));
		// A new account starts at 0, so charging 30 twice gives 60, which shows that points add
		// up; a negative value is then refused.
		assertEquals(60, success(answer(l -> PanUtil.chargePoint(context, params, l))).getInt("points"));
		params.put("point", "-5");
		fails("point must be a positive whole number", answer(l -> PanUtil.chargePoint(context, params, l)));
	}

	@Test
	public void pushSettingIsKeptPerDevice() throws Exception {
		// A device with no stored setting reports push on (1); after setting 0, it reads back 0.
		assertEquals(1, success(answer(l -> PanUtil.getPushInfo(context, l))).getInt("push"));
		success(answer(l -> PanUtil.updatePushInfo(context, 0, l)));
		assertEquals(0, success(answer(l -> PanUtil.getPushInfo(context, l))).getInt("push"));
	}

	@Test
	public void notificationsAndMessagesOfASeededUser() throws Exception {
		// The counts 3 and 2 below rely on the server's starting data for the users catcher and
		// pitcher.
		success(answer(l -> PanUtil.getNormalLogin(context, "catcher", "mitt1234", l)));
		assertEquals(3, success(answer(l -> PanUtil.getNotificationCheckCount(context, l))).getInt("count"));
		assertEquals(2, success(answer(l -> PanUtil.getMessageSetView(context, l))).getInt("count"));
		JSONObject pitcher = success(answer(l -> PanUtil.getMessageUser(context, "pitcher", l)));
		assertEquals("Ace", pitcher.getString("nickname"));
		UserInfo other = new UserInfo(pitcher.getString("guid"), "pitcher", "Ace", null, null);
		// Three messages are deleted although only 2 were counted as incoming, so the delete
		// covers both directions, and afterwards the incoming count is 0.
		assertEquals(3, success(answer(l -> PanUtil.exitMessageRoom(context, other, l))).getInt("deleted"));
		assertEquals(0, success(answer(l -> PanUtil.getMessageSetView(context, l))).getInt("count"));
		fails("no such user", answer(l -> PanUtil.getMessageUser(context, "nobody", l)));
	}

	@Test
	public void postInfoAnswersKnownPosts() throws Exception {
		// Post 1 is known to the server; id 999 is not.
		assertEquals("Opening day", success(answer(l -> PanUtil.getPostInfo(context, "1", l))).getString("title"));
		fails("no such post", answer(l -> PanUtil.getPostInfo(context, "999", l)));
	}

	@Test
	public void updateCheckAnswersTheLatestVersion() throws Exception {
		// Expects latest 2.1.0 and no forced update for this app's version.
		JSONObject version = success(answer(l -> PanUtil.getUpdateCheck(context, l)));
		assertEquals("2.1.0", version.getString("latest"));
		assertFalse(version.getBoolean("must_update"));
	}

	@Test
	public void crossPopupNeedsAGoodChecksum() throws Exception {
		// The default popup check must pass the checksum. A hand-made request that pairs baseball
		// data with the checksum of football data must then be refused.
		JSONObject popup = success(answer(l -> PanUtil.getCrossPopupCheck(context, l)));
		assertEquals("Try our football app", popup.getString("title"));
		Map<String, String> params = new HashMap<>();
		params.put("data", "{\"Service\":\"baseball\"}");
		params.put("check", PanUtil.getCheckSum("{\"Service\":\"football\"}"));
		fails("bad checksum", answer(l -> {
			// Built directly so that the data and check fields can be mismatched on purpose.
			HttpPostCommAsyncTask task = new HttpPostCommAsyncTask(context,
				"http://crosspromo.example/cross_popup/popup_info.php", params, HttpPostCommAsyncTask.RequestMethod.POST);
			task.setOnHttpPostCommAsyncTaskListener(l);
			task.execute();
		}));
	}
}
