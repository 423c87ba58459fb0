/*
 * AsyncQueryHandler bound to the context's ContentResolver, plus a counter that gives each query
 * its own token.
 */
package com.belnetia.base.contentprovider;

import android.content.AsyncQueryHandler;
import android.content.Context;

/**
 * Runs provider queries off the main thread (AsyncQueryHandler) and numbers them: each
 * startQuery gets its own token from getNextToken.
 */
public class AsyncQueryService extends AsyncQueryHandler {

	private int mToken = 0;

	public AsyncQueryService(Context context) {
		super(context.getContentResolver());
	}

	public synchronized int getNextToken() {
		// Synchronized, so concurrent callers never get the same value. The first token is 1, and
		// after Integer.MAX_VALUE the count wraps to negative numbers.
		return ++mToken;
	}
}
