/*
 * Holds the constants the rest of the program reads by class name: the local storage root, the
 * server and socket addresses, integer codes for message types, statuses, settings and payment,
 * message subdirectory names, user-facing error texts, and the endpoint URLs built by appending
 * paths to DOMIN. Every field is a public static final set once when the class initializes, so the
 * storage root, the server address and every URL built from it stay fixed for the life of the
 * process. The one method, ValidationForm, checks a single form value and, when it is empty, shows
 * the given hint as a short toast and returns false, so a caller can stop at the first empty
 * field.
 */
package com.nordabex.meituan.comm;

import android.os.Environment;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * No instance state is kept: every field and the method are static, so nothing here depends on an
 * object being created first.
 */
public class comm {

    /**
     * Environment.getExternalStorageDirectory() returns a File, and the concatenation uses its
     * path string, so a storage root of /sdcard gives "/sdcard/vendor/meituan/". It is read at
     * class load, so a storage root that changes afterwards is not picked up.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory()+"/vendor/meituan/";

    /**
     * DOMIN comes from the system property meituan.server when it is set, else the given URL. It
     * is read once, when the class first loads, and so is every DOMIN + "..." string below: they
     * are plain static finals, not compile-time constants, so callers read them at run time.
     */
    public static final String DOMIN = System.getProperty("meituan.server", "https://shop-app.example");

    //群聊时 和 会话列表时，正在发送的消息状态
    public static final int SEND_MSG_STATUS_ONGOING = 0;
    /**
     * The three send-status codes are 0 ongoing, 1 fail and 2 success; they are plain ints, so any
     * stored status must be one of these exact values to match.
     */
    public static final int SEND_MSG_STATUS_FAIL = 1;
    public static final int SEND_MSG_STATUS_SUCCESS = 2;

    //通过何种方式可以添加朋友
    public static final int ADD_USER_TYPE_SEARCH = 0;
    /**
     * The four ways of adding a friend are numbered 0 to 3 (search, QR code, card, group), so a
     * value of 4 or more matches none of them.
     */
    public static final int ADD_USER_TYPE_QRCODE = 1;
    public static final int ADD_USER_TYPE_CARD = 2;
    public static final int ADD_USER_TYPE_GROUP = 3;


    //聊天状态的会话类型
    public static final int GROUP_TYPE_CHAT_PRIVATE = 0;
    /**
     * 0 marks a one-to-one chat and 1 a group chat; a session type holding any other number
     * matches neither.
     */
    public static final int GROUP_TYPE_CHAT_GROUP = 1;

    //是否是群管理员
    public static final int CHAT_GROUP_MANAGER_NO = 0;
    /**
     * Group manager flag: 1 means the user is a manager and 0 means not, the same 0/1 pattern the
     * read, blacklist and shut-up flags use.
     */
    public static final int CHAT_GROUP_MANAGER_YES = 1;

    //消息已读或者未读
    public static final int MSG_STATUS_READ_NOT = 0;
    /**
     * 0 means unread and 1 read, so a zero-filled default counts as unread.
     */
    public static final int MSG_STATUS_READ_YES = 1;

    //添加好友时的验证方式
    public static final int ADD_USER_VALIDATION_ALLOW_ALL = 1;
    /**
     * Unlike the 0/1 flags above, these validation codes start at 1 (allow all, require a message,
     * refuse all), so a value of 0 matches none of the three.
     */
    public static final int ADD_USER_VALIDATION_MSG = 2;
    public static final int ADD_USER_VALIDATION_BAN_ALL = 3;

    //朋友圈
    public static final int CIRCLE_TYPE_MOMENTS = 1;
    //同城圈
    public static final int CIRCLE_TYPE_LOCAL = 2;
    //全国圈
    public static final int CIRCLE_TYPE_COUNTRY = 3;
    //商业圈
    public static final int CIRCLE_TYPE_BUSSINESS = 4;

