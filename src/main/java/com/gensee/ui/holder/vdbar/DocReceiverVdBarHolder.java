/*
 * Document-area variant of the receiver control bar: it forwards float-title changes to the
 * listener, maps type codes to button layouts, and suppresses the floating bar when doc, video and
 * h5 modes are all active at once.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;

public class DocReceiverVdBarHolder extends ReceiverVDBarHolder {

    public DocReceiverVdBarHolder(View convertView, Object data) {
        super(convertView, data);

    }

    @Override
    protected void onShowFloatTitle(int type) {
        // Only forwards to the listener and skips the parent's bottom-bar handling.
        if (onVdBarListener != null) {
            onVdBarListener.onShowFloatTitle(type);
        }
    }

    public void showDocFloatBtn(int type) {
        // 3 gives the full-screen set, 2 portrait without the hand button, 1 portrait with it; the
        // reward flag is always false here and other codes change nothing.
        switch (type) {
            case 3:
                showFullBtn();
                break;
            case 2:
                showNorBtn(false, false);
                break;
            case 1:
                showNorBtn(true, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void showFloat() {
        if (listener != null) {
            int mode = listener.getUIMode();
            // doc, video and h5 modes all active: no floating bar
            if ((mode & 1) == 1
                    && (mode & 2) == 2
                    && (mode & 8) == 8) {
                return;
            }

        }
        // For example, mode 11 (1|2|8) returns before this call, while mode 3 reaches it.
        super.showFloat();
    }
}
