/*
 * Handles taps on red-packet chat messages. redPackageClick parses the message content into a
 * RedPackage, then either opens the detail screen or fills and shows the popup view through
 * showRedPackage. The popup's open button calls receiveRedPackage, which posts to the receive
 * endpoint and reports the resulting status and list position through ReceiveRedCallback. After a
 * successful claim it opens the detail screen. Sender names come from App.getChatUserInfo, which
 * prefers the friend nickname and falls back to the plain nickname, and the integer status
 * constants decide which popup controls show and which label getStatusName returns.
 */
package com.nordabex.meituan.redpackage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.nordabex.meituan.App;
import com.nordabex.meituan.R;
import com.nordabex.meituan.activity.RedPackageDetailActivity;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.http.HttpCallback;
import com.nordabex.meituan.http.ZWAsyncHttpClient;
import com.nordabex.meituan.model.ChatMsg;
import com.nordabex.meituan.model.Contact;
import com.nordabex.meituan.utils.FastjsonHelper;
import com.nordabex.meituan.utils.GlideUtils;
import com.nordabex.meituan.utils.SharedPreferenceUtils;
import com.nordabex.meituan.utils.ToastUtils;

public class RedPackageManager {

    private static ReceiveRedCallback redCallback;
    /**
     * 红包的状态：未领取
     */
    public static final int RED_PACKAGE_STATUS_WAIT=0;
    /**
     * 红包的状态：已领取
     */
    public static final int RED_PACKAGE_STATUS_GET=1;
    /**
     * 红包的状态：已被领完
     */
    public static final int RED_PACKAGE_STATUS_NONE=2;

    /**
     * 红包的状态：已经超时
     */
    public static final int RED_PACKAGE_STATUS_TIMEOUT=3;

    /**
     * 点击了红包
     * @param context
     * @param type 0或1
     * @param adapterPosition 在适配器中的地址
     * @param v view
     * @param chatMsg
     */
    public static void redPackageClick(Context context, int type, int adapterPosition, View v, ChatMsg chatMsg, ReceiveRedCallback callback) {
        // When the content does not deserialize to a RedPackage, the tap is ignored with no
        // message to the user.
        RedPackage redPackage=FastjsonHelper.deserialize(chatMsg.getContent(),RedPackage.class);
        if(redPackage== null){
            return ;
        }
        String userId=SharedPreferenceUtils.getParam(context,SharedPreferenceUtils.USER_ID);
        // With type 0 the sender always goes straight to details, and a receiver gets the popup
        // only while the status is WAIT, otherwise details. With type 1 the popup shows in every
        // status. Any other type value does nothing.
        if(type==0){
            if(chatMsg.getSend_user_id().equals(userId)){
                toRedPackageDetail(context,redPackage.getId(),redPackage,chatMsg.getSend_user_id());
                return ;
            }
            if(chatMsg.getRedPackageStatus()==RedPackageManager.RED_PACKAGE_STATUS_WAIT){
                //接收者去领取红包
                App.Companion.getApp().getChatUserInfo(chatMsg.getSend_user_id(), contact -> {
                    String nickname=StringUtils.isEmpty(contact.getFriendNickname())?contact.getNickname():contact.getFriendNickname();
                    showRedPackage(context,type,adapterPosition,v,redPackage,nickname,contact.getHeadimgurl(),chatMsg.getSend_user_id(),chatMsg.getRedPackageStatus(),callback);
                });
            }else{
                toRedPackageDetail(context,redPackage.getId(),redPackage,chatMsg.getSend_user_id());
            }
        }else if(type==1) {
            //随时可以点击
            App.Companion.getApp().getChatUserInfo(chatMsg.getSend_user_id(), contact -> {
                String nickname=StringUtils.isEmpty(contact.getFriendNickname())?contact.getNickname():contact.getFriendNickname();
                showRedPackage(context,type,adapterPosition,v,redPackage,nickname,contact.getHeadimgurl(),chatMsg.getSend_user_id(),chatMsg.getRedPackageStatus(),callback);
            });
        }
    }