    //通知更新群资料，如群公告
    public static final int CHAT_MSG_TYPE_UPDATE_CHAT_GROUP = 40;
    //通知更新个人信息
    public static final int CHAT_MSG_TYPE_UPDATE_USER_INFO = 31;
    //通知更新个人昵称和备注
    public static final int CHAT_MSG_TYPE_UPDATE_USER_NICKNAME = 32;
    //消息已读状态
    public static final int CHAT_MSG_TYPE_MSG_STATUS_READ = 22;
    //撤回消息
    public static final int CHAT_MSG_TYPE_WITH_DRAW = 21;
    //通知更新聊天中的商品信息
    public static final int CHAT_MSG_TYPE_UPDATE_CHAT_GOODS = 17;
    //双方确认完成转账
    public static final int CHAT_MSG_TYPE_TRANSFER_CONFIRM = 16;
    //发送了位置
    public static final int CHAT_MSG_TYPE_LOCATION = 15;
    //发送了转账
    public static final int CHAT_MSG_TYPE_TRANSFER = 14;
    //发送了红包
    public static final int CHAT_MSG_TYPE_REDPACKAGE = 13;
    //对方下线
    public static final int CHAT_MSG_TYPE_OFFLINE = 12;
    //拒绝好友申请消息
    public static final int CHAT_MSG_TYPE_REFUSE_USER_APPLY = 11;
    //删除好友消息
    public static final int CHAT_MSG_TYPE_DELETE_CONTACT = 10;
    //同意加好友消息
    public static final int CHAT_MSG_TYPE_ADD_CONTACT_AGREE = 9;
    //申请加好友消息
    public static final int CHAT_MSG_TYPE_ADD_CONTACT_APPLY = 8;
    //提醒系统通知消息
    public static final int CHAT_MSG_TYPE_SYS = 7;
    //发送用户名片
    public static final int CHAT_MSG_TYPE_USER_CARD = 6;
    //显示时间
    public static final int CHAT_MSG_TYPE_TIME = 5;
    //发送文件
    public static final int CHAT_MSG_TYPE_FILE = 4;
    //发送视频
    public static final int CHAT_MSG_TYPE_VIDEO = 3;
    //发送语音
    public static final int CHAT_MSG_TYPE_VOICE = 2;
    //发送图片
    public static final int CHAT_MSG_TYPE_IMG = 1;
    //发送文本
    public static final int CHAT_MSG_TYPE_TXT = 0;

    //二维码内容的前缀标记
    public static final String QR_CODE_MARK = "meituan:";

    //消息文件存放子目录
    public static final String MSG_IMAGES_DIR = "/image/";
    /**
     * Each subdirectory name begins and ends with a slash so it can sit between a root path and a
     * file name, for example "/image/" between a root and "a.jpg".
     */
    public static final String MSG_VIDEOS_DIR = "/video/";
    public static final String MSG_VOICES_DIR = "/voice/";
    public static final String MSG_FILE_DIR = "/file/";
    /**
     * The cache directory follows the same slash pattern as the message directories.
     */
    public static final String MSG_FILE_CACHE = "/cache/";
    //支付方式
    public static final int PAY_TYPE_WX = 1;
    /**
     * Payment types start at 1, so 0 selects neither the WeChat nor the Alipay type.
     */
    public static final int PAY_TYPE_ALI = 2;
    //登录后接口返回请求状态判断
    public static final int RES_STATUS_OK = 10000;
    /**
     * These are exact status values from the server's reply: 10000 is the only success value, and
     * 10001 (mobile not bound) lies just one above it, so only equality tests tell the two apart;
     * 20000 and 20001 are the general and token errors.
     */
    public static final int RES_STATUS_ERROR_TOKEN = 20001;
    public static final int RES_STATUS_NOT_BIND_MOBILE = 10001;
    public static final int RES_STATUS_ERROR = 20000;

    //用户信息界面类型
    public static final int USER_INFO_UI_TYPE_ADD_USER = 2;
    /**
     * The user-info screen has two modes, 1 for sending a message and 2 for adding the user.
     */
    public static final int USER_INFO_UI_TYPE_SEND_MSG = 1;

