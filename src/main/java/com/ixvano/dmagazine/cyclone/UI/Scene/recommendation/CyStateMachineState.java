/*
 * Hooks a state receives from CyStateMachine: setup when it is entered and cleanup when it is
 * left.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

public interface CyStateMachineState<Context> {
    void setup(Context context);

    void cleanup(Context context);
}
