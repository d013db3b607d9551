/*
 * Works out the stored security mode from on/off flag files on the CDN, and stores or removes the
 * current plan. checkFileStateInMwMaterial builds "<cdn>/<prefix>_on" and "<cdn>/<prefix>_off",
 * asks ContentUtility whether each exists, and turns the pair into a FileState.
 * startUpdateSecurityMode queues updateSecurityMode on a task manager. That method reads the CFPS
 * state first and the CFPQ state second, then writes SECURITY_MODE, and CFPQ_FILE_STATE where
 * needed, into Configuration. The callback variant of the file check runs on one shared
 * single-thread executor, so queued checks run one at a time in the order they were submitted.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.task.SimpleTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;

import timber.log.Timber;

/**
 * 行動制御ユーティリティ
 *
 */
public class BehaviorUtility {

	/** バリデーションCFPQのファイル名（プレフィックス） */
	private static final String VALIDATION_CFPQ = "validation_cfpq";

	/** バリデーションCFPSのファイル名（プレフィックス） */
	private static final String VALIDATION_CFPS = "validation_cfps";

	/** CDN最適化のファイル名（プレフィックス） */
	public static final String OPTIMIZATION_CDN = "optimization_cdn";

	/** 接尾語：オンを表す「on」 */
	private static final String SUFFIX_ON = "on";

	/** 接尾語：オフを表す「off」 */
	private static final String SUFFIX_OFF = "off";

	/** 通知メッセージの結果チェックに使用するkey：plan */
	private static final String NOTIFY_RESULT_KEY_PLAN = "plan";

	/**
	 * ファイル状態定義
	 */
	public enum FileState {
		/** 判定できない（現状維持） */
		KEEP,

		/** offファイルが存在する、またはon/offどちらも存在しない */
		OFF,

		/** onファイルのみ存在する */
		ON,
	}

	/**
	 * セキュリティモードファイル存在確認用のコールバック
	 */
	public interface ChangeFileStateCallback {

		/**
		 * ファイル有無取得後に呼び出されるメソッド
		 * @param fileExistStatus 取得したファイル存在確認
		 */
		void onFinished(FileState fileExistStatus);
	}


	/** セキュリティモード：通常モード */
	public static final int SECURITY_MODE_NORMAL = -1;

	/** セキュリティモード：簡易モード */
	public static final int SECURITY_MODE_QUICK = 0;

	/** セキュリティモード：厳密モード */
	public static final int SECURITY_MODE_STRICT = 1;

	/** セキュリティモード更新要求処理マネージャ */
	private static TaskManager<Void> sSecurityModeTaskMgr = new TaskManager<Void>("UpdateSecurityMode", new TaskManager.WaitPolicy());

	/** 非同期実行用ExecutorService */
	private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();


	/**
	 * プランの情報を端末から削除
	 */
	public static void removePlanInfo() {
		Timber.d("removePlanInfo()");
		// Only delegates to BehaviorManager; nothing here touches the metadata caches, unlike
		// changeCurrentPlan.
		BehaviorManager.removePlanInfo();
	}

	/**
	 * 現在の加入中プランを変更
	 *
	 * @param currentPlan	加入プランJSON
	 */
	public static void changeCurrentPlan(final String currentPlan) {
		Timber.d("changeCurrentPlan(%s)", currentPlan);
		// The JSON string is parsed by Plan.fromString and stored as the SUB account's plan before
		// the metadata steps below run.
		BehaviorManager.setCurrentPlan(AccountType.SUB, Plan.fromString(currentPlan));
		// 前回の一覧取得結果をクリア
		MetadataWrapper.clearLastGetListResults();
		// メタ情報の更新要求を通知
		Bundle getListParam = new Bundle();
		// The refresh request carries plan=1 under the key that the notification result check
		// reads.
		getListParam.putInt(NOTIFY_RESULT_KEY_PLAN, 1);
		MetadataWrapper.notifyMetaRefreshRequest(getListParam);
	}

