/*
 * Holds the app-wide constants: dialog and list codes, status codes for downloads and voice
 * playback, size and length limits, file suffixes, string keys and address fragments. All but
 * KEY_LOGIN_SUCCESS are static final. Numbers overlap across groups, for example 17 is both
 * DEAL_SOMETHING_SUC and TYPE_ACTION_START, so a code only has meaning inside the check that reads
 * it.
 */
package cn.dorvemex.android.babyplan.common;

/**
 * <p/>
 * 常量类
 */
public class Constant {

    /**
     * Voice-playback codes use the block 4001 to 4006, declared here out of numeric order, so
     * check the whole block before adding a value.
     */
    public static final int STOP_PLAYAMR = 4005;
    public static final int AMRPLAY_END = 4006;
    public static final int NO_LOCAL_VOICEFILE = 4001;
    public static final int NO_WEB_VOICEFILE = 4002;
    public static final int PLAY_VOICEFILE_FAIL = 4003;
    public static final int PLAY_VOICEFILE_SUC = 4004;
    public static final int CHAT_ANGLE = 10;
    public final static int NORMAL_ANGLE = 0;
    public final static int AVATAR_ANGLE = 90;
    public final static int AVATAR_W = 100;
    public final static int AVATAR_H = 100;
    public final static int NORMAL = 0;
    /**
     * These codes share a numeric range with the report TYPE_* codes below (3, 4, 5);
     * TYPE_PIC_TEXT8 and TYPE_LEARN_REPORT are both 3.
     */
    public final static int TYPE_SOUND_TEXT8 = 2;
    public final static int TYPE_PIC_TEXT8 = 3;
    public final static int DEAL_SOMETHING_SUC = 17;
    public final static int DEAL_SOMETHING_FAIL = 18;
    public final static int IMAGE_QULITY = 100;
    public final static int TOKEN_ERROR_FLAG = 7009;// 令牌过期
    public final static int SERVER_NOACTION_FLAG = 7004;// 服务器不作出任何响应
    public static final String CROP_PATH = "cropPath";
    public static final String PHOTO_PATH = "photoPath";
    public static final String CROP_OUTPATH = "cropOutPath";
    public static final String AVATAR_PATH = "avatarPath";
    public static final String AVATAR_URL = "avatarUrl";
    public final static int TYPE_DEFAULT = 0;
    public static final String NICKNAME = "nickName";
    public static final int NICK_NAME_MAX = 15;
    /**
     * Dialog codes run from 0 (MAIN_REPORT_DIALOG) to 39 (CHATTING_NO_INROOM_DIALOG) and are
     * scattered through this class; 14, 17 and 18 inside that range belong to other constants.
     */
    public final static int WARN_UPDATE_DIALOG = 24;
    public final static int WARN_INSTALL_DIALOG = 25;
    public final static int WARN_DOWNLOAD_FAIL_DIALOG = 26;
    public final static int MODIFY_PSW_DIALOG = 10;
    public static final int REPORT_IS_FORBID = 1;
    public static final int FORGET_PSW_DIALOG = 11;
    public static final String TEST_HONOR = "HONOR";
    public static final int TYPE_TEACH_REPORT = 5;
    public static final int ACTION_AWARD_DIALOG = 12;
    /**
     * The brackets are joined around the label at compile time, giving the literal with angle
     * brackets; ACTION_DETAIL and REPORT_DETAIL use the same form.
     */
    public static final String AWARD_DETAIL = "<" + "领奖详情" + ">";
    public static final String LEARN_COURCE = "COURCE";
    public static final int TYPE_LEARN_REPORT = 3;
    public final static String IS_CHOSE_AVATAR = "isChoseAvatar";
    public final static int CHOICE_VIDEO = 2;
    public final static int REGISTER_ACCOUNT = 14;
    /**
     * Full action string that shares its prefix with DELETE_REPORT; any sender and any receiver
     * must use the identical text.
     */
    public final static String REFRESH_PERSONAL = "cn.dralatro.Q.babyplan.ACTION_REFRESH_PERSONAL";
    public final static String IS_FROM_CAMERA = "isFromCamera";
    public final static int CHOOSE_PHOTO = 0;
    public final static int TAKE_PHOTO = 1;
    public final static int CROP_PHOTO = 3;
    public final static String ACTION_DETAIL = "<" + "活动详情" + ">";
    public final static int TYPE_ACTION_START = 17;
    public final static int TYPE_ACTION_AWARD = 18;
    public final static int ACTION_START_DIALOG = 13;
    public final static int TYPE_ACTION_END = 19;
    public final static int ACTION_SCENE_DIALOG = 15;
    public static final String LEARN_SUBJECT = "SUBJECT";
    public static final String LEARN_ADVISE = "ADVISE";
    public static final int TYPE_EXAM_REPORT = 4;
    public final static int MODIFY_PHONE_DIALOG = 9;
    public final static int PIC_BIG_DIALOG = 4;
    public static final float THUMB_W_WMAX_09 = 0.9f;
    public static final float THUMB_W_WMAX_05 = 0.5f;
    public static final float THUMB_W_WMAX_04 = 0.4f;
    public static final float THUMB_W_WMAX_025 = 0.25f;
    public static final float THUMB_HW_2 = 2.0f;
    public static final float THUMB_HW_3 = 3.0f;
    /**
     * The report thumbnail equals the full report size times THUMB_W_WMAX_025 (1280 * 0.25 = 320,
     * 800 * 0.25 = 200), so both keep the same 16:10 shape.
     */
    public static final float REPORT_W = 1280f;
    public static final float REPORT_H = 800f;
    public static final float REPORT_THUMB_W = 320f;
    public static final float REPORT_THUMB_H = 200f;
    public final static int PIC_DETAIL_DIALOG = 2;
    public final static int SHOWLIST_POSTER_W = 495;
    public final static int SHOWLIST_POSTER_H = 150;
    public final static int SHOWLIST_AWARD_W = 480;
    public final static int SHOWLIST_AWARD_H = 300;
    /**
     * Both are negative, so they stay apart from every dialog code defined here, all of which are
     * 0 or above.
     */
    public final static int DIALOG_CAN_DISMISS = -1;
    public final static int NOFORBID_REPORT_DIALOG = 8;
    public final static int DIALOG_CANNOT_DISMISS = -2;
    /**
     * The zero factor makes this 0 seconds; each day in the first factor adds DAY_SECONDS, for
     * example 2 * 24 * 3600 = 172800.
     */
    public static final long DAY_AHEAD = 0 * 24 * 3600;//显示多久后的名单
    public static final long DAY_SECONDS = 24 * 3600;
    public final static String REPORT_LIST_TYPE = "reportListType";
    public final static int FORBID_REPORT_DIALOG = 7;
    public final static int MAIN_SHOW_DIALOG = 1;
    public final static int MAIN_SCENE_DIALOG = 5;
    public final static int MAIN_REPORT_DIALOG = 0;
    public final static int LOGIN_ING_DIALOG = 6;
    public final static int LOGINSCENE_WAY0 = 0;
    public final static int LOGINSCENE_WAY1 = 1;
    public final static int LOGINSCENE_WAY2 = 2;
    public final static int LOGINSCENE_WAY3 = 3;
    public final static int LOGINSCENE_WAY5 = 5;
    public final static int CHATTING_NOFRIEND_DIALOG = 38, CHATTING_NO_INROOM_DIALOG = 39;
    public final static int JOIN_ROOMLIST_DIALOG = 37;
    public final static int REGARD_BABYLIST_DIALOG = 36;
    public final static int ADD_FRIENDLIST_DIALOG = 19;
    /**
     * List ids form one run from REPORT_LIST_ID (333) to JOINROOM_LIST_ID (339), one value per
     * list.
     */
    public final static int SHOW_LIST_ID = 334;
    public final static int ADDREGARD_LIST_ID = 338;
    public final static int JOINROOM_LIST_ID = 339;
    public final static int RCHAT_LIST_ID = 335;
    public final static int ROSTER_LIST_ID = 336;
    public final static int ADDFRIENDS_LIST_ID = 337;
    public final static int REPORT_LIST_ID = 333;
    public final static int EDIT_THUMB_DIALOG = 16;
    public final static int LIST_LEFT_WIDTH = 80;
    public final static int LIST_ITEM_MARGINUP = 14;
    public final static int SOUND_DETAIL_DIALOG = 3;
    /**
     * HEAD_POSTFIX equals PNG_POSTFIX and IMG equals IMG_POSTFIX, so string comparison cannot tell
     * these pairs apart.
     */
    public final static String JPG_POSTFIX = ".jpg";
    public final static String IMG_POSTFIX = ".img";
    public final static String PNG_POSTFIX = ".png";
    public final static String HEAD_POSTFIX = ".png";
    public final static String AMR_POSTFIX = ".amr";
    public final static String MP3 = ".mp3";
    public final static String IMG = ".img";
    public final static String XMPP_CLIENT_NAME = "rbphone";
    public final static String XMPP_CLIENT_TYPE = "phone";
    /**
     * Built from the client name: "/" + "rbphone" gives "/rbphone".
     */
    public final static String XMPP_CLIENT_RES = "/" + XMPP_CLIENT_NAME;
    public final static String DEFAULTSERVER_NAME = "babyplan";

