/*
 * Defines the callbacks for text selection. onSelectionMove reports ongoing changes as a
 * SelectionState holding both handles' parameters and the current text, and onSelectionEnd reports
 * the final text. ForwardingSelectionListener relays both calls to a wrapped target and drops them
 * when the target is null.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.SelectionHandleParameters;

public interface SelectionListener {

    void onSelectionMove(SelectionState state);

    void onSelectionEnd(String selectedText);

    class SelectionState {
        public final SelectionHandleParameters startHandleParams;
        public final SelectionHandleParameters endHandleParams;
                public final String text;


        public SelectionState(SelectionHandleParameters startHandleParams,
                SelectionHandleParameters endHandleParams, String text) {
            this.startHandleParams = startHandleParams;
            this.endHandleParams = endHandleParams;
            this.text = text;
        }
    }


    class ForwardingSelectionListener implements SelectionListener {

                protected final SelectionListener target;

        /**
         * Protected, so instances come only from subclasses, which override the methods they need
         * to intercept and can reach the target directly.
         */
        protected ForwardingSelectionListener(SelectionListener target) {
            this.target = target;
        }

        @Override
        public void onSelectionMove(SelectionState state) {
            // A null target turns the forwarder into a no-op instead of throwing.
            if (target != null) {
                target.onSelectionMove(state);
            }
        }

        @Override
        public void onSelectionEnd(String selectedText) {
            if (target != null) {
                target.onSelectionEnd(selectedText);
            }
        }
    }
}
