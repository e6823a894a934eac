package sky.qixia.app.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutTest {
    private static final Class<?> E = EditText.class, T = TextView.class, S = Spinner.class, I = ImageButton.class,
            B = Button.class;

    // each layout TextInput inflates, then the ids it looks up there and the types it casts them to
    private static final Object[][] LAYOUTS = {
            {"inputstring", "InputName_Lable", T, "info", T, "inputName", E, "OK_Button", B, "Return_Button", B},
            {"chat", "chat_channel", S, "input_content", E, "face_Button", I, "item_Button", I, "task_Button", I, "OK_Button", B, "Return_Button", B},
            {"private_chat", "inputName", E, "input_content", E, "face_Button", I, "item_Button", I, "task_Button", I, "OK_Button", B, "Return_Button", B},
            {"login", "inputName", E, "InputPassword", E, "OK_Button", B, "Return_Button", B},
            {"register", "inputName", E, "InputPassword", E, "NewPassword", E, "OK_Button", B, "Return_Button", B},
            {"charge", "info1", T, "info2", T, "input_card", E, "input_cardpass", E, "OK_Button", B, "Return_Button", B},
            {"gm_question", "help_caption", T, "inputName", E, "QA_TypeSpin", S, "OK_Button", B, "Return_Button", B},
            {"change_password", "inputName", E, "InputPassword", E, "NewPassword", E, "ConfirmPassword", E, "Password_Lable", T,
                    "NewPassword_Lable", T, "ConfirmPassword_Lable", T, "OK_Button", B, "Return_Button", B},
            {"auto_medicine", "automed_quality", S, "automed_hp", S, "automed_mp", S, "automed_hp_per", SeekBar.class,
                    "automed_mp_per", SeekBar.class, "hppercent_lable", T, "mppercent_lable", T, "OK_Button", B, "Return_Button", B},
            {"net_select", "nettype_group", RadioGroup.class, "info", T, "OK_Button", B, "Return_Button", B},
            {"auctionseach", "inputName", E, "item_type", S, "item_quality", S, "item_high_level", E, "item_low_level", E, "OK_Button", B, "Return_Button", B},
            {"auction_setprice", "info1", T, "info2", T, "info3", T, "input_count", E, "input_price", E, "input_high_price", E,
                    "input_time", E, "OK_Button", B, "Return_Button", B},
            {"set_afterfight", "info1", T, "info2", T, "cure_hp_spinner", S, "cure_mp_spinner", S, "OK_Button", B, "Return_Button", B},
            {"union_battle", "info", T, "inputName", E, "OK_Button", B, "Return_Button", B},
            {"accsafe_bind_id", "inputName", E, "InputPassword", E, "RealName", E, "AccID", E, "Confirm_AccID", E, "acc_type", S, "OK_Button", B, "Return_Button", B},
            {"freeze", "inputName", E, "InputPassword", E, "AccID", E, "OK_Button", B, "Return_Button", B},
            {"safe_lock", "InputName_Lable", T, "OK_Button", B, "Return_Button", B},
            {"safe_lock_set", "InputName_Lable", T, "inputPassword", E, "inputNewPassword", E, "inputConfirmPassword", E, "OK_Button", B, "Return_Button", B},
            {"safe_lock_input", "InputName_Lable", T, "inputPassword", E, "OK_Button", B, "Return_Button", B},
            {"ownshop_setprice", "info1", T, "info2", T, "TextView02", T, "input_money_type", S, "input_count", E, "input_price", E, "OK_Button", B, "Return_Button", B},
            {"web_view", "webView", WebView.class, "Return_Button", B},
    };

    // as J2ABMIDletActivity.getResourceId: "id.webView" is field webView of R$id
    private static int resourceId(String name) throws Exception {
        String[] a = name.split("\\.");
        return Class.forName(R.class.getName() + "$" + a[0]).getField(a[1]).getInt(null);
    }

    private static View inflate(String layout) throws Exception {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(resourceId("layout." + layout), null, false);
    }

    @Test
    public void everyLayoutHoldsTheViewsTextInputLooksUp() throws Exception {
        for (Object[] row : LAYOUTS) {
            View root = inflate((String) row[0]);
            for (int i = 1; i < row.length; i += 2) {
                View v = root.findViewById(resourceId("id." + row[i]));
                assertTrue(row[0] + ": " + row[i], ((Class<?>) row[i + 1]).isInstance(v));
            }
        }
    }

    @Test
    public void positionsTextInputReadsBackMatchTheLayouts() throws Exception {
        // net_select: the flag is the checked child's index minus one, and "id.net" + flag is checked
        RadioGroup group = inflate("net_select").findViewById(resourceId("id.nettype_group"));
        for (int flag = 0; flag < 3; flag++) {
            assertEquals(flag + 1, group.indexOfChild(group.findViewById(resourceId("id.net" + flag))));
        }
        // chat selects entries up to 4, own shop selects entry 1 for moneyType 100
        assertEquals(5, ((Spinner) inflate("chat").findViewById(resourceId("id.chat_channel"))).getCount());
        assertEquals(2, ((Spinner) inflate("ownshop_setprice").findViewById(resourceId("id.input_money_type"))).getCount());
    }
}