    //用户性别
    public static final int USER_SEX_MAN = 1;
    /**
     * Woman is 0 and man is 1, so 0 is a real value here and cannot also serve as "not set".
     */
    public static final int USER_SEX_WOMAN = 0;
    //是否黑名单
    public static final int USER_IS_BLACK_NO = 0;
    /**
     * 1 puts the user on the blacklist and 0 leaves them off it.
     */
    public static final int USER_IS_BLACK_YES = 1;

    //群聊设置
    public static final int CHAT_GROUP_NO_DISTURB = 1;
    /**
     * Here 1 means no-disturb is on (messages muted) and 0 means it is off; for shut-up, 1 means
     * everyone is muted and 0 means not.
     */
    public static final int CHAT_GROUP_DISTURB = 0;
    public static final int CHAT_GROUP_SHUTUP_NO = 0;
    public static final int CHAT_GROUP_SHUTUP_YES = 1;

    //新朋友申请状态
    //未操作
    public static final int NEW_FRIEND_STATUS_WAIT = 0;
    //已经同意
    public static final int NEW_FRIEND_STATUS_ALREADY_AGREE = 2;
    //已经拒绝
    public static final int NEW_FRIEND_STATUS_ALREADY_REFUSE = 3;
    //选择了对方
    public static final int NEW_FRIEND_STATUS_SELECT = 1;

    //选择好友 界面跳转，通过选择名片 转发 或者 发送至
    public static final int SELECT_USER_MSG_TYPE_CARD = 1;
    /**
     * The user-picker screen is entered for one of three reasons, numbered 1 to 3: sending a card,
     * forwarding, or sending goods.
     */
    public static final int SELECT_USER_MSG_TYPE_FORWARD = 2;
    public static final int SELECT_USER_MSG_TYPE_GOODS = 3;

    //聊天字体大小
    public static final int CHAT_FONT_SIZE_BIG = 18;
    /**
     * The numbers are the font sizes themselves, not indexes, and they step by 3 from small (12)
     * through normal (15) to big (18).
     */
    public static final int CHAT_FONT_SIZE_NORMAL = 15;
    public static final int CHAT_FONT_SIZE_SMALL = 12;
    //屏蔽用户
    public static final String BLACK_USER = "黑名单";
    /**
     * This comes from the system property meituan.socket when it is set, else the given address,
     * and does not follow DOMIN. Changing DOMIN leaves the socket address as it is. It also uses
     * plain ws, not wss.
     */
    public static final String WEB_SOCKET = System.getProperty("meituan.socket", "ws://203.0.113.10:9001");

    //请求网络异常
    public static final String RES_ERROR_NET = "网络异常，请稍后再试！";
    /**
     * Two separate texts are shown on a failed request: the first for a network exception and the
     * second for an unknown error. Both are fixed Chinese strings.
     */
    public static final String RES_ERROR_UNKNOWN = "网络错误，请稍后再试！";

    /***************** 接口开始 **********************/
    //注册协议
    public static final String AGREEMENT_REGISTER = DOMIN + "/agreement/index.html";
    //隐私协议
    public static final String AGREEMENT_PRIVACY = DOMIN + "/privacy/index.html";
        //发送验证码
        public static final String API_GET_SMS_CODE = DOMIN + "/api/sms_code";
        //获取微信AppId
        public static final String API_GET_WX_APPID = DOMIN + "/api/getAppid";
        //获取七牛云上传文件token
        public static final String API_GET_QINIUYUN_UPLOAD_TOKEN = DOMIN + "/api/upload/upToken";

