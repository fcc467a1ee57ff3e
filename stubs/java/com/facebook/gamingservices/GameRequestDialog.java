/*
 * Stand-in for the Facebook SDK's game request dialog: the request goes to the recipients given
 * in the content; with none, the player picks nobody and the dialog is cancelled.
 */
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        List<String> recipients = content.getRecipients();
        if (recipients == null || recipients.isEmpty()) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Result(recipients));
        }
    }

    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
