/*
 * Robolectric tests of PanUtil's local helpers, with no server involved. They cover the badge
 * broadcast, the network and installed-app checks, app and device facts, the checksum, and
 * account, display and search-history values kept in preferences. Each expectation is stated only
 * through the asserted results.
 */
package com.jalrorio.baseball.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PanUtilTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void setBadgeBroadcastsTheCountAndStoresIt() {
		// A count of 3 must send one badge-update broadcast naming this package and MainActivity,
		// and must store 3 under badge.
		PanUtil.setBadge(3, context);
		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(0).getAction());
		assertEquals(3, sent.get(0).getIntExtra("badge_count", -1));
		assertEquals("com.jalrorio.baseball", sent.get(0).getStringExtra("badge_count_package_name"));
		assertEquals("com.jalrorio.baseball.MainActivity", sent.get(0).getStringExtra("badge_count_class_name"));
		assertEquals(3, SharedPreferenceUtil.getInt(context, "badge", 0));

		// A count of -1 sends no new broadcast (the total stays at 1) but is still stored.
		PanUtil.setBadge(-1, context);
		assertEquals(1, shadowOf(context).getBroadcastIntents().size());
		assertEquals(-1, SharedPreferenceUtil.getInt(context, "badge", 0));
	}

	@Test
	public void checkNetworkStateFollowsTheConnections() {
		// Robolectric starts with a connection; clearing the mobile and wifi info makes the check
		// false.
		assertTrue(PanUtil.checkNetworkState(context));
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(PanUtil.checkNetworkState(context));
	}

	@Test
	public void getIsHaveAppFindsLauncherPackages() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.other";
		info.activityInfo.name = "com.example.other.Main";
		// Registers one launcher activity for another package, so only that package name is found.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		assertTrue(PanUtil.getIsHaveApp(context, "com.example.other"));
		assertFalse(PanUtil.getIsHaveApp(context, "com.example.missing"));
	}

	@Test
	public void appAndDeviceFactsComeFromTheManifestAndDevice() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// A fixed model and release make the OS and phone checks deterministic; the version name
		// and code (the code as the string "11") come from the built manifest.
		ShadowBuild.setModel("SM-G991N");
		ShadowBuild.setVersionRelease("14");
		assertEquals("com.jalrorio.baseball", PanUtil.getPackageName(context));
		assertEquals("device-1", PanUtil.getDeviceId(context));
		assertEquals("2.0.1", PanUtil.getVersionName(context));
		assertEquals("11", PanUtil.getVersionCode(context));
		assertEquals("14", PanUtil.getOSVersion());
		assertEquals("SM-G991N", PanUtil.getPhoneModel());
	}

	@Test
	public void getCheckSumIsASaltedMd5Of32HexDigits() {
		// Both results are 32 lowercase hex digits, and the second keeps its leading zeros.
		assertEquals("97e66a4e9eb466fd3a91ad9322aa5899", PanUtil.getCheckSum("abc"));
		assertEquals("0052f7b74d2e97541ed17c261e1c48fc", PanUtil.getCheckSum("71"));
	}

	@Test
	public void accountIsStoredAndMakesTheLogin() {
		// Before anything is stored, there is no log-in and no guid.
		assertFalse(PanUtil.getIsLogin(context));
		assertNull(PanUtil.getGuid(context));
		PanUtil.setLoginType(context, 2);
		PanUtil.setId(context, "slugger");
		PanUtil.setPassword(context, "secret");
		PanUtil.setGuid(context, "g-1");
		PanUtil.setIsAuth(context, true);
		assertEquals(2, PanUtil.getLoginType(context));
		assertEquals("slugger", PanUtil.getId(context));
		assertEquals("secret", PanUtil.getPassword(context));
		assertEquals("g-1", PanUtil.getGuid(context));
		assertTrue(PanUtil.getIsAuth(context));
		// After the login type, id, password, guid and auth flag are all stored, getIsLogin is
		// true.
		assertTrue(PanUtil.getIsLogin(context));
	}

	@Test
	public void displaySettingsAreStored() {
		PanUtil.setAttachAds(context, true);
		PanUtil.setAttachDownloadAds(context, true);
		PanUtil.setNoticePopupShowTime(context, 5);
		PanUtil.setNoticeTutorialShowTime(context, true);
		// A millisecond count that must round-trip unchanged as a long.
		PanUtil.setNoticePopupCloseTime(context, 1700000000000L);
		assertTrue(PanUtil.getAttachAds(context));
		assertTrue(PanUtil.getAttachDownloadAds(context));
		assertEquals(5, PanUtil.getNoticePopupShowTime(context));
		assertTrue(PanUtil.getNoticeTutorialShowTime(context));
		assertEquals(1700000000000L, PanUtil.getNoticePopupCloseTime(context));
	}

	@Test
	public void searchHistoryIsNewestFirstWithoutRepeatsAndAtMostTen() {
		assertTrue(PanUtil.getSearchHistoryList(context).isEmpty());
		// Inserts k1 to k11 and then k5 again. k5 moves to the front instead of repeating, and
		// only ten entries are kept, so k1, the oldest, has dropped out.
		for (int i = 1; i <= 11; i++) {
			PanUtil.insertSearchHistory(context, "k" + i);
		}
		PanUtil.insertSearchHistory(context, "k5");
		assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"),
			PanUtil.getSearchHistoryList(context));

		// setSearchHistoryList replaces the whole list and keeps its order.
		PanUtil.setSearchHistoryList(context, new ArrayList<>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), PanUtil.getSearchHistoryList(context));
	}

	@Test
	public void legacyUrlsMoveToHttps() throws Exception {
		// The legacy http address on the community host becomes https with its path, query and
		// fragment kept; a URL on another host is returned unchanged.
		assertEquals(new URL("https://sports-community.example/mobile/post/7?a=1#top"),
			PanUtil.convertLegacyURLToCurrentURL(new URL("http://sports-community.example/mobile/post/7?a=1#top")));
		URL other = new URL("http://example.org/x");
		assertEquals(other, PanUtil.convertLegacyURLToCurrentURL(other));
	}

	@Test
	public void clearUserInfoRemovesTheStoredAccount() {
		// Stores a cookie and account values, then checks that clearing removes the cookie and
		// resets the rest: the password to empty, the login type to 0 and auth to false.
		SharedPreferenceUtil.putString(context, "cookie", "session=1");
		PanUtil.setId(context, "slugger");
		PanUtil.setPassword(context, "secret");
		PanUtil.setLoginType(context, 2);
		PanUtil.setIsAuth(context, true);
		PanUtil.clearUserInfo(context);
		assertNull(SharedPreferenceUtil.getString(context, "cookie", null));
		assertFalse(PanUtil.getIsLogin(context));
		assertEquals("", PanUtil.getPassword(context));
		assertEquals(0, PanUtil.getLoginType(context));
		assertFalse(PanUtil.getIsAuth(context));
	}
}
