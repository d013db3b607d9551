package com.ixvano.dmagazine.cyclone.common.util;

public class CyMath {

	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	private CyMath() {
	}


	//*************************************************************************
	// 関数
	//*************************************************************************

	/**
	 * Min値取得
	 * @param op1 変数1
	 * @param op2 変数2
	 * @return Min値
	 */
	public static int min(int op1, int op2) {
		return Math.min(op1, op2);
	}

	/**
	 * Max値取得
	 * @param op1 変数1
	 * @param op2 変数2
	 * @return Max値
	 */
	public static int max(int op1, int op2) {
		return Math.max(op1, op2);
	}

	/**
	 * Min値取得
	 * @param op1 変数1
	 * @param op2 変数2
	 * @return Min値
	 */
	public static float minF(float op1, float op2) {
		return Math.min(op1, op2);
	}

	/**
	 * Max値取得
	 * @param op1 変数1
	 * @param op2 変数2
	 * @return Max値
	 */
	public static float maxF(float op1, float op2) {
		return Math.max(op1, op2);
	}

	/**
	 * min～maxの範囲にクランプする
	 * @param value 値
	 * @param min 最小値
	 * @param max 最大値
	 * @return 範囲内の値
	 */
	public static int clamp(int value, int min, int max) {
		// If min is greater than max, the result is always min, e.g. clamp(5, 10, 0) gives 10.
		return CyMath.max(min, CyMath.min(max, value));
	}

	/**
	 * min～maxの範囲にクランプする
	 * @param value 値
	 * @param min 最小値
	 * @param max 最大値
	 * @return 範囲内の値
	 */
	public static float clampF(float value, float min, float max) {
		// A NaN value passes through unchanged as NaN rather than being clamped.
		return CyMath.maxF(min, CyMath.minF(max, value));
	}

	/**
	 * 0～1の範囲にクランプする
	 * @param value 値
	 * @return 範囲内の値
	 */
	public static double clamp01(double value) {
		// NaN also passes through here; for example, 1.7 gives 1.0 and -0.2 gives 0.0.
		return Math.max(0.0, Math.min(1.0, value));
	}

}
