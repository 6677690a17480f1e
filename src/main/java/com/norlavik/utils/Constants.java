package com.norlavik.utils;

/**
 * Names shared with the server: its address and endpoints, the keys of the requests and answers,
 * and the keys under which answers are stored in preferences.
 */
public class Constants {

    /**
     * The server's address, without a trailing slash; every endpoint below starts with one. The
     * system property norlavik.url points the app at another server, such as the stand-in.
     */
    public static String Url = System.getProperty("norlavik.url", "http://localhost:8080");

    /**
     * GCM project number the app registers with for push messages, given by the system property
     * norlavik.sender_id.
     */
    public static final String SENDER_ID = System.getProperty("norlavik.sender_id", "");

    // Endpoints
    public static final String registration = "/registration";
    public static final String verifyotp = "/verifyotp";
    public static final String login = "/login";
    public static final String forgetPwd = "/forgetPwd";
    public static final String newpassword = "/newpassword";
    public static final String getuserdata = "/getuserdata";
    public static final String gettask = "/gettask";
    public static final String getEarningReport = "/getEarningReport";
    public static final String activenotification = "/activenotification";
    public static final String activePersoanlMsg = "/activePersoanlMsg";
    public static final String getVideo = "/getVideo";
    public static final String getChatRoom = "/getChatRoom";
    public static final String chateplay = "/chateplay";
    public static final String getDownline = "/getDownline";
    public static final String debit = "/debit";
    public static final String getAllrechargeHistory = "/getAllrechargeHistory";
    public static final String createWallet = "/createWallet";
    public static final String getAllWallet = "/getAllWallet";

    // Every answer: flag "true" or "false", code ("5" = the user is blocked), message, data
    public static final String flag = "flag";
    public static final String code = "code";
    public static final String message = "message";
    public static final String data = "data";

    // Account and device
    public static final String token = "token";
    public static final String id = "id";
    public static final String user_id = "user_id";
    public static final String username = "username";
    public static final String mobileno = "mobileno";
    public static final String password = "password";
    public static final String confirmpass = "confirmpass";
    public static final String otp = "otp";
    public static final String refrell_code = "refrell_code";
    public static final String referral_code = "referral_code";
    public static final String balance = "balance";
    public static final String mob_imei = "mob_imei";
    public static final String mob_imei2 = "mob_imei2";
    public static final String gcm_id = "gcm_id";
    public static final String mac_address = "mac_address";
    public static final String serial = "serial";
    public static final String hardware = "hardware";
    public static final String device_name = "device_name";
    public static final String device_id = "device_id";
    public static final String advertising_id = "advertising_id";
    public static final String typeOfNotification = "typeOfNotification";

    // Ad settings
    public static final String ad_type = "ad_type";
    public static final String key1 = "key1";
    public static final String key2 = "key2";
    public static final String key3 = "key3";
    public static final String key4 = "key4";
    public static final String current_click = "current_click";
    public static final String max_click = "max_click";
    public static final String min_ad_second = "min_ad_second";
    public static final String max_ad_second = "max_ad_second";

    // Tasks
    public static final String click = "click";
    public static final String impression = "impression";
    public static final String download = "download";
    public static final String total = "total";
    public static final String right = "right";
    public static final String fake = "fake";
    public static final String remaining = "remaining";

    // Earning report
    public static final String earning = "earning";
    public static final String down_earning = "down_earning";
    public static final String balance_variation = "balance_variation";
    public static final String recharge = "recharge";
    public static final String paytm = "paytm";
    public static final String final_balance = "final_balance";

    // Lists: notifications, personal messages, videos, chat, downline
    public static final String title = "title";
    public static final String status = "status";
    public static final String date = "date";
    public static final String day = "day";
    public static final String month = "month";
    public static final String name = "name";
    public static final String image = "image";
    public static final String url = "url";
    public static final String msg = "msg";
    public static final String user_type = "user_type";
    public static final String datetime = "datetime";
    public static final String total_joining = "total_joining";
}