	/**
	 * セキュリティモード限定でサービスで使いたい設定のアップデートを非同期にて開始
	 */
	public static void startUpdateSecurityMode() {
		Timber.d("startUpdateSecurityMode() called.");
		// The caller returns right away; the mode update runs through the "UpdateSecurityMode"
		// task manager.
		sSecurityModeTaskMgr.post(new SimpleTaskRequest() {
			@Override
			public void run() {
				updateSecurityMode();
			}
		});

	}

	/**
	 * サービス接続のためのセキュリティモードを端末環境を確認してアップデートする.
     */
	static void updateSecurityMode() {
		Timber.d("start updateSecurityMode()");

		// CFPS is checked first and wins: when its state is ON, strict mode is set whatever the
		// CFPQ files say.
		FileState validationCfps = checkFileStateInMwMaterial(VALIDATION_CFPS);

		// 既に厳密モード設定されている場合は変更しない.
		int currentSecurityMode = (int)Configuration.get(ConfigurationKey.SECURITY_MODE);

		// The int cast assumes SECURITY_MODE is stored as an Integer.
		int newSecurityMode;
		// Decision table: CFPS ON gives strict. CFPS KEEP while the mode is already strict leaves
		// it unchanged. Every other case falls through to CFPQ, so CFPS OFF can move a strict
		// setting down to quick or normal.
		if(validationCfps == FileState.ON){
			// 厳密モード指定ファイルが存在する場合は、厳密モード設定に変更する.
			Configuration.put(ConfigurationKey.SECURITY_MODE, SECURITY_MODE_STRICT);
			// CFPQ_FILE_STATE is not written here, so the last CFPQ result survives a stretch in
			// strict mode.
			newSecurityMode = SECURITY_MODE_STRICT;
		} else if(validationCfps == FileState.KEEP && currentSecurityMode == SECURITY_MODE_STRICT){
			// 既に厳密モードの場合
			Timber.d("updateSecurityMode(): Keep setting as strict mode. (%d)", currentSecurityMode);
			// This early return skips the closing log line, so no "end" entry is written when
			// strict mode is kept.
			return;
		}else{
			// 簡易モード設定の条件を見る
			FileState validationCfpq = checkFileStateInMwMaterial(VALIDATION_CFPQ);
			// 簡易モードとファイルの対応関係
			// ON：簡易
			// KEEP：前回の状態
			// OFF：通常
			if(validationCfpq == FileState.ON){
				// 簡易モード指定ファイルが存在する場合は、簡易モード設定に変更する.
				Configuration.put(ConfigurationKey.SECURITY_MODE, SECURITY_MODE_QUICK);

				// CFPQ_FILE_STATE の更新
				Configuration.put(ConfigurationKey.CFPQ_FILE_STATE, SECURITY_MODE_QUICK);
				// CFPQ_FILE_STATE keeps the last definite CFPQ result so that a later KEEP can
				// restore it.
				newSecurityMode = SECURITY_MODE_QUICK;
			} else if(validationCfpq == FileState.OFF){
				// 明示的に通常設定にする
				Configuration.put(ConfigurationKey.SECURITY_MODE, SECURITY_MODE_NORMAL);

				// CFPQ_FILE_STATE の更新
				Configuration.put(ConfigurationKey.CFPQ_FILE_STATE, SECURITY_MODE_NORMAL);
				newSecurityMode = SECURITY_MODE_NORMAL;
			} else{
				// CFPQ is inconclusive, so the last saved result is reused. For example, a stored
				// 0 from an earlier ON gives quick mode (0) again.
				int lastCfpqState = (int)Configuration.get(ConfigurationKey.CFPQ_FILE_STATE);
				// KEEP：前回保存していた状態にする
				Timber.d("updateSecurityMode(): Keep setting as last CFPQ state. (%d)", lastCfpqState);
				Configuration.put(ConfigurationKey.SECURITY_MODE, lastCfpqState);
				newSecurityMode = lastCfpqState;
			}
		}

		Timber.d("end updateSecurityMode(): Updated setting: %d -> %d", currentSecurityMode, newSecurityMode);
	}

