/*
 * Adds up elapsed time over one or more start/stop spans using System.nanoTime and reports the
 * total in seconds.
 */
package com.ixvano.dmagazine.cyclone.common.util;

import java.util.concurrent.TimeUnit;

public class CyTimeMeasurer {

	//*************************************************************************
	// private メンバ変数
	//*************************************************************************

	/**
	 * 計測状態か
	 */
	private boolean mIsMeasuring = false;

	/**
	 * 計測開始ナノ時間
	 */
	private long mStartNanoTime = 0;

	/**
	 * 経過ナノ時間
	 */
	private long mElapsedNanoTime = 0;


	//*************************************************************************
	// プロパティ
	//*************************************************************************

	/**
	 * 経過秒を取得
	 * @return 経過秒
	 */
	public double getElapsedSeconds() {
		// For example, 1,500,000,000 accumulated nanoseconds give 1.5 seconds.
		return (double)mElapsedNanoTime / TimeUnit.SECONDS.toNanos(1);
	}


	//*************************************************************************
	// 公開関数
	//*************************************************************************

	public void start() {
		mIsMeasuring = true;
		// Calling start again while measuring replaces the start point, which drops the unfinished
		// span.
		mStartNanoTime = System.nanoTime();
	}

	public void stop() {
		long now = System.nanoTime();

		// 計測状態でないなら何もしない
		if (!mIsMeasuring) return;

		// Each span adds to the total, so two one-second spans give 2.0 seconds until reset.
		mElapsedNanoTime += now - mStartNanoTime;
		mIsMeasuring = false;
	}

	public void reset() {
		// Only the total is cleared; a measurement in progress keeps running and adds its span at
		// the next stop.
		mElapsedNanoTime = 0;
	}
}
