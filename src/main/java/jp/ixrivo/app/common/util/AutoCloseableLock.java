/*
 * Wraps java.util.concurrent locks for use in try-with-resources: each constructor acquires its
 * locks at once, blocking until they are free, and close() releases them. Multiple takes its own
 * copy of the given list, locks it in list order and unlocks in the opposite order.
 */
package jp.ixrivo.app.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

public interface AutoCloseableLock extends AutoCloseable {
    class Single implements AutoCloseableLock {
        private Lock mLock;

        public Single(Lock lock) {
            mLock = lock;
            mLock.lock();
        }

        @Override
        public void close() {
            mLock.unlock();
        }
    }

    class Multiple implements AutoCloseableLock {
        private List<Lock> mLockList;

        public Multiple(List<Lock> lockList) {
            mLockList = new ArrayList<Lock>(lockList);
            for (Lock lock: mLockList) {
                lock.lock();
            }
        }

        @Override
        public void close() {
            // Release in the reverse order of acquisition
            Collections.reverse(mLockList);
            for (Lock lock: mLockList) {
                lock.unlock();
            }
        }
    }

    /**
     * Redeclared without a throws clause so callers of close() need not catch Exception.
     */
    @Override
    public void close();
}