	/**
	 * 指定したファイルがMWPFプロダクトアセットルートに配置されているかどうかを非同期に調べて、コールバックで返す.
	 *
	 * @param funcPrefix 対象機能を指定するファイル名のプレフィックス
	 * @param callback 非同期取得時のファイル存在確認用コールバック
	 */
	public static void checkFileStateInMwMaterial(final String funcPrefix, final ChangeFileStateCallback callback) {
		Timber.d("(Async) checkFileStateInMwMaterial() called.");
		// The callback is invoked on the executor's worker thread, not on the caller's thread; a
		// null callback means the result is only logged.
		sExecutorService.execute(() -> {
			FileState result = checkFileStateInMwMaterial(funcPrefix);
			if(callback != null){
				callback.onFinished(result);
			}
		});
	}

	/**
	 * 指定したファイルがMWPFプロダクトアセットルートに配置されているかどうかを調べて、結果を返す.
	 *
	 * @param funcPrefix 対象機能を指定するファイル名のプレフィックス
	 * @return ファイル存在確認
	 */
	public static FileState checkFileStateInMwMaterial(final String funcPrefix) {
		Timber.d("start checkFileStateInMwMaterial(%s)", funcPrefix);

		// KEEP is the default, returned for a null prefix or when the existence checks settle
		// nothing.
		FileState result = FileState.KEEP;
		if(funcPrefix == null){
			Timber.d("checkFileStateInMwMaterial(): funcPrefix == null");
			return result;
		}

		// ファイルパスを生成
		StringBuilder pathOnBuilder = new StringBuilder();

		String cdnUrl = ServerManager.getInstance().getCdnUrlForMwMaterial();
		// An underscore is added only if the prefix does not already end with one; for example,
		// "validation_cfps" becomes "<cdn>/validation_cfps_".
		pathOnBuilder.append(cdnUrl).append("/").append(funcPrefix).append(funcPrefix.endsWith("_") ? "" : "_");


		// Both paths reuse the same builder text through string concatenation, so they differ only
		// in the "on" or "off" ending.
		String pathOn = pathOnBuilder + SUFFIX_ON;
		String pathOff = pathOnBuilder + SUFFIX_OFF;

		ContentUtility.FileCheckResult resultOn = ContentUtility.isExistFileCheck(pathOn);
		ContentUtility.FileCheckResult resultOff = ContentUtility.isExistFileCheck(pathOff);

		Timber.d("checkFileStateInMwMaterial: resultOn=%s, resultOff=%s", resultOn, resultOff);

		// Mapping: on EXIST with off NOT_EXIST gives ON; off EXIST gives OFF whatever on is; both
		// NOT_EXIST gives OFF. KEEP remains only when a result is neither EXIST nor NOT_EXIST.
		if(resultOn == ContentUtility.FileCheckResult.EXIST && resultOff == ContentUtility.FileCheckResult.NOT_EXIST){
			// onだけある状態
			result = FileState.ON;
		} else if(resultOff == ContentUtility.FileCheckResult.EXIST ||
				  (resultOn == ContentUtility.FileCheckResult.NOT_EXIST && resultOff == ContentUtility.FileCheckResult.NOT_EXIST)){
			// offが存在する or onもoffも存在しない
			result = FileState.OFF;
		}

		Timber.d("end checkFileStateInMwMaterial() -> %s", result);
		return result;
	}

	/**
	 * プラン情報が存在するかを返す
	 *
	 * @return プラン情報の有無
	 */
	public static boolean isExistPlanInfo() {
		// Only a missing FUNCTION_INFO entry gives false; any stored string, even an empty one,
		// counts as present.
		String appPlanInfo = ConfigurationUtility.getPreferences(ConfigurationName.FUNCTION_INFO)
				.getString(ConfigurationKey.FUNCTION_INFO.getKey(), null);
		if (appPlanInfo == null) {
			Timber.d("isExistPlanInfo PLANS is null(%s)", false);
			return false;
		} else {
			Timber.d("isExistPlanInfo PLANS is not null(%s)", true);
			return true;
		}
	}

}
