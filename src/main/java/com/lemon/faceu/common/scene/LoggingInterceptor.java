/*
 * OkHttp interceptor that logs each request's URL before sending and the elapsed time once the
 * response arrives. A failing call is logged and rethrown as a new IOException wrapping the
 * original.
 */
package com.lemon.faceu.common.scene;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();

		long t1 = System.nanoTime();
		Logger.i("LoggingInterceptor", "Sending request %s", request.url());

		Response response = null;

		try {
			response = chain.proceed(request);
		} catch (IOException e) {
			// When the exception message is null or empty, the exception object itself is logged
			// so its type still shows.
			Logger.e("LoggingInterceptor", "Sending request %s failed, errMsg: %s", request.url(), CommonUtil.isNullOrEmpty(e.getMessage()) ? e : e.getMessage());
			throw new IOException("proceed failed", e);
		}


		long t2 = System.nanoTime();
		// The nanoTime difference divided by 1e6 gives milliseconds, e.g. 152,300,000 ns logs as
		// 152.3ms.
		Logger.i("LoggingInterceptor", "Received response for %s in %.1fms", response.request().url(), (t2 - t1) / 1e6d);
		return response;
	}
}