        //检查App版本
        public static final String API_CHECK_VERSION = DOMIN + "/api/im/index/version";
        //获取用户朋友圈列表数据  一级界面
        public static final String API_GET_MY_MOMENTS_LIST = DOMIN + "/api/member/friendCircle/list";
        //获取其他用户朋友圈列表数据  一级界面
        public static final String API_GET_OTHER_MOMENTS_LIST = DOMIN + "/api/member/others/friendCircle/list";
        //获取朋友圈列表数据  一级界面
        public static final String API_GET_MOMENTS_LIST = DOMIN + "/api/index/friendCircle/list";
        //发布用户朋友圈
        public static final String API_ADD_MOMENT = DOMIN + "/api/member/circle/save";
        //上传文件接口
        public static final String API_UPLOAD_FILE = DOMIN + "/api/upload";
        //点赞朋友圈
        public static final String API_CIRCLE_LIKE = DOMIN + "/api/member/circleFabulous/save";
        //评论朋友圈
        public static final String API_CIRCLE_ADD_COMMENT = DOMIN + "/api/member/circleComment/save";
        //获取同城圈，全国圈的列表数据
        public static final String API_GET_CIRCLE_GOODS_LIST = DOMIN + "/api/index/circle/list";
        //获取我的同城圈，全国圈的列表数据
        public static final String API_GET_MY_GOODS_CIRCLE = DOMIN + "/api/member/localAndWholeCountryCircle/list";
        //获取其他用户同城圈，全国圈的列表数据
        public static final String API_GET_OTHER_CIRCLES_LIST = DOMIN + "/api/member/others/localAndWholeCountryCircle/list";
        //关注用户
        public static final String API_FOLLOW_CIRCLE = DOMIN + "/api/member/follow/save";
        //获取用户的关注列表
        public static final String API_GET_MY_FOLLOWS_LIST = DOMIN + "/api/member/follow/list";
        //升级成全国圈
        public static final String API_UPDATE_TO_COUNTRY_CIRCLE = DOMIN + "/api/member/upgradeWholeCountry";
        //分享商家到朋友圈
        public static final String API_SHARE_TO_CIRCLE = DOMIN + "/api/member/share";
        //获取类目的接口
        public static final String API_GET_TYPES = DOMIN + "/api/index/classify/list";
        //获取商品列表的接口
        public static final String API_GET_GOODS_LIST = DOMIN + "/api/goods/list";
        //添加商品的接口
        public static final String API_SAVE_GOODS = DOMIN + "/api/goods/save";
        //获取商品详情接口,成交页接口
        public static final String API_GET_GOODS_DETAIL = DOMIN + "/api/goods/details";
        //商品下架
        public static final String API_GOODS_LOWERSELF = DOMIN + "/api/goods/lowerShelf";
        //提交订单接口
        public static final String API_BUILD_ORDER = DOMIN + "/api/order/insert";
        //获取订单列表
        public static final String API_GET_ORDERS = DOMIN + "/api/order/list";
        //发送货物接口
        public static final String API_SEND_GOODS = DOMIN + "/api/order/deliver";
        //渠道支付接口
        public static final String API_ORDER_PAY = DOMIN + "/api/order/pay";
        //绑定用户
        public static final String API_BIND_USER = DOMIN + "/api/bind";
        //账号密码登录接口
        public static final String API_LOGIN = DOMIN + "/api/pwd/login";
        //手机验证码登录接口
        public static final String API_SMS_LOGIN = DOMIN + "/api/sms_code/login";
        //微信登录接口
        public static final String API_WX_LOGIN = DOMIN + "/api/weixin/login";
        //重置密码
        public static final String API_RESET_PWD = DOMIN + "/api/user/resetpwd";
        //更换手机号
        public static final String API_CHANGE_MOBILE = DOMIN + "/api/user/changemobile";
        //获取我的个人信息
        public static final String API_GET_MY_USERINFO = DOMIN + "/api/member/details";
        //获取购物车数据
        public static final String API_CART_LIST = DOMIN + "/api/shopCart/list";
        //新增购物车
        public static final String API_ADD_CART = DOMIN + "/api/shopCart/save";
        //删除购物车
        public static final String API_DELETE_CART_GOODS = DOMIN + "/api/shopCart/delete";
        //更新购物车数量
        public static final String API_UPDATE_CART_GOODS_NUM = DOMIN + "/api/shopCart/updateNum";
        //撤回消息
        public static final String API_WITH_DRAW_MSG = DOMIN + "/api/index/reset_msg";
        //获取地址列表
        public static final String API_GET_ADDRESS_LIST = DOMIN + "/api/member/address/list";
        //新增或编辑地址
        public static final String API_ADDRESS_ADD = DOMIN + "/api/member/address/change";
        //切换默认地址
        public static final String API_CHANGE_ADDRESS_DEFAULT = DOMIN + "/api/member/address/default";
        //获取我的团队
        public static final String API_GET_MY_TEAM = DOMIN + "/api/member/myTeam";
        //获取回款记录
        public static final String API_GET_MONEY_RECORDS = DOMIN + "/api/member/moneyRecord/list";
        //获取商品评论列表
        public static final String API_GET_GOODS_COMMENT_LIST = DOMIN + "/api/goods/comment/list";
        //发表评论
        public static final String API_ADD_GOODS_COMMENT = DOMIN + "/api/goods/comment/save";
        //获取商品/朋友圈 细分类目
        public static final String API_GET_MY_SORT = DOMIN + "/api/index/my_sort";
        //编辑细分类目
        public static final String API_EDIT_SORT = DOMIN + "/api/index/edit_sort";
        //删除细分类目
        public static final String API_DELETE_SORT = DOMIN + "/api/index/del_sort";
        //新增好友
        public static final String API_AFREE_ADD_CONTACT = DOMIN + "/api/friend/add_friend";
        //获取收到的红包记录
        public static final String API_REDPACKAGE_RECEIVE_RECORDS = DOMIN + "/api/im/redPacket/receiveRedPacket";
        //获取发出去的红包列表
        public static final String API_REDPACKAGE_SEND_RECORDS = DOMIN + "/api/im/redPacket/sendRedPacket";
        //身份认证
        public static final String API_MEMBER_AUTH = DOMIN + "/api/member/authentication";

