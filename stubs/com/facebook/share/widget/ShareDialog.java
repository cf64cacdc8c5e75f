/*
 * Stand-in for the Facebook SDK 4 (see README): opens Facebook's share screen (FacebookActivity)
 * for a result and tells the callback the post id it answers with.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The stub's screen always answers with a new post id; the real SDK can give a
                    // null post id.
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_SHARE)
                .putExtra("link", String.valueOf(content.getContentUrl())).putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("picture", String.valueOf(content.getImageUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
