package com.evdazo.f3.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: starts the stand-in server in-process on the configured port with fresh
 * state, and runs the main looper until a condition holds.
 */
public class AppTestSupport {

	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(ClientConfig.SERVER_PORT);
		server.reset();
		return server;
	}

	/** Logs the server's first user in with the saving calls LoginUI makes; returns that user. */
	public static JsonObject login() {
		JsonObject user = StubServer.get().data().getAsJsonObject("personalcentre").getAsJsonArray("users")
				.get(0).getAsJsonObject();
		LoginUI.saveUser(RuntimeEnvironment.getApplication(), user.get("UserId").getAsString(),
				user.get("Msisdn").getAsString(), user.get("Name").getAsString(), user.get("Photo").getAsString());
		return user;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
