/*
 * Lets ActionScript show or hide the context's indeterminate progress dialog. The first argument
 * picks the action and the second and third give the title and message; all three go to
 * AbstractContext.performProgressDialogAction. Null arguments get defaults, and each call is timed
 * by the base class because trackMe returns true.
 */
package com.velnedex.android.common.tools.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.velnedex.android.common.tools.fwk.AbstractContext;
import com.velnedex.android.common.tools.fwk.AbstractExtension;

/**
 * <p>
 * This class allows the show and hide of an Indeterminate Progress Dialog.
 * </p>
 */
public class ShowIndeterminateProgressDialog extends AbstractAneFunction {

    private static final String TAG = ShowIndeterminateProgressDialog.class.getSimpleName();

    @Override
    public boolean trackMe() {
        return true;
    }

    @Override
    public FREObject callIntern(final FREContext context, final FREObject[] args) {
        AbstractContext tCtx = ((AbstractContext) context);
        String action = null;
        String dialogText = null;
        String dialogTitle = null;
        // With null or empty args all three values stay null. A null action matches neither show
        // nor hide, so the call then does nothing.
        if (args != null && args.length >= 1) {
            try {
                if (args[0] != null) {
                    action = args[0].getAsString();
                } else {
                    // A null first argument is treated as a hide request.
                    action = AbstractExtension.PROGRESS_DIALOG_ACTION_HIDE;
                }
                // Title and message are read only when three or more arguments are given. With one
                // or two arguments both stay null, so a show gets no title bar and no message.
                if (args.length >= 3) {
                    if (args[1] != null) {
                        dialogTitle = args[1].getAsString();
                    } else {
                        // Null arguments get defaults: show, null, null yields a dialog titled
                        // "Please Wait" with the restore message.
                        dialogTitle = "Please Wait";
                    }
                    if (args[2] != null) {
                        dialogText = args[2].getAsString();
                    } else {
                        dialogText = "Your game is being restored...";
                    }
                }
            } catch (IllegalStateException e) {
                // A failed read keeps whatever values were set before it, and the dialog action
                // below still runs.
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            } catch (FRETypeMismatchException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            } catch (FREInvalidObjectException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            } catch (FREWrongThreadException e) {
                Log.e(TAG, "Unable to retrieve action script parameter", e);
            }

        }
        tCtx.performProgressDialogAction(action, dialogTitle, dialogText);
        // ActionScript always gets null back.
        return null;
    }
}
