/*
 * Robolectric tests of MainActivity's two outcomes, read from the TextView it sets as its content.
 */
package com.jalrorio.baseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application context = RuntimeEnvironment.getApplication();

	private TextView start() {
		// setup drives the activity through onCreate to resume. The TextView is the only child of
		// the content frame because onCreate passes that one view to setContentView.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsTheUpdateCheckAnswer() throws Exception {
		// The local server process must be up before the activity starts, because onCreate sends
		// the request at once.
		StandInServer.start();
		TextView view = start();
		// The request finishes off the main thread, so the main looper is idled until text
		// appears.
		StandInServer.idleUntil(() -> view.getText().length() > 0);
		assertTrue(view.getText().toString(), view.getText().toString().contains("\"latest\":\"2.1.0\""));
	}

	@Test
	public void showsNoNetworkWithoutAConnection() {
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		// Clearing both mobile and wifi network info makes the activity take the no-network
		// branch.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(context.getString(R.string.no_network), start().getText().toString());
	}
}
