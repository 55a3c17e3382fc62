/*
 * Holds fixed keys for statistics events. String names cover payment steps, account actions,
 * phone, game and SMS selections and screen entries, while numeric ids count registration and
 * login attempts and successes. The class has no behaviour and no instances.
 */
package com.baidu.android.account.util;

public final class StatServiceEvent {

    /**
     * String event names for payment steps and account actions such as card lookup, head image
     * clicks and logout.
     */
    public static final String SELECT_PAY_TYPE_ENVENT = "selectPayType";
    public static final String GET_MESAGE_VODE_ENVENT = "getMesageVode";
    public static final String SELECT_CONDIRM_PAY_ENVENT = "confirmPay";
    public static final String SETTING_PWD_EVENT = "SetPwd";
    public static final String ADD_NEW_CARD_EVENT = "addNewCard";
    public static final String PAY_RESULT_EVENT = "payResult";
    public static final String BANK_CARD_QUERY_EVENT = "bankCardQuery";
    public static final String HEAD_IMAGE_CLICK_EVENT = "headImageClick";
    public static final String LOGOUT_CLICK_EVENT = "logoutClick";

    /**
     * Operator selection keys for phone, game and SMS, kept as a Sel key and a Seled key for each
     * product.
     */
    public static final String PHONE_SELECT_OPERATOR = "phoneselected_operator";

    public static final String PHONE_SELECTED_OPERATOR = "phoneSeledOperator";
    public static final String GAME_SELECT_OPERATOR = "gameSelOperator";
    public static final String GAME_SELECTED_OPERATOR = "gameSeledOperator";
    public static final String SMS_SELECT_OPERATOR = "smsSelOperator";
    public static final String SMS_SELECTED_OPERATOR = "smsSeledOperator";

    /**
     * Value selection keys use the same Sel and Seled pairing for phone, game and SMS.
     */
    public static final String PHONE_SELECT_VALUE = "phoneSelValue";
    public static final String PHONE_SELECTED_VALUE = "phoneSeledValue";
    public static final String GAME_SELECT_VALUE = "gameSelValue";
    public static final String GAME_SELECTED_VALUE = "gameSeledValue";
    public static final String SMS_SELECT_VALUE = "smsSelValue";
    public static final String SMS_SELECTED_VALUE = "smsSeledValue";

    public static final String LOGIN_STATISTICS = "login_statistics";

    public static final String APP_START = "app_start";
    /**
     * Numeric ids come in attempt/success pairs from 2606 to 2619. Each method's attempt id is
     * even and its success id is the next odd number, so QQ login uses 2610 for attempts and 2611
     * for successes.
     */
    public static final int USER_ONEKEY_REG_EVENT = 2606; // 一键注册次数
    public static final int USER_ONEKEY_REG_SUUESS = 2607; // 一键注册成功次数
    public static final int USER_NORMAL_REG__EVENT = 2608; // 普通注册次数
    public static final int USER_NORMAL_REG_SUUESS = 2609; // 普通注册成功次数
    public static final int USER_QQ_LOGIN__EVENT = 2610; // QQ帐号登录次数
    public static final int USER_QQ_LOGIN__SUUESS = 2611; // QQ帐号登录成功次数
    public static final int USER_SINA_LOGIN__EVENT = 2612; // 微博帐号登录次数
    public static final int USER_SINA_LOGIN__SUUESS = 2613; // 微博帐号登录成功次数
    public static final int USER_DUOKU_LOGIN__EVENT = 2614; // 多酷帐号登录次数
    public static final int USER_DUOKU_LOGIN__SUUESS = 2615; // 多酷帐号登录成功次数
    public static final int USER_SMS_LOGIN__EVENT = 2616; // 短信登录次数
    public static final int USER_SMS_LOGIN__SUUESS = 2617; // 短信登录成功次数
    public static final int USER_NOR_LOGIN__EVENT = 2618; // 普通登录次数
    public static final int USER_NOR_LOGIN__SUUESS = 2619; // 普通登录成功次数

    /**
     * Entry events for the balance, the two fast bind variants, fast bond and SMS pay, plus the
     * state of a sent SMS.
     */
    public static final String EVENT_ENTER_BLANCE = "event_enter_blance";
    public static final String EVENT_ENTER_FASTEBIND = "event_enter_fast_ebind";
    public static final String EVENT_ENTER_FASTDBIND = "event_enter_fast_dbind";
    public static final String EVENT_ENTER_FASTBOND = "event_enter_fast_bond";
    public static final String EVENT_ENTER_SMSPAY = "event_enter_sms_pay";
    public static final String EVENT_SMSMESSAGE_STATE = "event_send_sms_state";

    // pay: SMS code read from the inbox, SMS code checked, one-key pay, pay timers
    public static final String RECOGNIZE_SMS = "recognizeSms";
    public static final String VERIFY_SMS_SUCCESS = "verifySmsSuccess";
    public static final String VERFY_SMS_FAIL = "verifySmsFail";
    public static final String ONE_KEY_CLICK_PAY = "oneKeyClickPay";
    public static final String TIME_ALL_PAY = "timeAllPay";
    public static final String TIME_PAY = "timePay";

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private StatServiceEvent() {
    }
}
