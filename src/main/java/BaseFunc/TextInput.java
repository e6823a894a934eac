/*
 * Builds and handles the game's text-entry dialogs on Android, one numbered mode per dialog:
 * names, mail, chat, login and registration, password and account-lock changes, recharge cards,
 * auction and shop prices, and client settings. The constructor picks the mode, inflates the
 * layout looked up by name through GameSystem.resourceIds (mode 18 builds its views in code),
 * fills fields from GameSystem, Basic and the static mail fields, and routes the OK, Return and
 * chat buttons back to this object. onClick then checks the entries for the current inputMode and,
 * for most modes, packs them into a byte packet sent through GameSystem.connection and calls
 * finishInput. A failed check shows a toast and returns at once, so the dialog stays up. A
 * completed click clears GameSystem.inputActive, re-shows the saved Displayable and refreshes
 * MainCanvas.
 */
package BaseFunc;

import IxviLix.MainCanvas;
import IxviLix.SwordMIDlet;

import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import javax.microedition.lcdui.Displayable;

/**
 * One instance serves as click listener for every button it wires, as the radio-group listener for
 * the network page and as the seek-bar listener for the auto-medicine page, so each callback first
 * tells the source view apart by its resource id.
 */
public class TextInput implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Game state this dialog reads and writes: chat channel and target, chat draft and selected
     * item, card choice, auction paging, and finishInput / sendAction / sendChat.
     */
    GameSystem game;
    /**
     * Screen to return to; onClick clears the display and sets it back to this object when the
     * dialog closes, unless the lock flow moved on to a second page.
     */
    Displayable displayable;
    /**
     * Root view of the current dialog, searched by findView. It stays null for mode numbers the
     * constructor does not handle, and then every lookup returns null and no buttons are wired.
     * Modes 30 and 33 replace it in onClick.
     */
    View contentView;
    public byte inputMode;// 输入模式:1名字、2邮件
    /**
     * Static, so the value set before a mode-2 dialog is built decides which field it edits: 0
     * recipient, 1 title, 2 body. Any other value leaves the header and the text box as the layout
     * has them.
     */
    static byte mailField;
    static String mailRecipient = "";// 邮件信息
    static String mailTitle = "";
    static String mailBody = "";
    /**
     * Filled only by mode 18 and read back by its OK branch; slot i-1 holds the box for
     * Union.labels[i].
     */
    EditText[] allocationInputs = null;

    /**
     * The mode fixes both which layout is built here and which branch of onClick handles OK. data
     * carries mode-specific bytes (a chat partner name, a prefilled account name, a server prompt)
     * and may be null for the modes that check it.
     */
    public TextInput(GameSystem system, String prompt, int mode, byte[] data, Displayable parent) {
        this.game = system;
        this.displayable = parent;
        this.inputMode = (byte) mode;
        // Every branch but 18 sets contentView before any findView or setLabelText call; those
        // helpers find nothing while contentView is null.
        switch (mode) {
            case 1: // character name
                // Name entry: the length filter limits the typed name to 6 characters, the limit
                // the label also states.
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.inputstring"), null, false);
                setLabelText("id.InputName_Lable", "输入名字(不超过6个字)");
                setLabelText("id.info", "");
                EditText input = (EditText) findView("id.inputName");
                if (input != null) {
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                }
                break;
            case 2: // mail field
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.inputstring"), null, false);
                // Mode 2 shares the name-entry layout. The text box is configured only when the
                // header view exists, so without a header no length limit or prefill is applied.
                TextView header = (TextView) findView("id.InputName_Lable");
                if (header != null) {
                    EditText mailInput = (EditText) findView("id.inputName");
                    // Each mail field has its own limit, 6 for recipient, 20 for title and 80 for
                    // body, and is prefilled from the matching static string so that text survives
                    // between dialogs.
                    if (mailField == 0) {
                        header.setText("收件人");// 接收消息
                        if (mailInput != null) {
                            mailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                            mailInput.setText(mailRecipient);
                        }
                    } else if (mailField == 1) {
                        header.setText("标题");
                        if (mailInput != null) {
                            mailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                            mailInput.setText(mailTitle);
                        }
                    } else if (mailField == 2) {
                        header.setText("内容");// 消息内容
                        if (mailInput != null) {
                            mailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
                            mailInput.setText(mailBody);
                        }
                    }
                }
                break;
            case 3:
            case 5: // chat
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.chat"), null, false);
                Spinner chatChannel = (Spinner) findView("id.chat_channel");
                // chatType selects both the spinner row and the channel code. The pairs are 1 ->
                // row 1, code 1; 2 -> row 2, code 6; 3 -> row 3, code 7; 4 -> row 4, code 4; 5 ->
                // row 0, code 3. onClick maps rows back to the same codes, e.g. row 2 sends on
                // channel 6.
                if (this.game.chatType == 2) {
                    chatChannel.setSelection(2);
                    this.game.chatChannel = 6;
                } else if (this.game.chatType == 1) {
                    chatChannel.setSelection(1);
                    this.game.chatChannel = 1;
                } else if (this.game.chatType == 3) {
                    chatChannel.setSelection(3);
                    this.game.chatChannel = 7;
                } else if (this.game.chatType == 4) {
                    chatChannel.setSelection(4);
                    this.game.chatChannel = 4;
                } else if (this.game.chatType == 5) {
                    chatChannel.setSelection(0);
                    this.game.chatChannel = 3;
                } else {
                    // Any other chatType shows row 1 but leaves game.chatChannel unchanged; the
                    // spinner row still decides the channel at send time.
                    chatChannel.setSelection(1);
                }

                if (game.selectedItem != null) {
                    // An item already selected is inserted as an item link in the "/i" name "i/"
                    // form, after the text written before it was picked.
                    setLabelText("id.input_content", game.chatDraft + "/i" + game.selectedItem.itemName + "i/");
                } else if (game.chatDraft.length() > 0) {
                    // the text written before a task was picked, with its link
                    setLabelText("id.input_content", game.chatDraft);
                }

                // The face, item and task buttons exist only in the chat layouts; their clicks
                // reach the non-OK branches of onClick.
                ImageButton faceBtn = (ImageButton) findView("id.face_Button");
                if (faceBtn != null) {
                    faceBtn.setOnClickListener(this);
                }

                ImageButton itemBtn = (ImageButton) findView("id.item_Button");
                if (itemBtn != null) {
                    itemBtn.setOnClickListener(this);
                }

                ImageButton taskBtn = (ImageButton) findView("id.task_Button");
                if (taskBtn != null) {
                    taskBtn.setOnClickListener(this);
                }
                break;
            case 4: // private chat
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.private_chat"), null, false);
                // Private chat always uses channel code 5, and for mode 4 onClick sends on this
                // stored channel rather than on a spinner row.
                this.game.chatChannel = 5;
                // The whole data array is read as UTF-8 as the partner's name and put in the name
                // box; null data clears any earlier chat target.
                if (data != null) {
                    this.game.chatTarget = Basic.decodeUtf8(data, 0, data.length);
                } else {
                    this.game.chatTarget = null;
                }

                if (this.game.chatTarget != null) {
                    setLabelText("id.inputName", this.game.chatTarget);
                }

                if (game.selectedItem != null) {
                    setLabelText("id.input_content", game.chatDraft + "/i" + game.selectedItem.itemName + "i/");
                } else if (game.chatDraft.length() > 0) {
                    // the text written before a task was picked, with its link, as in mode 3
                    setLabelText("id.input_content", game.chatDraft);
                }

                faceBtn = (ImageButton) findView("id.face_Button");
                if (faceBtn != null) {
                    faceBtn.setOnClickListener(this);
                }

                itemBtn = (ImageButton) findView("id.item_Button");
                if (itemBtn != null) {
                    itemBtn.setOnClickListener(this);
                }

                taskBtn = (ImageButton) findView("id.task_Button");
                if (taskBtn != null) {
                    taskBtn.setOnClickListener(this);
                }
                break;
            case 8: // login
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.login"), null, false);
                // Login and the registration layout below both cap every account and password box
                // at 16 characters, the upper bound onClick checks for registration.
                EditText username = (EditText) findView("id.inputName");
                if (username != null) {
                    username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                }
                EditText password = (EditText) findView("id.InputPassword");
                if (password != null) {
                    password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                }
                // A supplied account name is decoded from data and prefilled; the password is
                // always typed fresh.
                if (data != null) {
                    setLabelText("id.inputName", Basic.decodeUtf8(data, 0, (-1)));
                }
                break;
            case 9: // register
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.register"), null, false);
                EditText newUsername = (EditText) findView("id.inputName");
                if (newUsername != null) {
                    newUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                }
                EditText newPassword = (EditText) findView("id.InputPassword");
                if (newPassword != null) {
                    newPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                }
                EditText confirmPassword = (EditText) findView("id.NewPassword");
                if (confirmPassword != null) {
                    confirmPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                }
                break;
            case 10: // recharge card
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater().inflate(GameSystem.resourceIds.getResId("layout.charge"), null, false);
                // game.cardOperator == 1 selects the first wording and support list and any other
                // value selects the second; the second label also shows
                // Const.rechargeDescriptions[game.rechargeIndex], so rechargeIndex must be a valid
                // index there.
                setLabelText("id.info1", "您选择的是 " + (game.cardOperator == 1 ? "移动" : "联通") + " 面额为 " + game.cardValue + " 的充值卡");
                setLabelText("id.info2", "您选择的是" + (game.cardOperator == 1 ? " 移动 " : " 联通 ") + Const.rechargeDescriptions[game.rechargeIndex] + "\n"
                        + (game.cardOperator == 1 ? "支持全国卡面额10元、20元、30元、50元、100元、300元、500元\n" + "支持江苏地方卡面额30元、50元、100元\n" + "支持浙江地方卡面额20元、30元、50元、100元\n" + "支持辽宁地方卡面额50元、100元\n" + "支持福建地方卡面额50元、100元\n" + "为了确保您的个人利益，请不要使用非上述地区及面额的地区卡，建议使用全国卡进行充值。" : "支持全国卡面额10元、20元、30元、50元、100元、300元、500元\n" + "为了您的个人利益请不要使用地区卡充值或非上述面值的全国卡充值。"));
                break;
            case 11: // free text
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.inputstring"), null, false);
                setLabelText("id.InputName_Lable", "输入内容(不超过60个字)");
                setLabelText("id.info", "");
                EditText suggestionInput = (EditText) findView("id.inputName");
                if (suggestionInput != null) {
                    // Free text reuses the name layout with a 60-character limit, matching its
                    // label.
                    suggestionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                }
                break;
            case 12: // question to the GM
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.gm_question"), null, false);
                setLabelText("id.help_caption", "客服信息：\n邮件：service@support.example\n手机：12345678900\n");
                setLabelText("id.help_caption", "客服信息：\n邮件：service@support.example\n手机：12345678900\n");
                break;
            case 15:
            case 24:
            case 25:
            case 26: // password changes
                // Labels only; the layout and prefill are shared by all four modes. Modes 15 and
                // 24 change the account password, 26 sets an advanced password from the account
                // password, and 25 sets a new account password from the advanced one.
                String oldPwdLabel = "";
                String newPwdLabel = "";
                String confirmPwdLabel = "";
                // The length ranges shown here (4 to 16 or 6 to 12) match the bounds onClick
                // checks for the same mode.
                if (mode == 24 || mode == 15) {
                    oldPwdLabel = "原密码(4~16位数字或字母)";
                    newPwdLabel = "新密码(4~16位数字或字母)";
                    confirmPwdLabel = "新密码确认(4~16位数字或字母)";
                } else if (mode == 26) {
                    oldPwdLabel = "账号密码(4~16位数字或字母)";
                    newPwdLabel = "高级密码(6~12位数字或字母)";
                    confirmPwdLabel = "确认高级密码(6~12位数字或字母)";
                } else if (mode == 25) {
                    oldPwdLabel = "高级密码(6~12位数字或字母)";
                    newPwdLabel = "新账号密码(4~16位数字或字母)";
                    confirmPwdLabel = "确认新账号密码(4~16位数字或字母)";
                }
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.change_password"), null, false);
                if (data != null) {
                    setLabelText("id.inputName", Basic.decodeUtf8(data, 0, (-1)));
                }
                setLabelText("id.Password_Lable", oldPwdLabel);
                setLabelText("id.NewPassword_Lable", newPwdLabel);
                setLabelText("id.ConfirmPassword_Lable", confirmPwdLabel);
                break;
            case 16: // auto medicine
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.auto_medicine"), null, false);
                // Stored quality 0 and 1 both show row 0; any higher value v shows row v-1.
                // onClick sends row+1, so a stored 3 shows row 2 and is sent back as 3, while a
                // stored 0 is sent back as 1.
                Spinner medQuality = (Spinner) findView("id.automed_quality");
                if (medQuality != null) {
                    if (Basic.medQuality == 0) {
                        medQuality.setSelection(0);
                    } else {
                        medQuality.setSelection(Basic.medQuality - 1);
                    }
                }
                Spinner hpItem = (Spinner) findView("id.automed_hp");
                if (hpItem != null) {
                    hpItem.setSelection(Basic.ioFlag);
                }
                Spinner mpItem = (Spinner) findView("id.automed_mp");
                if (mpItem != null) {
                    mpItem.setSelection(Basic.mpSpinnerIndex);
                }
                // Seek bars count from 0 but the stored percentages start at 10, so progress =
                // percent - 10; a stored 80 gives progress 70. The listener is attached here so
                // dragging updates the label text set just below.
                SeekBar hpPercent = (SeekBar) findView("id.automed_hp_per");
                if (hpPercent != null) {
                    hpPercent.setProgress(Basic.newFlag - 10);
                    hpPercent.setOnSeekBarChangeListener(this);
                }
                setLabelText("id.hppercent_lable", "剩余HP百分比 " + Basic.newFlag + "%");
                SeekBar mpPercent = (SeekBar) findView("id.automed_mp_per");
                if (mpPercent != null) {
                    mpPercent.setProgress(Basic.mpPercent - 10);
                    mpPercent.setOnSeekBarChangeListener(this);
                }
                setLabelText("id.mppercent_lable", "剩余MP百分比 " + Basic.mpPercent + "%");
                break;
            case 17: // network type
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.net_select"), null, false);
                RadioGroup netTypeGroup = (RadioGroup) findView("id.nettype_group");
                if (netTypeGroup != null) {
                    netTypeGroup.setOnCheckedChangeListener(this);
                    // The radio button to check is found by building its id name from
                    // Basic.networkFlags, e.g. flag 1 checks "id.net1".
                    int pendingCheckedId = GameSystem.resourceIds.getResId("id.net" + Basic.networkFlags);
                    netTypeGroup.check(pendingCheckedId);
                    // Calling the listener directly sets the info text for the preselected choice,
                    // whether or not check() reported a change.
                    onCheckedChanged(netTypeGroup, pendingCheckedId);
                }
                break;
            case 18: // guild wage allocation, built in code
                // Both arrays have one slot fewer than Union.labels because entry 0 of the labels
                // is never shown.
                allocationInputs = new EditText[Union.labels.length - 1];
                TextView[] allocationLabels = new TextView[Union.labels.length - 1];
                TextView indicatorText = new TextView(GameSystem.activityHolder.getActivity());
                indicatorText.setText("帮会共有工资" + GameSystem.hero.union.funds + "\n" + "请设置额度（上限9999）");
                indicatorText.setTextSize(1, 20);
                ScrollView scrollView = new ScrollView(GameSystem.activityHolder.getActivity());
                LinearLayout inputLayout = new LinearLayout(GameSystem.activityHolder.getActivity());
                inputLayout.setOrientation(1);
                inputLayout.addView(indicatorText);
                scrollView.addView(inputLayout);
                // The loop runs i from labels.length-1 down to 1, so rows are added in reverse
                // label order. With 4 labels the rows are labels[3], [2], [1], stored at slots 2,
                // 1, 0, each prefilled from allocations[i-1].
                for (int i = Union.labels.length; --i > 0; ) {
                    allocationLabels[i - 1] = new TextView(GameSystem.activityHolder.getActivity());
                    allocationLabels[i - 1].setText(Union.labels[i]);
                    allocationLabels[i - 1].setTextSize(1, 20);
                    allocationInputs[i - 1] = new EditText(GameSystem.activityHolder.getActivity());
                    allocationInputs[i - 1].setText(new StringBuffer().append(GameSystem.hero.union.allocations[i - 1]).toString());
                    allocationInputs[i - 1].setInputType(8192);
                    // Four characters allow at most 9999, the cap named in the heading text.
                    allocationInputs[i - 1].setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    inputLayout.addView(allocationLabels[i - 1]);
                    inputLayout.addView(allocationInputs[i - 1]);
                }
                Button confirmBtn = new Button(GameSystem.activityHolder.getActivity());
                confirmBtn.setText("确定");
                // The code-built buttons take the same resource ids as the inflated layouts, so
                // the shared button wiring after the switch and the id tests in onClick treat them
                // like layout buttons.
                confirmBtn.setId(GameSystem.resourceIds.getResId("id.OK_Button"));
                inputLayout.addView(confirmBtn);
                Button backBtn = new Button(GameSystem.activityHolder.getActivity());
                backBtn.setText("返回");
                backBtn.setId(GameSystem.resourceIds.getResId("id.Return_Button"));
                inputLayout.addView(backBtn);
                // The scroll view becomes the root, so findView searches the whole built tree.
                this.contentView = scrollView;
                break;
            case 19: // auction search
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.auctionseach"), null, false);
                Spinner itemTypeSpinner = (Spinner) findView("id.item_type");
                // A leading "全部" entry is added in front of the server's item type names, so
                // spinner row 0 means any type and row k maps to GameSystem.itemTypeIds[k-1] when
                // searching. Without type names the list holds only that entry.
                String[] itemTypeNames = new String[1];
                if (GameSystem.itemTypeNames != null) {
                    itemTypeNames = new String[(GameSystem.itemTypeNames).length + 1];
                    itemTypeNames[0] = "全部";
                    System.arraycopy(GameSystem.itemTypeNames, 0, itemTypeNames, 1, (GameSystem.itemTypeNames).length);
                } else {
                    itemTypeNames[0] = "全部";
                }
                itemTypeSpinner.setAdapter(new ArrayAdapter(GameSystem.activityHolder.getActivity(),
                        android.R.layout.simple_spinner_item, itemTypeNames));
                break;
            case 20: // auction price
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.auction_setprice"), null, false);
                // Only the first auction currency type is used. Type 0 prices are entered in the
                // larger unit, which is why its price boxes allow 5 digits instead of 8 and
                // onClick scales them by 10000.
                byte auctionCurrency = GameSystem.hero.auction.currencyTypes[0];
                GameSystem.updateCurrency(auctionCurrency);
                setLabelText("id.info1", "物品：" + game.item.itemName + "\n现有数量：" + game.item.quantity);
                String currencyLabel = "现有货币：" + GameSystem.currencyName(auctionCurrency);
                if (auctionCurrency == 0) {
                    currencyLabel = currencyLabel + "\n"
                            + "单位：金（1金=100银=10000铜）";
                    currencyLabel = currencyLabel + "\n"
                            + "手续费为起拍价的" + GameSystem.hero.auction.feePercent + "% ,最低扣除1铜,不退还";
                }
                setLabelText("id.info2", currencyLabel);
                setLabelText("id.info3", "拍卖时长（单位：小时,最短" + GameSystem.hero.auction.minHours + "小时,最长"
                        + GameSystem.hero.auction.maxHours + "小时）");
                EditText auctionNameInput = (EditText) findView("id.inputName");
                if (auctionNameInput != null) {
                    auctionNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                }
                EditText priceInput = (EditText) findView("id.input_price");
                int maxPriceLength = 8;
                if (auctionCurrency == 0) {
                    maxPriceLength = 5;
                }
                if (priceInput != null) {
                    priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPriceLength)});
                }
                EditText highPriceInput = (EditText) findView("id.input_high_price");
                if (highPriceInput != null) {
                    highPriceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPriceLength)});
                }
                EditText timeInput = (EditText) findView("id.input_time");
                if (timeInput != null) {
                    timeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                }
                break;
            case 21: // cure after fight
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.set_afterfight"), null, false);
                setLabelText("id.info1", "生命储值剩余：" + GameSystem.hero.hpStore);
                setLabelText("id.info2", "内力储值剩余：" + GameSystem.hero.mpStore);
                Spinner cureHpSpinner = (Spinner) findView("id.cure_hp_spinner");
                if (cureHpSpinner != null) {
                    cureHpSpinner.setSelection(Basic.cureHpSlot);
                }
                Spinner cureMpSpinner = (Spinner) findView("id.cure_mp_spinner");
                if (cureMpSpinner != null) {
                    cureMpSpinner.setSelection(Basic.catchFlag);
                }
                break;
            case 22: // server-defined prompt: title and text come from the packet
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.inputstring"), null, false);
                // The prompt packet holds the title length as an unsigned byte at index 3, the
                // title from index 4, then a 2-byte body length and the body. With data[3] = 5 the
                // title is bytes 4..8, the length sits at bytes 9..10 and the body starts at byte
                // 11.
                int idx1 = data[3] & 0xff;
                String messageTitle = Basic.decodeUtf8(data, 4, idx1);
                int idx2 = idx1 + 4;
                String messageBody = Basic.decodeUtf8(data, idx2 + 2, Basic.readUnsignedInt(data, idx2, 2));
                setLabelText("id.InputName_Lable", messageTitle);
                setLabelText("id.info", messageBody);
                break;
            case 23: // guild battle
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.union_battle"), null, false);
                // The whole data array is decoded as the target guild's name; this mode reads data
                // without a null check.
                setLabelText("id.info", "将向帮会：" + Basic.decodeUtf8(data, 0, (-1)) + " 发起帮战！");
                break;
            case 27: // bind identity card
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.accsafe_bind_id"), null, false);
                if (data != null) {
                    setLabelText("id.inputName", Basic.decodeUtf8(data, 0, (-1)));
                }
                break;
            case 28:
            case 29: // freeze / unfreeze account
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.freeze"), null, false);
                if (data != null) {
                    setLabelText("id.inputName", Basic.decodeUtf8(data, 0, (-1)));
                }
                break;
            case 30: // safe lock: activate
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.safe_lock"), null, false);
                setLabelText("id.InputName_Lable", "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？");
                // Mode 30 is the confirmation page; its OK branch in onClick swaps in the
                // password-setting page of mode 31 without closing the dialog.
                setLabelText("id.OK_Button", "激活");
                setLabelText("id.Return_Button", "取消");
                break;
            case 31: // safe lock: set password
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.safe_lock_set"), null, false);
                // Mode 31 can be opened directly here or reached from mode 30; in both cases its
                // OK branch reads the same password boxes.
                setLabelText("id.InputName_Lable", "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？");
                break;
            case 32: // safe lock: unlock
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.safe_lock_input"), null, false);
                setLabelText("id.InputName_Lable", "解除安全锁后，拍卖/交易/贩卖物品/丢弃道具/打造/炼化/强化/消费天空币和工资将不再需要输入安全锁密码。您可以自由的交易和消费了，您下线后安全锁将自动开启。");
                // Mode 32 shares the password-entry layout with mode 34, and both send the current
                // lock password alone.
                setLabelText("id.OK_Button", "解除");
                break;
            case 33: // safe lock: turn off
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.safe_lock"), null, false);
                // Confirmation page for turning the lock off; its OK moves on to mode 34 in place,
                // as mode 30 does for 31.
                setLabelText("id.InputName_Lable", "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？");
                setLabelText("id.OK_Button", "关闭");
                setLabelText("id.Return_Button", "取消");
                break;
            case 34: // safe lock: turn off, password entry
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.safe_lock_input"), null, false);
                setLabelText("id.InputName_Lable", "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？");
                setLabelText("id.Return_Button", "取消");
                break;
            case 35:
            case 36: // own shop price
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.ownshop_setprice"), null, false);
                setLabelText("id.info1", "物品：" + this.game.item.itemName + "\n现有数量：" + this.game.item.quantity);
                setLabelText("id.info2", "货币类型");
                setLabelText("id.TextView02", "物品单价");
                // Only mode 36 preselects the currency. The money type (defaultLevel) 0 maps to entry 0 and 100 maps
                // to entry 1; any other value keeps the layout default.
                if (mode == 36) {
                    Spinner moneyTypeSpinner = (Spinner) findView("id.input_money_type");
                    if (this.game.item.defaultLevel == 0) {
                        moneyTypeSpinner.setSelection(0);
                    } else if (this.game.item.defaultLevel == 100) {
                        moneyTypeSpinner.setSelection(1);
                    }
                }
                break;
            case 37: // web page
                this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                        .inflate(GameSystem.resourceIds.getResId("layout.web_view"), null, false);
                setLabelText("id.Return_Button", "返回游戏");
                break;
        }
        // Shared wiring for layouts that have them; a mode whose layout lacks either button simply
        // gets no listener for it.
        if (this.contentView != null) {
            Button okButton = (Button) findView("id.OK_Button");
            if (okButton != null) {
                okButton.setOnClickListener(this);
            }
            Button returnButton = (Button) findView("id.Return_Button");
            if (returnButton != null) {
                returnButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Resolves the id name to a resource id and searches the current contentView. It returns null
     * when there is no view, when the lookup throws, or when the tree has no such id, so every
     * caller must cope with null.
     */
    public final View findView(String name) {
        if (this.contentView != null) {
            try {
                int resourceId = GameSystem.resourceIds.getResId(name);
                return this.contentView.findViewById(resourceId);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns whether the text was set, i.e. whether findView found a view; callers ignore the
     * result, so a missing view is skipped silently.
     */
    public final boolean setLabelText(String id, String text) {
        TextView view = (TextView) findView(id);
        if (view != null) {
            view.setText(text);
            return true;
        }
        return false;
    }

    /**
     * Yields -1 both for a missing view and for a view with no selection, so callers clamp
     * negative results to 0 or treat them as "none".
     */
    public final int getSelectedIndex(String id) {
        AdapterView spinner = (AdapterView) findView(id);
        return spinner != null && spinner.getSelectedItemPosition() != -1 ? spinner.getSelectedItemPosition() : -1;
    }

    /**
     * Never returns null: a missing view gives "", which the OK branches treat as an empty field.
     */
    public final String getInputText(String id) {
        TextView textView = (TextView) findView(id);
        return textView != null ? textView.getText().toString() : "";

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the network-type group is handled. The three known buttons set matching help text;
        // any other id leaves the previous text in place.
        if (group.getId() == GameSystem.resourceIds.getResId("id.nettype_group")) {
            if (checkedId == GameSystem.resourceIds.getResId("id.net0")) {
                setLabelText("id.info", "CMNET，即移动互联网，联网速度较快，移动用户推荐，但少数手机不支持这种连接。");
            } else if (checkedId == GameSystem.resourceIds.getResId("id.net1")) {
                setLabelText("id.info", "CMWAP，即移动梦网，会自动使用代理服务器，大多数手机默认连接方式，但此方法有时会很慢，此时请尝试选择CMNET。");
            } else if (checkedId == GameSystem.resourceIds.getResId("id.net2")) {
                setLabelText("id.info", "UNINET，联通和电信用户推荐使用。");
            }
        }
    }

    /**
     * OK runs the branch for inputMode. A failed check shows a toast and returns, skipping the
     * common closing steps so the dialog stays. Branches that send a packet call finishInput and
     * set handled; the rest only validate and leave GameSystem.inputLocked set. The face, item and
     * task buttons act on the chat dialog, and any other button (e.g. Return) just calls
     * finishInput.
     */
    @Override
    public void onClick(View v) {

        // Cleared only by the lock flow of modes 30 and 33, which swap in their next page instead
        // of going back to the saved screen.
        boolean needResume = true;
        // Stays false for modes that only validate or have no branch (1, 2, 9, 17, 18, 22, 23, 35,
        // 36 and others), and after the switch those set GameSystem.inputLocked.
        boolean handled = false;
        if (v.getId() == GameSystem.resourceIds.getResId("id.OK_Button")) {
            switch (inputMode) {
                case 1: {
                    String inputName = getInputText("id.inputName");
                    // An empty name leaves the dialog open without a message; getInputText never
                    // returns null, so only the length test matters.
                    if ((inputName == null) || (inputName.length() == 0)) {
                        return;
                    }

                    if (inputName.length() > 0) {
                        // strip line breaks from the name
                        char[] chars = inputName.toCharArray();
                        char[] filtered = new char[chars.length];
                        int len = 0;
                        int k = 0;
                        int index = chars.length;
                        while (k != index) {
                            char c = chars[k];
                            if ((c == '\r') || (c == '\n')) {
                                k++;
                                continue;
                            }
                            filtered[len] = c;
                            len++;

                            k++;
                        }
                        // If every character was a line break nothing was copied, filtered[0]
                        // keeps its default value 0, and the dialog stays open.
                        if (filtered[0] == 0) {
                            return;
                        }
                        inputName = new String(filtered, 0, len);
                        // The cleaned name is written back into the box; this branch sends nothing
                        // itself.
                        setLabelText("id.inputName", inputName);

                    }

                    break;
                }
                case 2:
                    break;
                case 3:
                case 4:
                case 5: {
                    String inputContent = getInputText("id.input_content");
                    // The same content check serves all three chat modes and comes before the
                    // channel or target is worked out.
                    if (inputContent.length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "不能发送空内容。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    byte targetChannel = (byte) this.game.chatChannel;
                    // Public chat (modes 3 and 5) takes its channel from the spinner row,
                    // overriding the stored one; row -1 or above 4 keeps game.chatChannel as set
                    // up when the dialog was built.
                    if (this.inputMode != 4) {
                        int selected = getSelectedIndex("id.chat_channel");
                        if (selected == 0) {
                            targetChannel = 3;
                        }
                        if (selected == 1) {
                            targetChannel = 1;
                        }
                        if (selected == 2) {
                            targetChannel = 6;
                        }
                        if (selected == 3) {
                            targetChannel = 7;
                        }
                        if (selected == 4) {
                            targetChannel = 4;
                        }

                        // A public message has no addressee, so a target left from an earlier
                        // private chat is cleared.
                        this.game.chatTarget = null;
                    } else {
                        String target = getInputText("id.inputName");
                        if (target.length() == 0) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入接收人名字。", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The typed name, which may differ from the prefilled one, becomes the
                        // stored target for this and later messages.
                        this.game.chatTarget = getInputText("id.inputName");
                    }

                    // After sending, finishInput and handled make the common steps below close the
                    // dialog and not set inputLocked.
                    this.game.sendChat(targetChannel, this.game.chatTargetType, this.game.chatTarget,
                            getInputText("id.input_content"));
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                // Registration only validates: all three boxes filled, name and password 4 to 16
                // characters, confirmation equal. Nothing is sent here, so the flow ends with
                // inputLocked set.
                case 9: {
                    if (getInputText("id.inputName").equals("")
                            || getInputText("id.InputPassword").equals("")
                            || getInputText("id.NewPassword").equals("")) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请分别输入账户名、密码和确认密码。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String username = getInputText("id.inputName");
                    if ((username == null) || (username.length() < 4) || (username.length() > 16)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "账户名长度必须在4-16个字符之间。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String newPwd = getInputText("id.InputPassword");
                    if ((newPwd == null) || (newPwd.length() < 4) || (newPwd.length() > 16)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "密码长度必须在4-16个字符之间。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!newPwd.equals(getInputText("id.NewPassword"))) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "两次输入的密码不一致。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    break;
                }
                case 10:
                    if ((getInputText("id.input_card").length() == 0)
                            || (getInputText("id.input_cardpass").length() == 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请分别输入充值卡号和密码。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without a hero the card is submitted with character id 0; the selected card
                    // value and operator chosen before the dialog go with it.
                    if (GameSystem.hero != null) {
                        GameSystem.resourceIds.sendRechargeCard(getInputText("id.input_card"),
                                getInputText("id.input_cardpass"), GameSystem.serverId, GameSystem.hero.id, this.game.cardValue,
                                this.game.cardOperator);
                    } else {
                        GameSystem.resourceIds.sendRechargeCard(getInputText("id.input_card"),
                                getInputText("id.input_cardpass"), GameSystem.serverId, 0, this.game.cardValue,
                                this.game.cardOperator);
                    }
                    Toast.makeText(GameSystem.activityHolder.getActivity(), "充值卡信息已提交，充值成功后您会收到邮件提醒。", Toast.LENGTH_SHORT).show();
                    this.game.finishInput();
                    handled = true;
                    break;
                case 12: {
                    if (getInputText("id.inputName").length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入内容。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The question type is the spinner row plus one; a missing or unselected
                    // spinner gives -1 + 1 = 0, which is raised to 1.
                    byte emailType = (byte) (getSelectedIndex("id.QA_TypeSpin") + 1);
                    if (emailType <= 0) {
                        emailType = 1;
                    }

                    // The content goes through UTF-8 bytes and then Basic.encodeUtf16 before being
                    // framed.
                    byte[] emailData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.inputName")), 0, -1);
                    if (emailData != null) {
                        // Frame: type byte, then a 2-byte big-endian length, then the encoded
                        // text; a 10-byte text gives a 13-byte packet. A null result still sends
                        // the type with length 0.
                        byte[] packet = new byte[emailData.length + 3];
                        packet[0] = emailType;
                        Basic.writeLongBE(emailData.length, 2, packet, 1);
                        System.arraycopy(emailData, 0, packet, 3, emailData.length);
                        GameSystem.connection.sendPacket(1841, packet);
                    } else {
                        byte[] packet = new byte[3];
                        packet[0] = emailType;
                        Basic.writeLongBE(0L, 2, packet, 1);
                        GameSystem.connection.sendPacket(1841, packet);
                    }
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                case 15:
                case 24:
                case 25:
                case 26: {
                    int minOld = 4;
                    int maxOld = 16;
                    int minNew = 4;
                    int maxNew = 16;
                    // Default bounds are 4 to 16 for both passwords. Mode 26 narrows the new one
                    // to 6 to 12 and mode 25 narrows the old one to 6 to 12, the advanced-password
                    // range in their labels.
                    if (inputMode == 26) {
                        maxNew = 12;
                        minNew = 6;
                    }
                    if (inputMode == 25) {
                        minOld = 6;
                        maxOld = 12;
                    }

                    // Only the account, old and new boxes are checked for emptiness here; the
                    // confirmation box is caught by the equality test further down.
                    if ((getInputText("id.inputName").length() == 0) || (getInputText("id.InputPassword").length() == 0)
                            || (getInputText("id.NewPassword").length() == 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请分别输入账户名、密码和确认密码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if ((getInputText("id.inputName").length() < 4) || (getInputText("id.inputName").length() > 16)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "账户名长度应该在4-16个字符之间。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if ((getInputText("id.InputPassword").length() < minOld)
                            || (getInputText("id.InputPassword").length() > maxOld)) {
                        // A bound below 16 means the advanced-password range, so the toast names
                        // that password; otherwise it names the account password.
                        if (maxOld < 16) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "高级密码长度应该在" + minOld + "-" + maxOld + "个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "密码长度应该在" + minOld + "-" + maxOld + "个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    if ((getInputText("id.NewPassword").length() < minNew)
                            || (getInputText("id.NewPassword").length() > maxNew)) {
                        if (maxNew < 16) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "高级密码长度应该在" + minNew + "-" + maxNew + "个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "密码长度应该在" + minNew + "-" + maxNew + "个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // The new password must equal the confirmation box exactly, case included.
                    if (!getInputText("id.NewPassword").equals(getInputText("id.ConfirmPassword"))) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "两次输入的密码不一致。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The typed account name is kept on the game before sending, as mode 27 also
                    // does.
                    this.game.inputAccountName = getInputText("id.inputName");
                    byte[] usernameData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.inputName")), 0, -1);
                    byte[] oldPwdData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.InputPassword")), 0, -1);
                    byte[] newPwdData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.NewPassword")), 0, -1);

                    // When server info is absent or its version is below 1100, the same getRGB
                    // call and pendingLogin flag used by modes 27 to 29 precede the request.
                    if ((GameSystem.serverInfo == null) || (GameSystem.serverInfo.version < 1100)) {
                        this.game.getRGB();
                        GameSystem.pendingLogin = true;
                    }

                    // Layout: length byte, account, length byte, old password, length byte, new
                    // password, so 3 length bytes plus the three encoded fields. Each length is
                    // cast to one byte.
                    byte[] passwordChangeData = new byte[3 + usernameData.length + oldPwdData.length + newPwdData.length];
                    passwordChangeData[0] = (byte) usernameData.length;
                    System.arraycopy(usernameData, 0, passwordChangeData, 1, usernameData.length);
                    int writeOffset = 1 + usernameData.length;
                    passwordChangeData[writeOffset++] = (byte) oldPwdData.length;
                    System.arraycopy(oldPwdData, 0, passwordChangeData, writeOffset, oldPwdData.length);
                    writeOffset += oldPwdData.length;
                    passwordChangeData[writeOffset++] = (byte) newPwdData.length;
                    System.arraycopy(newPwdData, 0, passwordChangeData, writeOffset, newPwdData.length);

                    // Opcode per mode: 15 and 24 send 1015, 26 sends 1019, 25 sends 1021.
                    int packetId = 0;
                    if ((inputMode == 24) || (inputMode == 15)) {
                        packetId = 1015;
                    } else if (inputMode == 26) {
                        packetId = 1019;
                    } else if (inputMode == 25) {
                        packetId = 1021;
                    }
                    GameSystem.connection.sendPacket(packetId, passwordChangeData);
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                case 16: {
                    // Byte 0 is 5, and five tag/value pairs follow: tag 6 quality, 1 HP item row,
                    // 2 HP percent, 3 MP item row, 4 MP percent. Mode 21 sends the same kind of
                    // list, with two pairs, on the same opcode 1857.
                    byte[] autoMedData = new byte[11];
                    autoMedData[0] = 5;
                    autoMedData[1] = 6;
                    int currentIndex = getSelectedIndex("id.automed_quality");
                    // Rows are sent one-based, so row 0 goes out as 1, undoing the minus one the
                    // constructor applies when showing the stored quality.
                    currentIndex = currentIndex < 0 ? 0 : currentIndex;

                    autoMedData[2] = (byte) (currentIndex + 1);
                    int hpItemIndex = getSelectedIndex("id.automed_hp");
                    autoMedData[3] = 1;
                    autoMedData[4] = (byte) (hpItemIndex < 0 ? 0 : hpItemIndex);

                    SeekBar hpPercent = (SeekBar) findView("id.automed_hp_per");
                    // Progress plus 10 gives the percentage shown in the label; a missing seek bar
                    // sends 80.
                    int hpPercentValue = hpPercent != null ? hpPercent.getProgress() + 10 : 80;
                    autoMedData[5] = 2;
                    autoMedData[6] = (byte) hpPercentValue;
                    int mpItemIndex = getSelectedIndex("id.automed_mp");
                    autoMedData[7] = 3;
                    autoMedData[8] = (byte) (mpItemIndex < 0 ? 0 : mpItemIndex);

                    SeekBar mpPercent = (SeekBar) findView("id.automed_mp_per");
                    int mpPercentValue = mpPercent != null ? mpPercent.getProgress() + 10 : 80;
                    autoMedData[9] = 4;
                    autoMedData[10] = (byte) mpPercentValue;
                    GameSystem.connection.sendPacket(1857, autoMedData);
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                case 17: {
                    RadioGroup netTypeGroup = (RadioGroup) findView("id.nettype_group");
                    int checkedIndex = -1;
                    // The child index of the checked button is used rather than its resource id;
                    // no checked button leaves the index at -1.
                    if ((netTypeGroup != null) && (netTypeGroup.getCheckedRadioButtonId() >= 0)) {
                        int checkedViewId = netTypeGroup.getCheckedRadioButtonId();
                        checkedIndex = netTypeGroup.indexOfChild(netTypeGroup.findViewById(checkedViewId));
                    }

                    // The stored flag is the child index minus one, e.g. child 2 gives flag 1.
                    // Index -1 or 0 would give a negative flag, which falls back to 1.
                    Basic.networkFlags = (byte) (checkedIndex - 1);
                    if (Basic.networkFlags < 0) {
                        Basic.networkFlags = 1;
                    }

                    // Flag 1 is the only value that turns on the proxy; the new setting is then
                    // applied through Basic.applySettings.
                    NetWorkManager.usesProxy = (Basic.networkFlags == 1);
                    Basic.applySettings();
                    break;
                }
                case 18: {
                    // Checks slots labels.length-2 down to 0, the whole allocationInputs array.
                    // Empty boxes pass; a negative or non-numeric entry shows the toast, the parse
                    // failure through the catch. Nothing is sent here.
                    int i = Union.labels.length - 1;
                    while (i > 0) {
                        try {
                            String text = allocationInputs[(i - 1)].getText().toString();
                            if ((text != null) && (text.length() != 0)
                                    && (Integer.parseInt(allocationInputs[(i - 1)].getText().toString()) < 0)) {
                                Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入大于0的整数", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            i--;
                        } catch (Exception e) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入大于0的整数", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    break;
                }
                case 19: {
                    // itemCount is the number of rows that fit in the panel. For example, with
                    // panelHeight 320, tabCount 3, lineHeight 10 and a cell height of 10, the result
                    // is (320 - 60 - 5 - 40) / 10 = 21.
                    int pageSize = GameSystem.bagSlots.frames[0].getHeight() + 2;
                    // A row is as tall as the larger of the line height and the bag-slot frame
                    // height plus 2.
                    int cellHeight = GameSystem.lineHeight > pageSize ? GameSystem.lineHeight : pageSize;
                    int tabCount = GameSystem.itemTable.frames[143].getHeight();
                    // Subtracts the fixed margin, the tab frame height plus 2 and four text lines
                    // from the panel height before dividing; the byte cast keeps only the low 8
                    // bits.
                    this.game.rowsPerPage = (byte) ((GameSystem.panelHeight - 60 - (tabCount + 2) - GameSystem.lineHeight * 4)
                            / cellHeight);

                    byte[] itemNameData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.inputName")), 0, -1);
                    // Blank level boxes are set to "0" before parsing, so empty means level 0 and
                    // the parse below only fails on non-numbers or overflow.
                    if (getInputText("id.item_high_level").length() == 0) {
                        setLabelText("id.item_high_level", "0");
                    }
                    if (getInputText("id.item_low_level").length() == 0) {
                        setLabelText("id.item_low_level", "0");
                    }
                    try {
                        if ((Integer.parseInt(getInputText("id.item_high_level")) < 0)
                                || (Integer.parseInt(getInputText("id.item_low_level")) < 0)) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入大于或等于0的整数。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入大于或等于0的整数。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byte[] packet;
                    // A filtered search is built when a name, a type other than "全部" or any level
                    // text is present; otherwise a bare 4-byte request is sent.
                    if (((itemNameData != null) && (itemNameData.length > 0)) || (getSelectedIndex("id.item_type") > 0)
                            || (getInputText("id.item_high_level").length() != 0)
                            || (getInputText("id.item_low_level").length() != 0)) {
                        // The filtered form is 12 bytes plus the name. With a 6-byte name the name
                        // is at 5..10, type at 11, quality at 13 and levels at 16 and 17, within
                        // 18 bytes.
                        packet = new byte[(itemNameData != null) && (itemNameData.length > 0) ? itemNameData.length + 12
                                : 12];
                        packet[3] = 1;
                        int offset;
                        if (itemNameData != null) {
                            packet[4] = (byte) itemNameData.length;
                            System.arraycopy(itemNameData, 0, packet, 5, itemNameData.length);
                            offset = itemNameData.length + 5;
                        } else {
                            offset = 5;
                            packet[4] = 0;
                        }
                        // Row 0 is the added "全部" entry, so type 0 is sent; row k sends
                        // itemTypeIds[k-1] from the list shown in the spinner.
                        int typeIndex = getSelectedIndex("id.item_type");
                        byte typeId;
                        if (typeIndex <= 0) {
                            typeId = 0;
                        } else {
                            typeId = GameSystem.itemTypeIds[typeIndex - 1];
                        }
                        packet[offset] = typeId;

                        // type, quality and the level range sit at fixed distances; the gaps stay zero
                        int qualityIndex = getSelectedIndex("id.item_quality");
                        // An unselected quality is sent as 0.
                        packet[offset + 2] = (byte) (qualityIndex < 0 ? 0 : qualityIndex);

                        packet[offset + 5] = (byte) Integer.parseInt(getInputText("id.item_low_level"));
                        packet[offset + 6] = (byte) Integer.parseInt(getInputText("id.item_high_level"));
                    } else {
                        packet = new byte[4];
                    }
                    // The header is filled last because both packet forms share it: bytes 0 and 1
                    // hold 1 big-endian, byte 2 the first row.
                    Basic.writeLongBE(1L, 2, packet, 0);
                    // Integer division yields the page, e.g. 45 items at 21 rows per page gives
                    // page 2 and first row 42; byte 2 keeps only the low 8 bits of that row.
                    this.game.pageIndex = (byte) (this.game.totalItems / this.game.rowsPerPage);
                    packet[2] = (byte) (this.game.pageIndex * this.game.rowsPerPage);
                    this.game.pendingBuffer = packet;

                    // Byte 5 of the built packet is its sequence number: the second call sends
                    // it and waits for the reply, and it is kept in pendingRequestIds[0].
                    byte[] response = GameSystem.connection.sendPacket((short) this.game.sessionId, GameSystem.hero.chatTargetId,
                            packet, 1661);
                    GameSystem.connection.sendPacket(1661, response[5], response, 30000);
                    GameSystem.hero.pendingRequestIds[0] = response[5];
                    // The first slot of both auction status arrays is reset as the search request
                    // goes out, when an auction object exists.
                    if (GameSystem.hero.auction != null) {
                        GameSystem.hero.auction.statusA[0] = 1;
                        GameSystem.hero.auction.statusB[0] = 0;
                    }
                    this.game.needRefresh = false;
                    this.game.finishInput();
                    this.game.sendAction(1205);
                    handled = true;
                    break;
                }
                case 20: {
                    try {
                        // One try covers every parse, so a non-numeric or overflowing entry in any
                        // filled box shows the same toast as a negative one; empty boxes are left
                        // to the checks below.
                        if (((getInputText("id.input_count").length() != 0)
                                && (Integer.parseInt(getInputText("id.input_count")) < 0))
                                || ((getInputText("id.input_price").length() != 0)
                                && (Integer.parseInt(getInputText("id.input_price")) < 0))
                                || ((getInputText("id.input_high_price").length() != 0)
                                && (Integer.parseInt(getInputText("id.input_high_price")) < 0))
                                || ((getInputText("id.input_time").length() != 0)
                                && (Integer.parseInt(getInputText("id.input_time")) < 0))) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入大于或等于0的整数。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入大于或等于0的整数。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // By this point each filled box parses, so these parses cannot throw; the
                    // empty test short-circuits before parsing.
                    if ((getInputText("id.input_count").length() == 0)
                            || (Integer.parseInt(getInputText("id.input_count")) <= 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写出售商品的数量。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ((getInputText("id.input_price").length() == 0)
                            || (Integer.parseInt(getInputText("id.input_price")) <= 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写拍卖价，且不能为0。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if ((getInputText("id.input_high_price").length() == 0)
                            || (Integer.parseInt(getInputText("id.input_high_price")) <= 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写一口价，且不能为0。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The buyout must be strictly greater than the starting price; equal values
                    // are refused.
                    if (Integer.parseInt(getInputText("id.input_price")) >= Integer.parseInt(getInputText("id.input_high_price"))) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "为了保证您的利益，一口价必须高于拍卖价。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getInputText("id.input_time").length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写拍卖时长。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A duration outside the server's range is replaced by the nearer limit and
                    // the dialog stays open, so the player must press OK again to send.
                    if (Integer.parseInt(getInputText("id.input_time")) < GameSystem.hero.auction.minHours) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "拍卖时长小于最短时长，默认帮你填入最短时长！", Toast.LENGTH_SHORT).show();
                        setLabelText("id.input_time", Integer.toString(GameSystem.hero.auction.minHours));
                        return;
                    }

                    if (Integer.parseInt(getInputText("id.input_time")) > GameSystem.hero.auction.maxHours) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "拍卖时长大于最大时长，默认帮你填入最大时长！", Toast.LENGTH_SHORT).show();
                        setLabelText("id.input_time", Integer.toString(GameSystem.hero.auction.maxHours));
                        return;
                    }

                    // 19 bytes: bag index, item id for that bag, slot, 4-byte altPrice, 2-byte
                    // count, currency, 4-byte start price, 4-byte buyout, duration byte.
                    byte[] auctionPriceData = new byte[19];
                    auctionPriceData[0] = this.game.item.bagIndex;
                    auctionPriceData[1] = GameSystem.hero.itemIds[this.game.item.bagIndex];
                    auctionPriceData[2] = (byte) this.game.item.slotIndex;
                    Basic.writeLongBE(this.game.item.altPrice, 4, auctionPriceData, 3);
                    Basic.writeLongBE(Integer.parseInt(getInputText("id.input_count")), 2, auctionPriceData, 7);
                    // Currency type 6 is written as 100 on the wire, while the scaling below still
                    // uses the original type.
                    byte auctionCurrencyType = auctionPriceData[9] = GameSystem.hero.auction.currencyTypes[0];
                    if (auctionPriceData[9] == 6) {
                        auctionPriceData[9] = 100;
                    }

                    // Type 0 prices are typed in the larger unit and multiplied by 10000, so 12
                    // becomes 120000. Other currencies are sent as typed.
                    int priceScale = auctionCurrencyType == 0 ? 10000 : 1;
                    Basic.writeLongBE(Integer.parseInt(getInputText("id.input_price")) * priceScale, 4, auctionPriceData, 10);

                    Basic.writeLongBE(priceScale * Integer.parseInt(getInputText("id.input_high_price")), 4, auctionPriceData, 14);
                    auctionPriceData[18] = (byte) Integer.parseInt(getInputText("id.input_time"));
                    // The 4-argument sendPacket only builds the packet; it is sent with its sequence byte 5.
                    byte[] auctionRequest = GameSystem.connection.sendPacket((short) this.game.sessionId, GameSystem.hero.chatTargetId, auctionPriceData, 1663);
                    GameSystem.connection.sendPacket(1663, auctionRequest[5], auctionRequest, 30000);
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                case 21: {
                    // Byte 0 gives the pair count 2, followed by tag 7 with the HP row and tag 8
                    // with the MP row, each clamped to 0 when unselected.
                    byte[] autoCureData = new byte[5];
                    autoCureData[0] = 2;
                    int cureHpIndex = getSelectedIndex("id.cure_hp_spinner");
                    cureHpIndex = cureHpIndex < 0 ? 0 : cureHpIndex;
                    autoCureData[1] = 7;
                    autoCureData[2] = (byte) cureHpIndex;
                    int cureMpIndex = getSelectedIndex("id.cure_mp_spinner");
                    cureMpIndex = cureMpIndex < 0 ? 0 : cureMpIndex;
                    autoCureData[3] = 8;
                    autoCureData[4] = (byte) cureMpIndex;
                    GameSystem.connection.sendPacket(1857, autoCureData);
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                // Only refuses empty input; the reply is left for other code to read, with
                // inputLocked set after the switch.
                case 22:
                    if (getInputText("id.inputName").length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "输入不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case 23:
                    if (getInputText("id.inputName").length() == 0) {
                        // An empty guild battle entry is filled with the placeholder "无" before
                        // the dialog closes.
                        setLabelText("id.inputName", "无");
                    }
                    break;
                // Every field must be present and the ID number must match its confirmation before
                // the account name is stored and the bind request is built.
                case 27: {
                    if ((getInputText("id.inputName").length() == 0)
                            || (getInputText("id.InputPassword").length() == 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入用户名和高级密码。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getInputText("id.RealName").length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入您的真实姓名，与有效证件一致。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getInputText("id.AccID").length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入您有效证件号码。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!getInputText("id.AccID").equals(getInputText("id.Confirm_AccID"))) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "两次输入的证件号码不一致。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.game.inputAccountName = getInputText("id.inputName");
                    byte[] nameData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.inputName")), 0, -1);
                    byte[] passData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.InputPassword")), 0, -1);
                    byte[] realNameData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.RealName")), 0, -1);
                    byte[] accIdData = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.AccID")), 0, -1);
                    this.game.getRGB();
                    GameSystem.pendingLogin = true;

                    // Five length bytes plus one ID-type byte make the 6 extra bytes: name,
                    // password, real name, type, ID number.
                    byte[] bindPacket = new byte[nameData.length + 6 + passData.length + realNameData.length + accIdData.length];
                    bindPacket[0] = (byte) nameData.length;
                    System.arraycopy(nameData, 0, bindPacket, 1, nameData.length);
                    int bindOffset = 1 + nameData.length;
                    bindPacket[bindOffset++] = (byte) passData.length;
                    System.arraycopy(passData, 0, bindPacket, bindOffset, passData.length);
                    bindOffset += passData.length;
                    bindPacket[bindOffset++] = (byte) realNameData.length;
                    System.arraycopy(realNameData, 0, bindPacket, bindOffset, realNameData.length);
                    bindOffset += realNameData.length;
                    // The ID type is the spinner row plus one, or 0 when no row is selected.
                    Spinner accType = (Spinner) findView("id.acc_type");
                    if (accType != null && accType.getSelectedItemPosition() != -1) {
                        bindPacket[bindOffset++] = (byte) (accType.getSelectedItemPosition() + 1);
                    } else {
                        bindPacket[bindOffset++] = 0;
                    }
                    bindPacket[bindOffset++] = (byte) accIdData.length;
                    System.arraycopy(accIdData, 0, bindPacket, bindOffset, accIdData.length);
                    GameSystem.connection.sendPacket(1022, bindPacket);
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                case 28:
                case 29: {
                    if ((getInputText("id.inputName").length() == 0)
                            || (getInputText("id.InputPassword").length() == 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入用户名和高级密码。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getInputText("id.AccID").length() == 0) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入有效证件号码。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byte[] username2 = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.inputName")), 0, -1);
                    byte[] password2 = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.InputPassword")), 0, -1);
                    byte[] accId = Basic.encodeUtf16(Basic.toUtf8Bytes(getInputText("id.AccID")), 0, -1);
                    this.game.getRGB();
                    GameSystem.pendingLogin = true;

                    // Three length-prefixed fields fill 3 bytes plus their data; the array is two
                    // bytes longer, so its last two bytes stay zero. Mode 28 sends opcode 1024 and
                    // mode 29 sends 1025.
                    byte[] safePacket = new byte[5 + username2.length + password2.length + accId.length];
                    safePacket[0] = (byte) username2.length;
                    System.arraycopy(username2, 0, safePacket, 1, username2.length);
                    int writeOffset = 1 + username2.length;
                    safePacket[writeOffset++] = (byte) password2.length;
                    System.arraycopy(password2, 0, safePacket, writeOffset, password2.length);
                    writeOffset += password2.length;
                    safePacket[writeOffset++] = (byte) accId.length;
                    System.arraycopy(accId, 0, safePacket, writeOffset, accId.length);
                    int opcode = inputMode == 28 ? 1024 : 1025;
                    GameSystem.connection.sendPacket(opcode, safePacket);
                    this.game.finishInput();
                    handled = true;
                    break;
                }
                case 30:
                case 33:
                    // From the confirmation page of mode 30 this loads the password-setting page
                    // and becomes mode 31; mode 33 loads the password-entry page and becomes mode
                    // 34.
                    if (inputMode == 30) {
                        this.contentView = null;
                        this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                                .inflate(GameSystem.resourceIds.getResId("layout.safe_lock_set"), null, false);
                        this.inputMode = 31;

                        setLabelText("id.InputName_Lable", "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？");
                        setLabelText("id.OK_Button", "确定");
                        setLabelText("id.Return_Button", "返回");
                        // The new page is put directly on the activity, and its buttons are new
                        // views, so their listeners must be attached again.
                        GameSystem.activityHolder.getActivity().setContentView(this.contentView);

                        Button okButton = (Button) findView("id.OK_Button");
                        if (okButton != null) {
                            okButton.setOnClickListener(this);
                        }
                        Button returnButton = (Button) findView("id.Return_Button");
                        if (returnButton != null) {
                            returnButton.setOnClickListener(this);
                        }
                    } else {
                        this.contentView = GameSystem.activityHolder.getActivity().getLayoutInflater()
                                .inflate(GameSystem.resourceIds.getResId("layout.safe_lock_input"), null, false);
                        setLabelText("id.InputName_Lable", "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？");
                        setLabelText("id.Return_Button", "取消");
                        GameSystem.activityHolder.getActivity().setContentView(this.contentView);

                        // The mode changes before the next click arrives, so OK on this page runs
                        // the mode-34 branch.
                        this.inputMode = 34;
                        Button okButton = (Button) findView("id.OK_Button");
                        if (okButton != null) {
                            okButton.setOnClickListener(this);
                        }
                        Button returnButton = (Button) findView("id.Return_Button");
                        if (returnButton != null) {
                            returnButton.setOnClickListener(this);
                        }
                    }
                    // the dialog stays on screen with its next page
                    needResume = false;
                    break;
                case 31:
                case 32:
                case 34: {
                    getInputText("id.inputName");
                    // The current password is always required; mode 31 also requires the new and
                    // confirmation boxes, which the other two modes do not read.
                    if ((getInputText("id.inputPassword").length() != 0)
                            && ((inputMode != 31) || ((getInputText("id.inputNewPassword")
                            .length() != 0) && (getInputText("id.inputConfirmPassword")
                            .length() != 0)))) {
                        // Both the current password and, for mode 31, the new one must have at
                        // least 6 characters.
                        if ((getInputText("id.inputPassword").length() < 6)
                                || ((inputMode == 31) && (getInputText("id.inputNewPassword")
                                .length() < 6))) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "密码长度不能小于六个字符。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if ((inputMode == 31) && !getInputText("id.inputNewPassword")
                                .equals(getInputText("id.inputConfirmPassword"))) {
                            Toast.makeText(GameSystem.activityHolder.getActivity(), "两次输入的密码不一致。", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        byte[] oldPwd = Basic.encodeUtf16(
                                Basic.toUtf8Bytes(getInputText("id.inputPassword")), 0, -1);
                        byte[] newPwd = null;
                        byte[] safeLockData;
                        if (inputMode == 31) {
                            newPwd = Basic.encodeUtf16(
                                    Basic.toUtf8Bytes(getInputText("id.inputNewPassword")), 0, -1);
                            // Mode 31 sends the old and new passwords, each with a length byte;
                            // modes 32 and 34 send only the length-prefixed current password.
                            safeLockData = new byte[2 + oldPwd.length + newPwd.length];
                        } else {
                            safeLockData = new byte[1 + oldPwd.length];
                        }

                        safeLockData[0] = (byte) oldPwd.length;
                        System.arraycopy(oldPwd, 0, safeLockData, 1, oldPwd.length);
                        int safeLockOffset = 1 + oldPwd.length;
                        if (inputMode == 31) {
                            safeLockData[(safeLockOffset++)] = (byte) newPwd.length;
                            System.arraycopy(newPwd, 0, safeLockData, safeLockOffset, newPwd.length);
                        }

                        // Opcodes: 31 sends 1932, 32 sends 1933, 34 sends 1934.
                        int operation = inputMode == 31 ? 1932 : (inputMode == 32 ? 1933 : (inputMode == 34 ? 1934 : 0));
                        GameSystem.connection.sendPacket(operation, safeLockData);

                        this.game.finishInput();
                        handled = true;
                    } else {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请输入完整内容。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                }
                case 35:
                case 36:
                    // Checks that the count is positive and no more than the item's quantity, then
                    // that the unit price is positive; the parse calls here are not wrapped in a
                    // try.
                    if ((getInputText("id.input_count").length() == 0)
                            || (Integer.parseInt(getInputText("id.input_count")) <= 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写准备出售商品的数量。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Integer.parseInt(getInputText("id.input_count")) > this.game.item.quantity) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写正确的商品数量", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ((getInputText("id.input_price").length() == 0)
                            || (Integer.parseInt(getInputText("id.input_price")) <= 0)) {
                        Toast.makeText(GameSystem.activityHolder.getActivity(), "请填写商品的单价。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                default:
                    break;
            }

            // Modes that only validated leave the input flag set for other code to read.
            if (!handled) {
                GameSystem.inputLocked = true;
            }
        } else if (v.getId() == GameSystem.resourceIds.getResId("id.face_Button")) {
            // Asks the game to open the face picker; the common closing steps below still run.
            this.game.sendAction(1219);
        } else if (v.getId() == GameSystem.resourceIds.getResId("id.item_Button")) {
            // The current text is passed on first so it is kept as game.chatDraft, which the
            // constructor puts back in front of a picked item link.
            this.game.sendItemLink(getInputText("id.input_content"));
            // With an item already linked, the toast shows and the dialog stays open; otherwise
            // the item picker action runs and the chat screen closes so it can be shown.
            if (this.game.selectedItem != null) {
                Toast.makeText(GameSystem.activityHolder.getActivity(), "只能添加一个物品。", Toast.LENGTH_SHORT).show();
                return;
            }
            this.game.sendAction(1126);
        } else if (v.getId() == GameSystem.resourceIds.getResId("id.task_Button")) {
            // Same pattern as the item button: keep the draft, refuse a second task link,
            // otherwise start the task picker.
            this.game.sendTaskLink(getInputText("id.input_content"));
            if (this.game.selectedTask != null) {
                Toast.makeText(GameSystem.activityHolder.getActivity(), "只能添加一个任务。", Toast.LENGTH_SHORT).show();
                return;
            }
            this.game.sendAction(1123);
        } else {
            // Return and any other wired button close the dialog without sending.
            this.game.finishInput();
        }

        // Every path that did not return early ends here: input is no longer active, and the
        // screen goes back to the saved Displayable unless the lock flow moved on to a next page.
        GameSystem.inputActive = false;
        // Setting the current display to null first and then to the saved screen forces it to be
        // shown again.
        if (needResume) {
            SwordMIDlet.display.setCurrent((Displayable) null);
            SwordMIDlet.display.setCurrent(this.displayable);
        }
        // Redraw after the dialog closes or changes page.
        MainCanvas.refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label adds the same 10 offset used when the bars were set up, so progress 0 shows
        // 10%.
        if (seekBar.getId() == GameSystem.resourceIds.getResId("id.automed_hp_per")) {
            setLabelText("id.hppercent_lable", "剩余HP百分比 " + (progress + 10) + "%");
        } else if (seekBar.getId() == GameSystem.resourceIds.getResId("id.automed_mp_per")) {
            setLabelText("id.mppercent_lable", "剩余MP百分比 " + (progress + 10) + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
