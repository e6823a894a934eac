/*
 * Int identifiers for 51 text entries, with distinct values that fill 2131034112 to 2131034162.
 * Lines are sorted by name with uppercase first, while the values follow another order, so
 * app_name and app_des hold the two lowest values yet come last. Each is a compile-time constant
 * inlined into code that reads it.
 */
package sky.qixia.app.mi;

public final class R$string {
    /**
     * TEXT_AUOTMED_HQ (2131034135) comes just before the TEXT_AUTOMED_ block by value. That block
     * runs from 2131034136 to 2131034139.
     */
    public static final int TEXT_AUOTMED_HQ = 2131034135;
    public static final int TEXT_AUTOMED_HP = 2131034136;
    public static final int TEXT_AUTOMED_HP_PERCENT = 2131034137;
    public static final int TEXT_AUTOMED_MP = 2131034138;
    public static final int TEXT_AUTOMED_MP_PERCENT = 2131034139;
    /**
     * TEXT_AUTO_HP and TEXT_AUTO_MP (2131034140, 2131034141) are separate from TEXT_AUTOMED_HP and
     * TEXT_AUTOMED_MP (2131034136, 2131034138), so the near-identical names give different ids.
     */
    public static final int TEXT_AUTO_HP = 2131034140;
    public static final int TEXT_AUTO_MP = 2131034141;
    public static final int TEXT_CHANG_CARD = 2131034132;//改卡
    public static final int TEXT_CHANNEL = 2131034157;
    public static final int TEXT_CHARGE_PASS = 2131034133;//充值密码
    public static final int TEXT_CMNET = 2131034143;//移动
    public static final int TEXT_CMWAP = 2131034144;
    public static final int TEXT_COMFIRMID = 2131034122;//确息证号
    public static final int TEXT_COMFIRMPASSWORD_LONG = 2131034126;//确认密码（长）
    public static final int TEXT_CONTENT = 2131034131;//内容
    public static final int TEXT_COUNT = 2131034153;
    public static final int TEXT_EMPTY = 2131034134;
    public static final int TEXT_HIGH_PRICE = 2131034155;
    public static final int TEXT_IDINPUT = 2131034121;
    public static final int TEXT_ID_TYPE = 2131034120;//证件类型
    /**
     * The four TEXT_INPUT_ entries hold the top values, 2131034159 to 2131034162, in the value
     * order SENIOR_PASS, SET_SAFE_LOCK, CONFIRM_LOCK, SAFE_LOCK.
     */
    public static final int TEXT_INPUT_CONFIRM_LOCK = 2131034161;//请输入确认锁定
    public static final int TEXT_INPUT_SAFE_LOCK = 2131034162;//请输入安全锁定
    public static final int TEXT_INPUT_SENIOR_PASS = 2131034159;//请输入高级密码
    public static final int TEXT_INPUT_SET_SAFE_LOCK = 2131034160;//请输入设置安全锁定
    public static final int TEXT_ITEMMAXLEVEL = 2131034151;
    public static final int TEXT_ITEMNAME = 2131034147;
    public static final int TEXT_ITEMQUALITY = 2131034150;
    public static final int TEXT_ITEMTYPE = 2131034148;
    public static final int TEXT_LOGINNAME = 2131034114;//登录账号
    /**
     * Each _LONG entry is its own id: TEXT_LOGINNAME is 2131034114 but TEXT_LOGINNAME_LONG is
     * 2131034124, and TEXT_PASSWORD is split the same way.
     */
    public static final int TEXT_LOGINNAME_LONG = 2131034124;//登录账号（长）
    public static final int TEXT_MINLEVEL = 2131034152;
    public static final int TEXT_NETTYPE = 2131034142;
    public static final int TEXT_OK = 2131034116;//确认
    public static final int TEXT_PASSWORD = 2131034115;//登录密码
    public static final int TEXT_PASSWORD_LONG = 2131034125;//登录密码（长）
    public static final int TEXT_PRICE = 2131034154;
    public static final int TEXT_QUESTIONTYPE = 2131034130;//问题类型
    public static final int TEXT_RECEIVER = 2131034158;
    public static final int TEXT_REFER_ID = 2131034128;
    public static final int TEXT_REFRE_NAME = 2131034129;
    public static final int TEXT_REGISTER_HINT = 2131034123;//请注册
    public static final int TEXT_REGISTER_HINT2 = 2131034127;
    public static final int TEXT_RETURN = 2131034117;//返回
    public static final int TEXT_SENIOR_PASSWORD = 2131034118;//高级密码
    public static final int TEXT_TIME = 2131034156;
    public static final int TEXT_TRUENAME = 2131034119;//真实姓名
    public static final int TEXT_UNINET = 2131034145;
    public static final int TEXT_UNION_BATTLE = 2131034146;
    public static final int TEXT_WEAPON_POS = 2131034149;
    public static final int app_des = 2131034113;
    public static final int app_name = 2131034112;
}
