package com.velnedex.android.webserver.ane.server;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;

/**
 * NanoHTTPD's SimpleWebServer, serving the files under root.
 */
public class SlickSimpleWebServer extends SimpleWebServer {

	public SlickSimpleWebServer(String host, int port, File root, boolean quiet) {
		super(host, port, root, quiet);
	}
}
