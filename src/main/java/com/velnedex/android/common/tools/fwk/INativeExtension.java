package com.velnedex.android.common.tools.fwk;

/**
 * <p>
 * This interface is supposed to be implemented by subclasses of {@code AbstractExtension}. It defines static constants
 * common to all the native extensions.
 * </p>
 */
public interface INativeExtension {

    /**
     * This dispatches a new Event (Status Event Code).
     */
    public static final String CODE_INTERNAL_DIALOG_LOADED = "com.velnedex.android.ane.CODE_INTERNAL_DIALOG_LOADED";

    /**
     * This dispatches a new Event (Status Event Code).
     */
    public static final String CODE_INTERNAL_ACTION_DONE = "com.velnedex.android.ane.CODE_INTERNAL_ACTION_DONE";

    /**
     * It defines the Level of Natives Events to be used beyond the Natives side.
     */
    public static final String LEVEL_INTERNAL = "com.velnedex.android.ane.LEVEL_INTERNAL";

}
