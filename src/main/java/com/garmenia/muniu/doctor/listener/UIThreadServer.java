/*
 * Interface for handing Runnables to run now or after a delay in milliseconds; NULL discards every
 * one.
 */
package com.garmenia.muniu.doctor.listener;

public interface UIThreadServer {

	void post(Runnable r);

	void postDelayed(Runnable r, long delayMillis);

	UIThreadServer NULL = new UIThreadServer() {
		@Override
		public void post(Runnable r) {}

		@Override
		public void postDelayed(Runnable r, long delayMillis) {}
	};

}
