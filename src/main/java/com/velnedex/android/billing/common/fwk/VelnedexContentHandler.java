/*
 * Reads a URLConnection's whole input stream into memory and returns the body decoded as UTF-8
 * text, closing the stream in every case, including when reading fails.
 */
package com.velnedex.android.billing.common.fwk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Reads a response body as a String (UTF-8).
 */
public class VelnedexContentHandler extends ContentHandler {

	@Override
	public Object getContent(URLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Decoding happens once, after all reads, so a multi-byte character split across two
			// reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
