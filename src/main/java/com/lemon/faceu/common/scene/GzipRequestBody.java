/*
 * Wraps an OkHttp request body so its bytes are gzip-compressed while being written, keeping the
 * original content type.
 */
package com.lemon.faceu.common.scene;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Okio;

import java.io.IOException;

public class GzipRequestBody {

	private static final String TAG = GzipRequestBody.class.getSimpleName();

	public static RequestBody wrap(final RequestBody body) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() {
				// -1 tells OkHttp the length is unknown, so the body goes out without a fixed
				// Content-Length.
				return -1; // We don't know the compressed length in advance!
			}

			@Override
			public void writeTo(okio.BufferedSink sink) throws IOException {
				okio.BufferedSink gzipSink = Okio.buffer(new okio.GzipSink(sink));
				body.writeTo(gzipSink);
				// Closing the gzip sink writes the gzip trailer; without it the compressed stream
				// would be incomplete.
				gzipSink.close();
			}
		};
	}
}
