/*
 * Turns message 10, posted by DownloadButton.onUpdate, into a refreshStatus call on this handler's
 * thread; other message codes do nothing.
 */
package com.dorridex.playgame.coin.lib.widget;

import android.os.Handler;
import android.os.Message;

class DownloadButtonHandler extends Handler {
    private final DownloadButton owner;

    DownloadButtonHandler(DownloadButton owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 10:
            owner.refreshStatus();
            break;
        }
    }
}