    public final static float THUMB_HW_175 = 1.75f;
    /**
     * A megabyte count, which is 10 * MB = 10485760 in bytes.
     */
    public final static int FREE_SD_SPACE_NEEDED_TO_CACHE = 10; // MB
    public final static String CACHE = "Cache";
    public final static int CACHE_SIZE = 30;
    public final static String LOGIN_FINISH = "login_finish";
    public final static String IMAGE_SCALE_SIGN = "S";
    public final static String ACCOUNT = "xmpp_account";
    public final static String PASSWORD = "xmpp_password";
    public final static String AP_NAME = "BabyPlan";//app名称
    public final static String LOGOUT_FORCED_TIME = "logoutForcedTime";
    /**
     * Length bounds are 6 to 12 for the account, 1 to 15 for the nickname (the same 15 as
     * NICK_NAME_MAX) and 6 to 16 for the password.
     */
    public final static int ACCOUNT_MAX_LENGTH = 12;
    public final static int ACCOUNT_MIN_LENGTH = 6;
    public final static int NICK_MAX_LENGTH = 15;
    public final static int NICK_MIN_LENGTH = 1;
    public final static int PSW_MAX_LENGTH = 16;
    public final static int PSW_MIN_LENGTH = 6;

    public static final String PSW_KEY_POSTFIX = "password_";
    /**
     * One regex split over four concatenated literals; each piece must keep its leading or
     * trailing | so that the alternatives stay separate once joined.
     */
    public static final String REGEX_NICK = "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u2Bff]" +
            "||\\u24c2|\\u00A9|\\u00Ae|\\u0023|\\u203C|\\u2049|\\u20E3|\\u2122|\\u2139|[\\u2194-\\u2199]|[\\u21a9-\\u21aa]" +
            "|[\\u231a-\\u231b]|[\\u23e9-\\u23ec]|\\u23f0|\\u23f3|[\\u25aa-\\u25ab]|[\\u25fb-\\u25fe]|\\u3030|\\u303d" +
            "|\\u3297|\\u3299|";

