/*
 * Holds the upper CyApplicationViewInteractor for callers that reach it through get(); onFinal()
 * clears the reference, after which get() returns null.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

/**
 * 上位Interactorを保持するクラス.
 */
public class CyInteractorHolder{

	/** 上位Interactor */
	private CyApplicationViewInteractor mInteractor;

	/**
	 * 上位interactorを保持するクラス.
	 *
	 * この保持クラスを通すことで循環参照を防ぎます.
	 */
	public CyInteractorHolder(CyApplicationViewInteractor interactor){
		mInteractor = interactor;
	}

	/**
	 * Interactorを取得します.
	 *
	 * @return Interactor.
	 */
	public CyApplicationViewInteractor get(){
		return mInteractor;
	}

	/**
	 * 最後に呼ぶべきものです.
	 *
	 * そのことによって循環参照を防ぎます.
	 */
	public void onFinal(){
		mInteractor = null;
	}
}
