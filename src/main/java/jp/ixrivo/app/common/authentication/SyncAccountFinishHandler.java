/*
 * Collects the finish results of the account sync types and fires one callback once all of them
 * are done. The constructor creates an observable per SyncAccountType; each notifyFinish stores
 * one type's result and then rechecks every type. The all-finish callback receives true only when
 * every type succeeded, and it must be set before the last notification to be called.
 */
package jp.ixrivo.app.common.authentication;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SyncAccountFinishHandler {
	
	public enum SyncAccountType {
		ImplicitBookmark("SyncAccountImplicitBookmark"),
		ReadingHistory("SyncAccountReadingHistory"),
		Visiting("SyncAccountVisiting"),
		Favorite("SyncAccountFavorite"),
        Hide("SyncAccountHide"),
        Interest("SyncAccountInterest"),
		Bookmark("SyncAccountBookmark"),
		Private("SyncAccountPrivate"),
		Personalize("SyncAccountPersonalize");
		
		private final String mName;
		
		private SyncAccountType(String name) {
			mName = name;
		}
		
		public String getName() {
			return mName;
		}
		
	}
	
	/**
	 * Holds an entry for every enum value from construction on, so the lookup in notifyFinish
	 * finds one for any type.
	 */
	private final Map<SyncAccountType, SyncAccountObservable> mSyncAccountObservableMap;
	private SyncAccountCallback mSyncAccountAllFinishCallback;

	public SyncAccountFinishHandler() {
		mSyncAccountObservableMap = new HashMap<SyncAccountType, SyncAccountObservable>();
		
		for(SyncAccountType type : EnumSet.allOf(SyncAccountType.class)) {
			mSyncAccountObservableMap.put(type, new SyncAccountObservable(type.getName()));
		}
	}
	
	public void setSyncAccountAllFinishCallback(SyncAccountCallback callback) {
		mSyncAccountAllFinishCallback = callback;
	}
	
	/**
	 * Synchronized so results from different task threads are recorded and checked one at a time;
	 * the callback runs on the thread of the last notification while the lock is held.
	 */
	public synchronized void notifyFinish(SyncAccountType type, boolean isSuccess) {
		Timber.d("type=%s, isSuccess=%s", type, isSuccess);

		SyncAccountObservable observable = mSyncAccountObservableMap.get(type);
		if(observable != null) {
			observable.setResult(isSuccess);
		}
		
		checkAllFinish();
	}
	
	private synchronized void checkAllFinish() {
		boolean isAllOk = true;
		
		for(SyncAccountObservable observable : mSyncAccountObservableMap.values()) {
			if(observable != null) {
				// Stops at the first type not yet done, so nothing fires until every type's
				// observable reports done.
				if(!observable.isSyncDone()) {
					Timber.d("SyncAccount not done. [%s]", observable.getName());
					return;
				}
				
				if(!observable.isResult()) {
					isAllOk  = false;
				}
			}
		}
		
		// すべて終了した
		Timber.d("all done. isAllOk=%s", isAllOk);
		
		if(mSyncAccountAllFinishCallback != null) {
			Timber.d("callback all finish");
			
			mSyncAccountAllFinishCallback.onFinish(isAllOk);
		}
		
	}
	
	public interface SyncAccountCallback {
		void onFinish(boolean isSuccess);
	}
	
}
