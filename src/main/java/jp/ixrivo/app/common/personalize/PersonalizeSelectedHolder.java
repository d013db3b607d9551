/*
 * Caches one account's personalization selection in memory, backed by a JSON string in
 * Configuration keyed by that account id. Instances are kept one per account id in a static map.
 * get() loads lazily and hands out clones, and save() writes the JSON, reloads the cache from
 * storage and fires a data-changed event. Reads and loads in every holder share a single static
 * lock.
 */
package jp.ixrivo.app.common.personalize;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.common.personalize.model.PersonalizeSelected;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

public class PersonalizeSelectedHolder {

    /**
     * Entries are never removed, so each account id seen stays cached for the process lifetime. A
     * null id is a valid key.
     */
    private static final Map<String, PersonalizeSelectedHolder> sInstanceMap = new HashMap<>();
    private static final Object LOCK = new Object();

    private final String mAccountId;
    private PersonalizeSelectedInfo mPersonalizeSelected;

    private PersonalizeSelectedHolder(String accountId) {
        mAccountId = accountId;
    }

    /**
     * Synchronized on the class, which is a different monitor from LOCK, so creating holders never
     * waits on a load.
     */
    public synchronized static PersonalizeSelectedHolder getInstance(String accountId) {

        if (!sInstanceMap.containsKey(accountId)) {
            sInstanceMap.put(accountId, new PersonalizeSelectedHolder(accountId));
        }
        return sInstanceMap.get(accountId);
    }

    public PersonalizeSelectedInfo get() {
        synchronized (LOCK) {
            // Each call retries the load while nothing is cached, so an account without stored
            // data reads Configuration every time.
            if (mPersonalizeSelected == null) {
                loadSharedPrefs();
                if (mPersonalizeSelected == null) {
                    return null;
                }
            }
            // Callers get a clone, not the cached instance.
            return mPersonalizeSelected.clone();
        }
    }

    public void save(PersonalizeSelected selected) {
        save(new PersonalizeSelectedInfo(selected));
    }

    /**
     * Steps run in order: persist, reload, notify. Listeners run after the reload, so a get()
     * inside a listener returns the saved value. Failures are only logged, and a serialize
     * failure sends no event.
     */
    public void save(PersonalizeSelectedInfo info) {
        try {
            String json = LoganSquare.serialize(info);
            Timber.d("save json=%s", json);
            Configuration.put(ConfigurationKey.PERSONALIZE_SELECTED, mAccountId, json);
            loadSharedPrefs();
            // 保存処理完了後、データ変更イベントを通知
            PersonalizeEventHandler.getInstance().notifyDataChanged();
        } catch (Exception e) {
            Timber.w(e, "Failed to save.");
        }
    }


    /**
     * Goes through get(), so it may trigger a load.
     */
    public boolean hasData() {
        return get() != null;
    }

    private void loadSharedPrefs() {
        synchronized (LOCK) {
            try {
                String json = (String) Configuration.get(ConfigurationKey.PERSONALIZE_SELECTED, mAccountId);
                Timber.d("load json=%s", json);
                // An empty or missing value, or a parse failure, leaves the previously cached
                // selection in place rather than clearing it.
                if (!TextUtils.isEmpty(json)) {
                    mPersonalizeSelected = LoganSquare.parse(json, PersonalizeSelectedInfo.class);
                }
            } catch (Exception e) {
                Timber.w(e, "Failed to load.");
            }
        }
    }
}
