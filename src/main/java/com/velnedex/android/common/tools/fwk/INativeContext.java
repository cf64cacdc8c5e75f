package com.velnedex.android.common.tools.fwk;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * This interface provides small utility methods for AdobeAIR FREContext implementations.
 * </p>
 */
public interface INativeContext {
    /**
     * This Method Dispatch a new Event.
     * 
     * @param code
     *            (Defining the Id of the Event)
     * @param level
     *            (Defining the native name space to receive the Event)
     */
    public abstract void dispatchStatusEvent(String code, String level);

    /**
     * This method add a listener for the Status Event.
     * 
     * @param listener
     *            (a code, level Listener for Native Status dispatched Events)
     */
    public abstract void addStatusEventListnener(final IStatusEventListener listener);

    /**
     * This method sets a Context for dedicated Android-only intents
     * 
     * @param context
     */
    public abstract void setAndroidContext(final Context context);

    /**
     * Status of Unit Testing
     * 
     * @return True if Unit Testing
     */
    public abstract boolean isUnitTesting();

    /**
     * Set this context in state of unit testing
     * 
     * @param flag
     */
    public abstract void setUnitTestingFlag(boolean flag);

    /**
     * Set a Count Down Latch in order to control test with waiting event processing (ANE keeps countdown)
     * 
     * @param cdl
     *            Count Down Latch created by junit
     */
    public void setTestCounDownLatch(CountDownLatch cdl);

    /**
     * Signals that a native action has finished. AbstractContext's implementation is empty, so a
     * subclass must override it to do anything, including anything involving the test latch set
     * through setTestCounDownLatch.
     */
    public void notifyActionDone();
}
