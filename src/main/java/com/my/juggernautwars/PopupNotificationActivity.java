/*
 * Shows a quick-reply popup for a push notification and hands the reply to native code. onCreate
 * lays out the popup and wires the send button, then calls JuggernautWars.nativeCheckLibrary; if
 * that throws, it starts JuggernautWars with the extra MRGSNotificationId set to 14. When send is
 * pressed, the typed text and the "params" value of the push bundle go to onQuickReply,
 * notification 14 is cancelled and the popup closes.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PopupNotificationActivity extends Activity
{
    /**
     * Receives the typed reply first and the push's params string second.
     */
    static native void onQuickReply(String text, String params);

    public Context context;
    /**
     * This is static: the last bundle set applies to every instance. Until setData has run, as in
     * a new process, the push bundle that the Reply action's intent carries is used.
     */
    private static Bundle data;

    public static void setData(Bundle bundle)
    {
        data = bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        // Runs before setContentView; it has an empty body.
        setUpWindow();

        setContentView(R.layout.reply_popup);
        setUpButton();

        try
        {
            // Catches Throwable rather than Exception because a native method that cannot be
            // linked fails with an Error, not an Exception.
            JuggernautWars.nativeCheckLibrary();
        }
        catch(Throwable e)
        {
            // Native library is not loaded: start the main activity instead
            Intent myIntent = new Intent(this, JuggernautWars.class);
            myIntent.putExtra("MRGSNotificationId", 14);
            startActivity(myIntent);
        }
    }

    public void setUpButton()
    {
        Button btn = findViewById(R.id.reply_send);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The static bundle from setData wins over this activity's own intent extras.
                Bundle bundle = data != null ? data : getIntent().getExtras();
                Object param = bundle.get("params");
                // Whatever type "params" holds, native code gets its toString form.
                String paramString = param.toString();
                EditText editText = PopupNotificationActivity.this.findViewById(R.id.reply_input);
                String editString = editText.getText().toString();

                PopupNotificationActivity.onQuickReply(editString, paramString);
                NotificationManager notificationManager = (NotificationManager)PopupNotificationActivity.this.getSystemService(NOTIFICATION_SERVICE);
                // Uses id 14, the same number the fallback in onCreate passes as
                // MRGSNotificationId.
                notificationManager.cancel(14);
                // Closes the popup after the reply is sent.
                onBackPressed();
            }
        });
    }

    public void setUpWindow()
    {
    }
}
