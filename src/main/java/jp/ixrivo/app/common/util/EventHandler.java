package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * イベント通知用ユーティリティクラスです
 * 通知処理を独自実装する必要がないため使用すると便利です
 *
 * 内部にObserverパターンのためのListenerリストを保持し、
 * そのリスト内の有効なListenerに対して指定した通知イベントを行います
 *
 *
 * インスタンスをListenerクラスのメンバ変数として保持し
 *
 * <pre>
 * 例）
 * public class LFooooo implements ILFooooo {
 *     private EventHandler&lt;ILFooooo, FilterClass&gt; mEvent = new EventHandler&lt;ILFooooo, FilterClass&gt;();
 *
 *     // Listenerを登録して状態の変化を通知してもらう
 *     public boolean registerListener(ILFooooo listener, FilterClass filter) {
 *   // filterがnullの場合は無条件通知
 *  return mEvent.registerListener( listener, filter);
 *     }
 *     // Listenerの登録を解除
 *     public boolean unregisterListener(ILFooooo listener) {
 *  return mEvent.unregisterListener( listener );
 *     }
 *     public void onGot(Object hogehoge) {
 *  //　ILFooooo のイベントリスト全てに通知
 *  mEvent.notifyEvent(
 *      new EventHandler.NotifyDelegate&lt;ILFooooo&gt;() {
 *   &#64;Override
 *   public void doNotifyEvent(ILFooooo listener) {
 *      listener.onGot(hogehoge);
 *   }
 *      }
 *  );
 *     }
 * }
 * </pre>
 *
 *
 * @param <L> 登録するイベントリスナのクラス
 * @param <F> イベント通知を行う条件のクラス
 */
public class EventHandler<L, F> {

    /**
     * Iteration works on a snapshot, so listeners may register or unregister during notifyEvent or
     * inside the tag loop without ConcurrentModificationException.
     */
    private Set<ListenerWrapper<L, F>> mListenerSet = new CopyOnWriteArraySet<ListenerWrapper<L, F>>();

    /**
     * イベントリスナの登録を行います
     *
     * @param listener イベントリスナ（登録済みの場合は処理しません）
     * @return true:処理を行った
     *         false:listenerが登録済みの場合
     */
    public boolean registerListener(L listener) {
        return registerListener( listener, null );
    }

    /**
     * 絞り込み条件を含むイベントリスナの登録を行います
     *
     * @param listener イベントリスナ（登録済みの場合は処理しません）
     * @param filter フィルター
     * @return true:処理を行った
     *         false:listenerが登録済みの場合
     */
    public boolean registerListener(L listener, F filter) {
        return registerListener(listener, filter, null);
    }

    /**
     * 絞り込み条件を含むイベントリスナの登録を行います
     *
     * @param listener イベントリスナ（登録済みの場合は処理しません）
     * @param filter フィルター
     * @param tag 登録時のタグ
     * @return true:処理を行った
     *         false:listenerが登録済みの場合
     */
    public boolean registerListener(L listener, F filter, String tag) {

        // If an equal listener is already registered, add returns false and the earlier wrapper's
        // filter and tag are kept.
        boolean addAttempt = this.mListenerSet.add(
                new ListenerWrapper<L, F>(listener, filter, tag));
        Timber.d("%s#registerListener(%s, %s) -> %s", this.getClass().getSimpleName(), listener, filter, addAttempt);
        return addAttempt;
    }

    /**
     * すでに登録済みのイベントリスナの登録を解除します。
     * 既に登録しているリスナに対するイベントが動き続けるのを防ぎます
     *
     * @param listener
     * @return false:指定したイベント未登録
     */
    public boolean unregisterListener(L listener) {

        // A wrapper with a null filter and tag can find the registered one, because equality
        // compares only the listener.
        boolean removeAttempt = this.mListenerSet.remove(
                new ListenerWrapper<L, F>(listener, null, null));

        Timber.d("%s#unregisterListener(%s) -> %s", this.getClass().getSimpleName(), listener, removeAttempt);

        return removeAttempt;
    }

