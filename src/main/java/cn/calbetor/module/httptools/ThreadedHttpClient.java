/*
 * An HttpHelper with a fixed pool of two threads; execute only queues the Runnable, so requests
 * made inside it block a pool thread.
 */
package cn.calbetor.module.httptools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadedHttpClient extends HttpHelper {
	private ExecutorService executor;

	public ThreadedHttpClient () {
	    super();
	    this.executor = Executors.newFixedThreadPool(2);
	}

	public ThreadedHttpClient (byte flag) {
	    super((byte) 0);
	    this.executor = Executors.newFixedThreadPool(2);
	}

	public final void execute(Runnable runnable) {
	    this.executor.execute(runnable);
	}

}