    public static final int SHOW_INPUTMETHOD_GAP = 500;
    public static final int CLICK_TIME_GAP = 400;
    public final static int SERVER_TIME = 3000;

    public final static int REPORT_NOT_FORBID = 0;
    public final static int PULLDOWN = 1;
    public final static int PULLUP = 2;
    public static final String REPORT_DETAIL = "<" + "详情" + ">";

    public static final String RANK_NAME = "rank";
    public static final String SERVER_ADDR = "serverAddr";
    public static final String SERVER_NAME = "serverName";

    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_CMWAP = 2;
    public static final int NETTYPE_CMNET = 3;
    public static final String IMAGES_THUMB_URL = "imagesThumbUrl";
    public static final String IMAGES_URL = "imagesUrl";
    public static final String IMAGES_POSITION = "imagesPosition";
    public static final String IMAGES_MODE = "imagesMode";
    public static String KEY_LOGIN_SUCCESS = "login_success";
    public final static int HORN_NOPLAY = 0;
    public final static int HORN_PLAYING = 1;
    public final static int HORN_STOP = 2;


    /**
     * 文件文件异常状态
     **/
    public final static int FILE_DOWN_NOT = 1000;//未开始下载
    /**
     * Starting from FILE_DOWN_NOT (1000), this block and the two below hold eight states each in
     * the same order: file 1000-1007, voice 1008-1015, picture 1016-1023. Matching states
     * therefore differ by 8, for example FILE_DOWN_FAIL 1003, SOUND_DOWN_FAIL 1011 and
     * PIC_DOWN_FAIL 1019.
     */
    public final static int FILE_DOWN_ING = 1001;//正在下载
    public final static int FILE_DOWN_SUC = 1002;//下载成功
    public final static int FILE_DOWN_FAIL = 1003;//下载失败
    public final static int FILE_SAVE_SUC = 1004;//保存成功
    public final static int FILE_SAVE_RE = 1005;//保存失败重试
    public final static int FILE_SAVE_FAIL = 1006;//重试保存失败
    public final static int FILE_NO_CACHE = 1007;//无内存