    /**
     * v must be the popup layout holding these view ids, and it is made visible near the end. The
     * listeners are set again on every call, so they capture this packet, position and callback.
     */
    private static void showRedPackage(final Context context, int type, final int adapterPosition,
                                       final View v, final RedPackage redPackage,
                                       String nickname, String headimgurl,final String sendUserId, int status,
                                       ReceiveRedCallback callback) {
        ImageView imgAvatar=v.findViewById(R.id.img_avatar);
        TextView tvUserName=v.findViewById(R.id.tv_user_name);
        TextView tvStatus=v.findViewById(R.id.tv_status);
        LinearLayout llOpen=v.findViewById(R.id.ll_open);
        ImageView imgClose=v.findViewById(R.id.img_close);
        TextView tvShowDetail=v.findViewById(R.id.tv_show_detail);
        if(status==RED_PACKAGE_STATUS_WAIT){
            //没有领取
            String userId=SharedPreferenceUtils.getParam(context,SharedPreferenceUtils.USER_ID);
            // For example, with type 1, status WAIT and the current user as sender, both the open
            // button and the detail link are visible. A receiver with status WAIT sees only the
            // open button.
            if(type==1&&userId.equals(sendUserId)){
                //是发送者本人
                tvShowDetail.setVisibility(View.VISIBLE);
            }else{
                tvShowDetail.setVisibility(View.GONE);
            }
            llOpen.setVisibility(View.VISIBLE);
        }else{
            llOpen.setVisibility(View.GONE);
            tvShowDetail.setVisibility(View.VISIBLE);
        }
        GlideUtils.INSTANCE.loadCircleImg(context,headimgurl,imgAvatar,R.mipmap.icon_default_photo);
        tvUserName.setText(nickname);
        // An unclaimed packet shows its own title. Every other status shows the label from
        // getStatusName.
        if(status==RED_PACKAGE_STATUS_WAIT){//没有领取
            //显示的文字
            tvStatus.setText(redPackage.getTitle());
        }else{
            tvStatus.setText(getStatusName(status));
        }
        v.setVisibility(View.VISIBLE);
        //开
        llOpen.setOnClickListener(v1 -> receiveRedPackage(context,adapterPosition,redPackage.getId(),v,redPackage,sendUserId,callback));
        //隐藏
        imgClose.setOnClickListener(v1 ->v.setVisibility(View.GONE));
        //显示详情
        tvShowDetail.setOnClickListener(v1 -> {
            toRedPackageDetail(context,redPackage.getId(),redPackage,sendUserId);
            v.setVisibility(View.GONE);
        });
    }

    /**
     * 领取红包
     * @param context
     * @param adapterPosition 列表位置
     * @param id
     * @param v
     * @param sendUserId 发送红包的人
     * @param redCallback
     */
    private static void receiveRedPackage(final Context context, final int adapterPosition, final String id, final View v,
                                          final RedPackage redPackage, final String sendUserId, ReceiveRedCallback redCallback) {
        // The loading toast is hidden again in both the success and the failure branch.
        ToastUtils.showLoading("请稍后...");
        // The packet id is appended directly to the endpoint path.
        final String receiveUrl=comm.API_GET_RECEIVE_REDPACKAGE+id;
        ZWAsyncHttpClient.post(context,
                receiveUrl,
                null,new HttpCallback(){

                    @Override
                    public void OnSuccess(int errorCode, String msg) {
                        ToastUtils.hideTip();
                        // On success the popup closes and the row is reported as GET before the
                        // detail screen opens.
                        v.setVisibility(View.GONE);
                        if(redCallback!=null){
                            redCallback.OnSuccess(RedPackageManager.RED_PACKAGE_STATUS_GET,adapterPosition);
                        }
                        toRedPackageDetail(context,id,redPackage,sendUserId);
                    }

                    @Override
                    public void OnFailure(int errorCode, String msg) {
                        ToastUtils.hideTip();
                        // Server codes map to final states: 60001 to NONE, 60002 to GET, 60003 to
                        // TIMEOUT. Any other code keeps WAIT, so no callback fires and the popup
                        // stays open.
                        int status=RedPackageManager.RED_PACKAGE_STATUS_WAIT;
                        if(errorCode==60001){
                            //红包已被领完
                            status= RedPackageManager.RED_PACKAGE_STATUS_NONE;
                        }else if(errorCode==60002){
                            //红包已领取
                            status= RedPackageManager.RED_PACKAGE_STATUS_GET;
                        }else if(errorCode==60003){
                            status= RedPackageManager.RED_PACKAGE_STATUS_TIMEOUT;
                        }
                        // Final states found through a failure are still reported through
                        // OnSuccess. For example, code 60001 at position 4 calls
                        // OnSuccess(RED_PACKAGE_STATUS_NONE, 4).
                        if(status!=RedPackageManager.RED_PACKAGE_STATUS_WAIT){
                            if(redCallback!=null){
                                redCallback.OnSuccess(status,adapterPosition);
                            }
                        }
                    }
                });
    }

    /**
     * context is cast to Activity, so callers must pass an Activity context. A null redPackage
     * shows an info toast instead of opening details.
     */
    private static void toRedPackageDetail(Context context, String id, RedPackage redPackage, String sendUserId) {
        if(redPackage!=null){
            App.Companion.getApp().getChatUserInfo(sendUserId, new App.GetUserCallBack() {
                @Override
                public void success(Contact contact) {
                    String nickname= StringUtils.isEmpty(contact.getFriendNickname())?contact.getNickname():contact.getFriendNickname();
                    RedPackageDetailActivity.Companion.start((Activity)context,id,redPackage,nickname,contact.getHeadimgurl());
                }
            });
        }else{
            ToastUtils.showInfoTip("为获取到红包详情");
        }
    }

    /**
     * A value that matches none of the four constants returns an empty string.
     */
    public static String getStatusName(int status){
        String name="";
        switch (status){
            case RED_PACKAGE_STATUS_TIMEOUT:
                name="已过期";
                break;
            case RED_PACKAGE_STATUS_WAIT:
                name="查看红包";
                break;
            case RED_PACKAGE_STATUS_NONE:
                name="已被领完";
                break;
            case RED_PACKAGE_STATUS_GET:
                name="已领取";
                break;
        }
        return name;
    }

    /**
     * status is one of the RED_PACKAGE_STATUS constants, and position is the adapterPosition given
     * to redPackageClick.
     */
    public interface ReceiveRedCallback{
        void OnSuccess(int status,int position);
    }

}
