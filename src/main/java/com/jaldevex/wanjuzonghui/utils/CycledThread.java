package com.jaldevex.wanjuzonghui.utils;

/**
 * Runs a task every period on its own thread, the first time one period after start, until
 * stop.
 */
public class CycledThread {

	private final Runnable mTask;
	private final int mPeriod;
	private volatile Thread mThread;

	public CycledThread(Runnable task, int periodMs) {
		mTask = task;
		mPeriod = periodMs;
	}

	public synchronized void start() {
		if (mThread != null) {
			return;
		}
		mThread = new Thread(new Runnable() {
			public void run() {
				Thread self = Thread.currentThread();
				// The loop checks that it is still the current thread, so a stop followed by a
				// start cannot leave the old loop running.
				while (mThread == self) {
					try {
						Thread.sleep(mPeriod);
					} catch (InterruptedException e) {
						return;
					}
					// The check is repeated after the sleep, so the task does not run once stop
					// has cleared mThread.
					if (mThread == self) {
						mTask.run();
					}
				}
			}
		}, "CycledThread");
		// A daemon thread does not keep the JVM alive.
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void stop() {
		Thread t = mThread;
		// The field is cleared before the interrupt, so the loop sees the change even if the
		// interrupt lands outside sleep.
		mThread = null;
		if (t != null) {
			t.interrupt();
		}
	}
}
