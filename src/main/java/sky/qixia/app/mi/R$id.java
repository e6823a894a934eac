/*
 * Int identifiers for view elements: 73 distinct values that fill 2131165184 to 2131165256 without
 * a gap. Lines are sorted by name in character-code order, with uppercase first, so neighbouring
 * lines are not neighbouring values. Each is a compile-time constant that is copied into any code
 * that reads it, so a value changed here needs those users recompiled.
 */
package sky.qixia.app.mi;

public final class R$id {
    public static final int AccID = 2131165193;
    public static final int ConfirmPassword = 2131165222;//确认新密码
    public static final int ConfirmPassword_Lable = 2131165221;//确认新密码
    public static final int Confirm_AccID = 2131165195;
    public static final int InputName_Lable = 2131165184;
    /**
     * InputPassword (2131165187) and inputPassword (2131165251) differ only in the case of one
     * letter. Using the wrong case still compiles and silently yields the other id.
     */
    public static final int InputPassword = 2131165187;
    /**
     * NewPassword and inputNewPassword, like ConfirmPassword and inputConfirmPassword, are
     * separate ids, 2131165220 against 2131165252 and 2131165222 against 2131165253.
     */
    public static final int NewPassword = 2131165220;//新密码
    public static final int NewPassword_Lable = 2131165219;//新密码
    public static final int OK_Button = 2131165196;//确认
    public static final int Password_Lable = 2131165186;
    public static final int QA_TypeSpin = 2131165231;
    public static final int RealName = 2131165189;
    public static final int RealName_Lable = 2131165188;
    public static final int Return_Button = 2131165197;//返回
    /**
     * TextView01 (2131165190) and textView1 (2131165234) are different ids despite their similar
     * names.
     */
    public static final int TextView01 = 2131165190;
    public static final int TextView02 = 2131165192;
    public static final int TextView03 = 2131165194;
    public static final int TextView04 = 2131165208;
    public static final int TextView05 = 2131165210;
    public static final int acc_type = 2131165191;
    /**
     * By value, automed_quality comes first at 2131165212, then the hp group at 2131165213 to
     * 2131165215, then the mp group at 2131165216 to 2131165218.
     */
    public static final int automed_hp = 2131165213;
    public static final int automed_hp_per = 2131165215;
    public static final int automed_mp = 2131165216;
    public static final int automed_mp_per = 2131165218;
    public static final int automed_quality = 2131165212;
    public static final int chat_channel = 2131165230;
    public static final int cure_hp_spinner = 2131165254;
    public static final int cure_mp_spinner = 2131165255;
    public static final int face_Button = 2131165227;//表情
    public static final int help_caption = 2131165232;
    public static final int hppercent_lable = 2131165214;
    public static final int imageView1 = 2131165256;
    public static final int info = 2131165233;
    public static final int info1 = 2131165198;
    public static final int info2 = 2131165200;
    public static final int info3 = 2131165203;
    public static final int inputConfirmPassword = 2131165253;//确认新密码
    public static final int inputName = 2131165185;
    public static final int inputNewPassword = 2131165252;//新密码
    public static final int inputPassword = 2131165251;//密码
    public static final int input_card = 2131165223;//卡号
    public static final int input_cardpass = 2131165224;
    public static final int input_content = 2131165225;//内容
    public static final int input_count = 2131165199;
    public static final int input_high_price = 2131165202;
    public static final int input_money_type = 2131165250;
    public static final int input_price = 2131165201;
    public static final int input_time = 2131165204;//时间
    public static final int item_Button = 2131165229;
    public static final int item_high_level = 2131165209;
    public static final int item_low_level = 2131165211;
    public static final int item_quality = 2131165207;
    public static final int item_type = 2131165206;
    public static final int linearLayout1 = 2131165226;
    /**
     * The midp entries take the block 2131165235 to 2131165245. midpform, midpgauge, midplist,
     * midplistitem and midpstringitem reuse names from R$layout with other values, so only the
     * class qualifier decides which id is used.
     */
    public static final int midpform = 2131165235;
    public static final int midpgauge = 2131165236;
    public static final int midpgauge_label = 2131165237;
    public static final int midpgauge_progressbar = 2131165238;
    public static final int midplist = 2131165239;
    public static final int midplistitem = 2131165240;
    public static final int midplistitem_image = 2131165241;
    public static final int midplistitem_text = 2131165242;
    public static final int midpstringitem = 2131165243;
    public static final int midpstringitem_label = 2131165244;
    public static final int midpstringitem_value = 2131165245;
    public static final int mppercent_lable = 2131165217;
    /**
     * net0, net1 and net2 follow nettype_group directly, at 2131165247 to 2131165249.
     */
    public static final int net0 = 2131165247;
    public static final int net1 = 2131165248;
    public static final int net2 = 2131165249;
    public static final int nettype_group = 2131165246;
    public static final int task_Button = 2131165228;
    public static final int textView1 = 2131165234;
    public static final int textView2 = 2131165205;
}
