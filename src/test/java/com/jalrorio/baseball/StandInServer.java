package com.jalrorio.baseball;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrorio.baseball.Http.HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;

/** Starts the server stand-in of stubs/server once per test JVM, and waits for a job's answer. */
public class StandInServer {

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/server/CommunityServer.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (long end = System.currentTimeMillis() + 60000; !answers(); Thread.sleep(200)) {
			assertTrue("the server stand-in did not start", server.isAlive() && System.currentTimeMillis() < end);
		}
	}

	private static boolean answers() {
		try (Socket community = new Socket("sports-community.example", 443);
				Socket app = new Socket("crosspromo.example", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the job on the main thread and idles it until the listener gets the answer. */
	public static String await(Consumer<OnHttpPostCommAsyncTaskListener> job) throws InterruptedException {
		String[] answer = new String[1];
		boolean[] done = {false};
		job.accept(result -> {
			answer[0] = result;
			done[0] = true;
		});
		idleUntil(() -> done[0]);
		return answer[0];
	}

	/** Idles the main thread until the condition holds, for 20 seconds at most. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer came", condition.getAsBoolean());
	}

	public static JSONObject answer(Consumer<OnHttpPostCommAsyncTaskListener> job) throws Exception {
		String answer = await(job);
		assertNotNull(answer);
		return new JSONObject(answer);
	}
}
