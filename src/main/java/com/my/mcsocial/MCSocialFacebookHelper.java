/*
 * Bridges Facebook game requests between MRGSFacebook and native callbacks. sendGiftRequest sends
 * a request to a comma-separated list of friend ids, checkRequests fetches pending requests and
 * joins them into one comma-separated string, and deleteRequestWithId removes a single request.
 * Each operation has a success and an error native method, and every SDK result is passed to one
 * of them through MCSocialCpp.threadHelper.runOnNecessaryThread, so native code receives it on the
 * thread that helper picks.
 */
package com.my.mcsocial;

import android.util.Log;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.facebook.MRGSFacebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MCSocialFacebookHelper
{
    static final String TAG = "MCSocialFacebookHelper";

    public static native void onDeleteRequestSuccess(String requestId);
    public static native void onCheckRequestsSuccess(String ids);
    public static native void onGiftRequestSuccess(String ids);
    public static native void onDeleteRequestError(String error);
    public static native void onCheckRequestsError(String error);
    public static native void onGiftRequestError(String error);

    public static void sendGiftRequest(String dialogTitle, String dialogMessage, String userIds, String giftTitle, String giftDescription)
    {
        Log.i(TAG, "Call facebookSendGift with params: " + dialogTitle + ", " + dialogMessage + ", " + userIds  + ", " + giftTitle + ", " + giftDescription);
        // "" gives an empty list and "a,b" gives [a, b]. Ids are not trimmed, so "a, b" gives "a"
        // and " b"; split drops trailing empty entries.
        List<String> friendIds = userIds.equals("") ? Collections.<String>emptyList() : new ArrayList<String>(Arrays.asList(userIds.split(",")));
        MRGSFacebook.getInstance().sendGameRequest(giftTitle, giftDescription, false, friendIds, new MRGSSocial.GameRequestResultCallback()
        {
            @Override
            public void onSuccess(List<String> requestIds)
            {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i(TAG, "Gift request success! ");
                        // Native code gets the constant "1", not the returned requestIds.
                        onGiftRequestSuccess("1");
                    }
                });
            }

            @Override
            public void onError(final MRGSError mrgsError)
            {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Native code gets the SDK's error text behind a fixed prefix.
                        onGiftRequestError("Gift request failed! " + mrgsError.getErrorText());
                    }
                });
            }
        });
    }

    public static void checkRequests()
    {
        MRGSFacebook.getInstance().getGameRequests(new MRGSSocial.GameRequestCallback()
        {
            @Override
            public void onSuccess(MRGSList mrgsList)
            {
                // Any exception while iterating or converting the items is reported through
                // onCheckRequestsError instead of the success callback.
                try
                {
                    final StringBuilder stringBuilder = new StringBuilder();
                    Iterator<Object> it = mrgsList.iterator();
                    while (it.hasNext())
                    {
                        // A comma goes before every item once the builder is non-empty: items A,
                        // B, C give "A,B,C"; an empty list gives "".
                        stringBuilder.append(stringBuilder.length() > 0 ? "," : "").append(String.valueOf(it.next()));
                    }
                    // The string is complete before the Runnable is queued, so the native call
                    // sees the final text.
                    MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MCSocialFacebookHelper.onCheckRequestsSuccess(stringBuilder.toString());
                        }
                    });
                }
                catch (final Exception e)
                {
                    MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MCSocialFacebookHelper.onCheckRequestsError(e.toString());
                        }
                    });
                }
            }

            @Override
            public void onError(final MRGSError mrgsError)
            {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Here native code gets the error's toString form, not getErrorText as in
                        // the gift error.
                        MCSocialFacebookHelper.onCheckRequestsError(mrgsError.toString());
                    }
                });
            }
        });
    }

    private static void deleteRequestWithId(final String requestId)
    {
        // requestId is final so the success Runnable can return it and native code can match the
        // deletion to its request.
        MRGSFacebook.getInstance().deleteGameRequest(requestId, new MRGSSocial.GameRequestDeleteCallback()
        {
            @Override
            public void onSuccess()
            {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MCSocialFacebookHelper.onDeleteRequestSuccess(requestId);
                    }
                });
            }

            @Override
            public void onError(MRGSError mrgsError)
            {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The SDK error is not passed on; native code gets the fixed text
                        // "Incorrect response".
                        MCSocialFacebookHelper.onDeleteRequestError("Incorrect response");
                    }
                });
            }
        });
    }
}
