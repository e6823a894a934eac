/*
 * Int identifiers for 28 layouts, from 2130903040 to 2130903067. The values rise by one in the
 * same order as the names, so each is unique.
 */
package sky.qixia.app.mi;

public final class R$layout {
    public static final int accsafe_bind_id = 2130903040;
    /**
     * auction_setprice sorts before auctionseach because the underscore has a lower character code
     * than s.
     */
    public static final int auction_setprice = 2130903041;
    public static final int auctionseach = 2130903042;
    public static final int auto_medicine = 2130903043;
    public static final int change_password = 2130903044;
    public static final int charge = 2130903045;
    public static final int chat = 2130903046;
    public static final int freeze = 2130903047;
    public static final int gm_question = 2130903048;
    public static final int inputstring = 2130903049;
    public static final int login = 2130903050;
    public static final int main = 2130903051;
    /**
     * These five names also exist in R$id with other values. Both kinds are plain int, so a layout
     * id passed where a view id is expected still compiles.
     */
    public static final int midpform = 2130903052;
    public static final int midpgauge = 2130903053;
    public static final int midplist = 2130903054;
    public static final int midplistitem = 2130903055;
    public static final int midpstringitem = 2130903056;
    public static final int net_select = 2130903057;
    public static final int ownshop_setprice = 2130903058;
    public static final int private_chat = 2130903059;
    public static final int register = 2130903060;
    public static final int safe_lock = 2130903061;
    public static final int safe_lock_input = 2130903062;
    public static final int safe_lock_set = 2130903063;
    public static final int set_afterfight = 2130903064;
    public static final int splash = 2130903065;
    public static final int union_battle = 2130903066;
    public static final int web_view = 2130903067;
}