    /**
     * 指定したTagをもつリスナの登録を解除します。
     * 既に登録しているリスナに対するイベントが動き続けるのを防ぎます
     *
     * @param tag
     */
    public void unregisterListener(String tag) {
        for(ListenerWrapper<L, F> target : this.mListenerSet) {
            // TextUtils.equals matches two nulls, so a null tag removes every listener registered
            // without a tag.
            if(TextUtils.equals(target.mTag, tag)) {
                this.mListenerSet.remove(target);
            }
        }
    }

    /**
     * すべてのリスナの登録を解除します。
     * 既に登録しているリスナに対するイベントが動き続けるのを防ぎます
     */
    public void unregisterAllListener() {
        this.mListenerSet.clear();
        Timber.d("%s#unregisterAllListener", this.getClass().getSimpleName());
    }

    /**
     * イベント通知を行う処理を記述するためのDelegateクラス
     *
     * @param <L>	イベントリスナを表すクラス
     */
    public interface NotifyDelegate<L> {
        /**
         * 通知を行う処理を記述します
         *
         * @param listener イベントリスナ
         */
        public void doNotifyEvent(L listener);
    }

    /**
     * イベントの通知を行います
     *
     * EventHandlerに登録されているすべてのListenerに対してイベントを通知します
     *
     * @param delegate
     */
    public final void notifyEvent( NotifyDelegate<L> delegate ) {
        this.notifyEvent( null, delegate );
    }

    /**
     * イベント通知を行います
     * filterで指定した条件を満たすListenerに対し処理を行います。
     *
     * EventHandlerに登録されている、filterと一致する、もしくはfilterがnullのListenerに対して
     * イベントを通知します。
     *
     * @param delegate
     */
    public final void notifyEvent( F filter, NotifyDelegate<L> delegate ) {
        for(ListenerWrapper<L, F> listenerWrapper : this.mListenerSet) {
            // A null filter reaches every listener. Otherwise a listener is reached if it was
            // registered without a filter or with an equal filter.
            if(filter == null || listenerWrapper.canNotify(filter)) {
                // Delegates run synchronously on the caller's thread, in set order.
                delegate.doNotifyEvent( listenerWrapper.getListener() );
            }
        }
    }

    /**
     * Dump
     */
    public void dump() {
        for(ListenerWrapper<L, F> listenerWrapper : this.mListenerSet) {
            Timber.d("%s#listener %s %s", this.getClass().getSimpleName(), listenerWrapper.mTag, listenerWrapper );
        }
    }

    /**
     * イベントリスナをラップするラッパークラスです
     *
     * デフォルトの絞り込み条件を持ち、イベントリスナを表します
     *
     * @param <L>	イベントリスナを表すクラス
     * @param <F>	イベント通知を行う条件のクラス
     */
    static class ListenerWrapper <L, F> {
        private final L mListener;
        private final F mFilter;
        private String mTag;

        public ListenerWrapper( L listener, F filter, String tag ) {
            this.mListener = listener;
            this.mFilter = filter;
            this.mTag = tag;
        }

        public boolean canNotify( F filter ) {
            return (this.mFilter == null) || this.mFilter.equals(filter);
        }

        public L getListener() {
            return this.mListener;
        }

        /**
         * イベントリスナの登録を一意にするため、
         * equalsはイベントリスナのクラスにより、一意性を保ちます
         */
        @Override
        public boolean equals(Object o) {

            if( this == o ) {
                return true;
            }

            if( !(o instanceof ListenerWrapper) ) {
                return false;
            }

            ListenerWrapper<?,?> another = (ListenerWrapper<?,?>)o;
            // 一意性を保つのはラップするリスナによるもののみ
            return this.mListener.equals( another.mListener );

        }

        /**
         * イベントリスナの登録を一意にするため、hashCodeはイベントリスナのクラスにより、一意性を保ちます
         */
        @Override
        public int hashCode() {
            // This must stay consistent with equals, so it hashes the listener alone.
            return this.mListener.hashCode();
        }

    }

}
