/*
 * Generic state machine whose states are looked up by integer id. changeState calls cleanup on the
 * current state and then setup on the next one, passing each the shared context. That context is
 * held only weakly, so getContext and the state callbacks may receive null once it has been
 * collected.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CyStateMachine<StateContext, State extends CyStateMachineState<StateContext>> {

    private final WeakReference<StateContext> mStateContext;
    private final Map<Integer, State> mStates;
    private State mCurrentState;

    public CyStateMachine(StateContext stateContext,
                          Map<Integer, State> initialStateList,
                          Integer initialState) {
        // The map is copied, so later changes to the caller's map do not affect which states
        // exist.
        mStates = new HashMap<>(initialStateList);
        mStateContext = new WeakReference<>(stateContext);

        // The initial state is entered and set up during construction.
        changeState(initialState);
    }

    public void cleanup() {
    }

    // 1. 状態の変更

    public void changeState(Integer nextStateId) {
        // 現在の状態を後始末する
        if (mCurrentState != null) {
            mCurrentState.cleanup(getContext());
            // Cleared before the lookup, so an unknown id leaves the machine with no current
            // state.
            mCurrentState = null;
        }

        // 次の状態へ移行する
        State next = mStates.get(nextStateId);
        mCurrentState = next;

        // 移行した状態をセットアップする
        if (next != null) {
            // An id with no mapped state skips setup.
            next.setup(getContext());
        }
    }


    public State getState() {
        return mCurrentState;
    }

    public StateContext getContext() {
        return mStateContext.get();
    }
}
