/*
 * Routes native status callbacks to one server context: callbacks whose cid differs from that
 * context's handle value are dropped. Status codes 1, 2 and 4 become update, contact-lost and
 * detected notifications, and any other code is ignored.
 */
package com.pv.d.context;

import com.pv.nmc.tm_dms_cp_statusListenerInterface;

/**
 * 上下文状态监听器
 */
final class ContextStatusListener implements tm_dms_cp_statusListenerInterface {

    /**
     * Context that supplies the handle value used as the filter and that receives every matching
     * notification.
     */
    final NmcServerContext server;

    ContextStatusListener(NmcServerContext server) {
        this.server = server;
    }

    /**
     * The bn argument is passed unchanged as the bookmark to whichever notify method matches the
     * status.
     */
    @Override
    public final void statusCallback(int cid, int status, String bn) {
        // 只处理属于当前上下文的回调
        if (cid == server.getHandleValue()) {
            switch (status) {
                case 1: // UPDATED
                    String updatedString = "NMC statusCallback UPDATED. Context=" + cid + " Bookmark=" + bn;
                    // 通知更新
                    server.notifyUpdated(bn);
                    break;
                case 2: // CONTACT_LOST
                    String contactLostString = "NMC statusCallback CONTACT_LOST. Context=" + cid + " Bookmark=" + bn;
                    // 通知失联
                    server.notifyContactLost(bn);
                    break;
                case 4: // DETECTED
                    String detectedString = "NMC statusCallback DETECTED. Context=" + cid + " Bookmark=" + bn;
                    // 通知已发现
                    server.notifyItemDetected(bn);
                    break;
                default:
                    break;
            }
        }
    }

}
