package com.evdazo.f3.android.corea.manager;

/**
 * Build-time server settings. Constants reads them when it loads; saved overrides
 * (PreferencesManager.getHttpMainServer / getCentralServer) still win at run time.
 * Both point at the stand-in server on this machine.
 */
public class ClientConfig {

	public static final String SERVER_HOST = "localhost";

	/** The stand-in server's port; a run may choose another with -Df3.server.port. */
	public static final int SERVER_PORT = Integer.getInteger("f3.server.port", 18690);

	/** Module interface server, without a trailing "/". */
	public static String ModuleServer = "http://" + SERVER_HOST + ":" + SERVER_PORT;

	/** Central (FrameworkA) server. */
	public static String Global_ServerDomain = ModuleServer;

	/** The verification value that the PushB message poll (SearchNMSPushs) sends as MD5Verify. */
	public static String PushB_MD5Verify = "abc123iu";
}
