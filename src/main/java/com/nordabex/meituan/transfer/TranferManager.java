package com.nordabex.meituan.transfer;

import android.app.Activity;

import com.nordabex.meituan.activity.TransferDetailActivity;
import com.nordabex.meituan.model.ChatMsg;
import com.nordabex.meituan.utils.FastjsonHelper;

/**
 * Handles taps on transfer chat messages. A transfer message keeps its status in the message's
 * redPackageStatus, like a red packet: TRANSFER_STATUS_WAIT until received, then
 * TRANSFER_STATUS_GET.
 */
public class TranferManager {

    /**
     * 转账的状态：未收款
     */
    public static final int TRANSFER_STATUS_WAIT = 0;
    /**
     * 转账的状态：已收款
     */
    public static final int TRANSFER_STATUS_GET = 1;

    /**
     * Opens the transfer's details for a result. index is the message's position in the chat
     * list; it comes back as "msgIndex" with the new "transferStatus" once received. If the
     * message content does not parse as a transfer, the tap does nothing.
     */
    public static void transferClick(Activity activity, int index, ChatMsg chatMsg, int requestCode) {
        Transfer transfer = FastjsonHelper.deserialize(chatMsg.getContent(), Transfer.class);
        if (transfer == null) {
            return;
        }
        TransferDetailActivity.Companion.start(activity, String.valueOf(transfer.getId()), index, transfer,
                chatMsg.getRedPackageStatus(), String.valueOf(chatMsg.getRemote_msg_id()), requestCode);
    }

    /**
     * The label shown for a status. An unknown status returns an empty string.
     */
    public static String getStatusName(int status) {
        switch (status) {
            case TRANSFER_STATUS_WAIT:
                return "待收款";
            case TRANSFER_STATUS_GET:
                return "已收款";
        }
        return "";
    }
}
