/*
 * Stand-in for the Facebook SDK 4 (see README): opens Facebook's game request screen
 * (FacebookActivity) for a result and tells the callback the request id and recipients it answers
 * with.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 0xface + 2;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result other than RESULT_OK with data counts as a cancel here, while the
                // Facebook SDK also reports failures through onError, which this stub never calls.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_GAME_REQUEST)
                .putExtra("title", content.getTitle()).putExtra("message", content.getMessage())
                .putExtra("to", content.getTo()).putExtra("filters", content.getFilters())
                .putExtra("exclude_ids", content.getExcludeIds()).putExtra("data", content.getData());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
