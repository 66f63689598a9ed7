package com.gensee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.gensee.core.PlayerLive;
import com.gensee.player.Player;

/**
 * Silences the class while a phone call rings or is in progress, and turns it back on when the
 * call ends.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Player player = PlayerLive.getIns().getmPlayer();
        if (player == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // audioSet(true) closes the class audio
            player.audioSet(true);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            player.audioSet(false);
        }
    }
}
