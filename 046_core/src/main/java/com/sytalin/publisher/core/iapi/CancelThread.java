/*
 * Watches a progress manager on a background thread and runs a cancel action, such as aborting an
 * HTTP request, once the user cancels. The thread starts inside the constructor and polls every
 * 500 ms until done() is called or a cancellation is seen.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.general.core.api.progress.IProgressManager;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;

public class CancelThread extends Thread {
	
	IProgressManager manager;
	Runnable canceler;
	private volatile boolean done;
	private volatile boolean canceled = false;

	public CancelThread(IProgressManager manager, Runnable canceler) {
		this.manager = manager;
		manager.startCanCancel();
		this.canceler = canceler;
		done = false;
		start();
	}

	public CancelThread(IProgressManager manager, HttpUriRequestBase method){
		this(manager, method::abort);
	}

	public boolean wasCanceled() {
		return canceled;
	}

	public synchronized void done() {
		manager.endCanCancel();
		done = true;
	}
	
	public void run() {
		while (!done) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
                Thread.currentThread().interrupt();
			}
			try {
				manager.checkCanceled();
			} catch (IProgressManager.CanceledException e) {
				canceled = true;
				done = true;
				// done is set before the canceler runs, which ends the loop, so the canceler runs
				// at most once.
				if (canceler != null) canceler.run();
			}
		}
	}

}
