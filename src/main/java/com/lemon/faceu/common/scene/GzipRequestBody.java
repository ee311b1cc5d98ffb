package com.lemon.faceu.common.scene;

import e.u;
import e.z;

import f.n;

import java.io.IOException;

/**
 * Wraps a request body so it is written through a wrapping sink; the reported length is -1.
 */
public class GzipRequestBody {

	private static final String TAG = GzipRequestBody.class.getSimpleName();

	public static z wrap(final z body) {
		return new z() {
			@Override
			public u yV() {
				return body.yV();
			}

			@Override
			public long yW() {
				return -1; // We don't know the compressed length in advance!
			}

			@Override
			public void a(f.d_2 sink) throws IOException {
				f.d_2 gzipSink = n.b(new f.k(sink));
				body.a(gzipSink);
				gzipSink.close();
			}
		};
	}
}