    /**
     * 语音文件异常状态
     **/
    public final static int SOUND_DOWN_NOT = 1008;//语音未开始下载
    public final static int SOUND_DOWN_ING = 1009;//语音正在下载
    public final static int SOUND_DOWN_SUC = 1010;//语音下载成功
    public final static int SOUND_DOWN_FAIL = 1011;//语音下载失败
    public final static int SOUND_SAVE_SUC = 1012;//语音保存成功
    public final static int SOUND_SAVE_RE = 1013;//语音保存失败重试
    public final static int SOUND_SAVE_FAIL = 1014;//语音重试保存失败
    public final static int SOUND_NO_CACHE = 1015;//语音无内存

    /**
     * 图片异常状态
     **/
    public final static int PIC_DOWN_NOT = 1016;//图片未开始下载
    public final static int PIC_DOWN_ING = 1017;//图片正在下载
    public final static int PIC_DOWN_SUC = 1018;//图片下载成功
    public final static int PIC_DOWN_FAIL = 1019;//图片下载失败
    public final static int PIC_SAVE_SUC = 1020;//图片保存成功
    public final static int PIC_SAVE_RE = 1021;//图片保存失败重试
    public final static int PIC_SAVE_FAIL = 1022;//图片重试保存失败
    public final static int PIC_NO_CACHE = 1023;//无内存

    /**
     * Several dialog codes are declared on one line; WARN_DELETE_RECENTCHAT_DIALOG (31) sits
     * outside the 20-23 run it is listed with.
     */
    public final static int WARN_DELETE_DIALOG = 20, WARN_DELETE_RECENTCHAT_DIALOG = 31, WARN_DELETE_PIC_DIALOG = 21, WARN_DELETE_SOUND_DIALOG = 22, WARN_EXIT_APP_DIALOG = 23;
    public final static int WARN_CLEAN_CACHE = 28;
    public final static int WARN_NOACTION_DIALOG = 27;
    public final static int WARN_CLEANING_CACEH = 29;
    public final static int WARN_CLEANCACEH_SUC = 30;
    public final static int WARN_CLEAN_CHATRECORD = 32;
    public final static int WARN_CLEANING_CHATRECORD = 33;
    public final static int WARN_CLEANCHATRECORD_SUC = 34;
    public final static int WARN_CLEAN_ROOMRECORD = 35;
    public final static int SOUND_MSG_GAP = 140;

    public final static String DELETE_REPORT = "cn.dralatro.Q.babyplan.ACTION_DELETE_REPORT";

    public final static String UPLOAD = "Upload";
    public final static String DOWNlOAD = "DownFile";
    public final static String COMMON = "Common";
    public final static String DEFAULT = "default";
    public final static String IMAGE_CACHE = "imgCache";
    public final static String CHAT_IMAGE_CACHE = "ImageCache";
    public final static String HEAD = ".Head";
    public final static String MSG = ".MSG";
    public static final String MYNAME = "lqn-";
    public static final String SERVER_SLASH = "/";
    public static final String SERVER_AT = "@";
    public static final String SERVER_RES = "account_resource";
    public static final String FILE_TEMP = "temp";
    public static final int DOWN_ITEMS = 10;// ListView一页显示TEACHER消息数
    public static final String FILE_SUFFIX = ".ik";// 下载视频临时名字后缀
    /**
     * 1024 * 1024 bytes.
     */
    public static final int MB = 1048576;
    /**
     * A literal dollar sign. In a regex, as with String.split, $ is an end-of-input anchor, so it
     * must be escaped as \\$ there.
     */
    public static final String SPLIT = "$";

    public static final String ROOMCHAT_SIGN = "@conference.";


    /**
     * 5 * 60 * 1000 = 300000, which is five minutes when read as milliseconds.
     */
    public static final int GET_NEW_MESSAGE_COUNT_GAP = 5 * 60 * 1000;

    public static final String SENDIMAGE_PREFIX = "SIP";
    public static final String SENDRECORD_PREFIX = "SRP";
    //公司logo
    public static final String COMPANY_LOGO = "company.img";
}