    //更新用户信息
    public static final String API_UPDATE_USERINFO = DOMIN + "/api/im/index/update/info";
    //添加好友
    public static final String API_ADD_USER = DOMIN + "/api/im/firends/add";
    //删除好友
    public static final String API_DEL_CONTACT = DOMIN + "/api/im/firends/remove/";
    //获取当前用户的群组列表
    public static final String API_GET_MY_CHAT_GROUP = DOMIN + "/api/group/my_groups";
    //获取某个群组的用户列表
    public static final String API_GET_GROUP_MEMBERS = DOMIN + "/api/group/getuserlist";
    //创建群组的接口
    public static final String API_BUILD_CHAT_GROUP = DOMIN + "/api/im/group/createGroup";
    //用户退出群组
    public static final String API_EXIT_CHATGROUP = DOMIN + "/api/im/group/member/out/";
    //群主移除群成员
    public static final String API_REMOVE_CHATGROUP_MEMBERS = DOMIN + "/api/im/group/out";
    //群主更新群资料，修改群名称 和 群公告
    public static final String API_UPDATE_CHAT_GROUP_DATA = DOMIN + "/api/im/group/updateGroup";
    //根据group id 获取群资料
    public static final String API_GET_GROUP_DETAIL = DOMIN + "/api/im/group/detail/";
    //根据 手机号码 或者 nickname查询用户
    public static final String API_SEARCH_USER = DOMIN + "/api/im/firends/search/";
    //获取好友详情
    public static final String API_GET_CONTACT_DETAIL = DOMIN + "/api/im/firends/detail/";
    //拉用户进群
    public static final String API_LET_USER_TO_CHATGROUP = DOMIN + "/api/group/to_group";
    //修改群内设置
    public static final String API_CHANGE_CHATGROUP = DOMIN + "/api/group/change_in_group";
    //群消息免打扰和全员禁言设置
    public static final String API_SET_GROUP_NISTURB = DOMIN + "/api/im/group/disturb/";
    /**
     * Endpoints ending in a slash, such as the disturb and no-disturb pair here, expect an id
     * appended directly after DOMIN plus the path, for example DOMIN + "/api/im/group/notDisturb/"
     * + groupId. The shut-up pair below has no trailing slash, so its parameters must travel
     * another way.
     */
    public static final String API_SET_GROUP_NODISTURB = DOMIN + "/api/im/group/notDisturb/";
    public static final String API_CHAT_GROUP_NOSHUTUP = DOMIN + "/api/group/noshutupwithall";
    public static final String API_CHAT_GROUP_SHUTUP = DOMIN + "/api/group/shutupwithall";
    //获取我的通讯录
    public static final String API_GET_MY_CONTACTS = DOMIN + "/api/im/firends/list";
    //修改添加好友权限
    public static final String API_CHANGE_ADD_USER_VALIDATION = DOMIN + "/api/index/change_add_type";
    //投诉举报
    public static final String API_REPORT_USER = DOMIN + "/api/index/report";
    //获取聊天消息
    public static final String API_RECEIVE_MSG = DOMIN + "/api/im/pusher/over/";
    //发送聊天消息的接口
    public static final String API_SEND_MSG = DOMIN + "/api/im/pusher";
    //获取新的通讯录好友
    public static final String API_GET_NEW_CONTACTS = DOMIN + "/api/im/firends/apply/list";
    //同意或添加好友
    public static final String API_USER_ADD_APPLY = DOMIN + "/api/im/firends/accept";
    //标记消息已读
    public static final String API_MSG_READ = DOMIN + "/api/index/read";
    //解除黑名单，加入黑名单查看
    public static final String API_MOVE_TO_BLACK = DOMIN + "/api/im/firends/back/";
    //获取发送的转账记录
    public static final String API_TRANSFER_RECORDS = DOMIN + "/api/im/account/sendTransferList";
    //设置好友昵称与备注
    public static final String API_SET_USER_REMARK = DOMIN + "/api/im/index/update/friend";
    //充值
    public static final String API_RECHARGE = DOMIN + "/api/recharge";
    /**
     * The record endpoints extend the base action path with "/record", so they share DOMIN and
     * that path prefix with their action.
     */
    public static final String API_RECHARGE_RECORDS = DOMIN + "/api/recharge/record";
    //提现
    public static final String API_WITHDRAWL = DOMIN + "/api/withdraw";
    /**
     * The withdrawal record endpoint follows the same "/record" pattern as the recharge one.
     */
    public static final String API_WITHDRAWL_RECORDS = DOMIN + "/api/withdraw/record";
    //领取红包
    public static final String API_GET_RECEIVE_REDPACKAGE = DOMIN + "/api/im/redPacket/receive/";
    //红包详情
    public static final String API_GET_REDPACKAGE_DETAIL = DOMIN + "/api/im/redPacket/record/";
    //发红包
    public static final String API_GET_SEND_REDPACKAGE = DOMIN + "/api/im/redPacket/send";
    //转账相关
    public static final String API_GET_TANSFER = DOMIN + "/api/im/account/send";
    /**
     * Receiving a transfer ends in a slash and takes an id appended to the path, while sending a
     * transfer (API_GET_TANSFER) has no trailing slash.
     */
    public static final String API_RECEIVE_TRANSFER = DOMIN + "/api/im/account/receive/";
    /***************** 接口结束 **********************/

    //表单校验，内容为空时提示信息并返回false
    public static Boolean ValidationForm(String value, String emptyHint) {
        // StringUtils.isEmpty is true for null or a zero-length string, so a value of only spaces
        // such as "  " counts as filled and passes.
        if (StringUtils.isEmpty(value)) {
            // The hint is shown here, so a caller that gets false only needs to stop and does not
            // need to show its own message.
            ToastUtils.showShort(emptyHint);
            // Both branches return a literal that is autoboxed, so the Boolean result is never
            // null and unboxing it is always possible.
            return false;
        }
        // Any non-null value with at least one character reaches this point, whitespace included.
        return true;
    }

}
