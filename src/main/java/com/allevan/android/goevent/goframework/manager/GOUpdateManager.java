/*
 * Holds one process-wide OTA update state and starts GOUpdateService only when no run is in
 * progress. finish or error ends a run, and after either one start may launch the service again.
 * All access is synchronized on the instance, and the instance is tied to a single application
 * context.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;

/**
 * Starts the OTA update, one at a time, and keeps how the last one ended.
 */
public class GOUpdateManager {

	/**
	 * Nothing resets the state to IDLE, so after the first start it stays RUNNING, FINISHED or
	 * ERROR.
	 */
	public enum State { IDLE, RUNNING, FINISHED, ERROR }

	private static GOUpdateManager instance;

	private final Context context;
	private State state = State.IDLE;

	private GOUpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * The manager of this context's application.
	 */
	public static synchronized GOUpdateManager from(Context context) {

		Context application = context.getApplicationContext();
		// A different application context replaces the instance, and its state starts again at
		// IDLE.
		if (instance == null || instance.context != application) {
			instance = new GOUpdateManager(application);
		}
		return instance;
	}

	public synchronized State getState() {
		return state;
	}

	/**
	 * Starts GOUpdateService unless an update is running.
	 */
	public synchronized void start() {

		if (state != State.RUNNING) {
			state = State.RUNNING;
			context.startService(new Intent(context, GOUpdateService.class));
		}
	}

	public synchronized void finish() {
		state = State.FINISHED;
	}

	public synchronized void error() {
		state = State.ERROR;
	}
}
