/*
 * Broadcast receiver that shows the intent's "Message" extra as a long toast, using the
 * customtoast layout, near the top of the screen.
 */
package com.welvelix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.R;

public class NotifyNewMessage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sender must use this exact extra name.
        String message = intent.getStringExtra("Message");
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.customtoast, null);
        TextView t = (TextView) myView.findViewById(R.id.text);
        t.setText(message);
        Toast toast = new Toast(context);

        // The toast is moved down by the action bar's default height, so it sits just below the
        // bar.
        toast.setGravity(Gravity.TOP,0,context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(myView);
        toast.show();
    }
}
