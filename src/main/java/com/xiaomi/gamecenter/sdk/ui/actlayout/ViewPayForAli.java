/*
 * Builds a top-up page that pays through Alipay, with a preset amount selector, an editable amount
 * field and a submit button. Tapping a preset writes its value into the field. The submit button
 * posts message 20000 to handler. submitOrder shows a progress dialog and starts AliOrderThread,
 * and payment then runs either through AlixPayHelper or through a MiActivity web page opened by
 * openWebPay. The web page's result returns as request code 2, which opens a confirmation page;
 * that page's result returns as code 1 and closes the host. The static helpers take the view as an
 * argument, and none of them is called inside this file.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.AmountSelectListener;
import com.xiaomi.gamecenter.sdk.component.AmountSelector;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.component.InputMethodHelper;
import com.xiaomi.gamecenter.sdk.protocol.PayChannel;
import com.xiaomi.gamecenter.sdk.protocol.PayUrl;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;
import com.xiaomi.gamecenter.sdk.ui.SdkButton;
import com.xiaomi.gamecenter.sdk.ui.SdkEditText;

import java.util.ArrayList;

import unnamed.AlixPayHelper;
import unnamed.PersistentCache;

/**
 * Serves as its own click listener for the title-bar back button, the submit button and the preset
 * amount buttons, and as the AmountSelectListener of amountSelector.
 */
public class ViewPayForAli extends BaseActivityView implements View.OnClickListener, AmountSelectListener {
    private ButtonLayout contentView;
    ProgressDialog progressDialog;
    ArrayList amountList;
    AmountSelector amountSelector;
    private SdkButton infoView;
    EditText amountEdit;
    /**
     * openWebPay sends this code and the second branch of onActivityResult checks for it as the
     * literal 2, so both must change together.
     */
    int requestCode = 2;
    /**
     * Preset amounts in display order. loadAmounts copies all nine, or only the first eight on the
     * aliapk page.
     */
    Integer[] amountValues = new Integer[] { Integer.valueOf(10), Integer.valueOf(20), Integer.valueOf(30),
            Integer.valueOf(50), Integer.valueOf(100), Integer.valueOf(200), Integer.valueOf(300), Integer.valueOf(500),
            Integer.valueOf(1000) };
    /**
     * Index into amountList of the chosen preset, or -1 while none is chosen.
     */
    private int selectedIndex = -1;
    private LinearLayout contentLayout;
    /**
     * Gets message 10000 from the constructor and 20000 from the submit button. startAliPay also
     * passes it to AlixPayHelper.
     */
    Handler handler = new AliPayHandler(this);
    PersistentCache config = PersistentCache.getInstance();
    PayUrl payUrl;
    /**
     * A field initializer, so it runs after the BaseActivityView constructor returns and before
     * the constructor body. Only loadAmounts reads it.
     */
    String fromPage = getIntent().getStringExtra("fromPage");

    public ViewPayForAli(Context context, Intent action) {
        super(context, action);
        // Android handles the queued message on a later loop turn, after construction has
        // finished.
        this.handler.sendEmptyMessage(10000);
    }

    /**
     * Clears view.payUrl and always returns null, whatever payUrl argument is given.
     */
    static PayUrl clearPayUrl(ViewPayForAli view, PayUrl payUrl) {
        view.payUrl = null;
        return null;
    }

    /**
     * Example: on the aliapk page length becomes 9 - 1 = 8, so the list runs from 10 to 500; on
     * other pages it also holds 1000. An empty amountValues leaves amountList null, and that null
     * is still passed to setAmounts.
     */
    static void loadAmounts(ViewPayForAli view) {
        ArrayList list;
        if (view.amountValues.length > 0) {
            int length = view.amountValues.length;
            // The last amount is left out on the "aliapk" page
            if (view.fromPage.equals("aliapk")) {
                length = view.amountValues.length - 1;
            }
            list = new ArrayList<>(length);
            for (int index = 0; index < length; index++) {
                list.add(view.amountValues[index]);
            }
        } else {
            list = null;
        }
        view.amountList = list;
        view.amountSelector.setAmounts(view.amountList, view);
    }

    /**
     * Records result with code -18003, whatever code is passed in.
     */
    static void finishWithError(ViewPayForAli view, ActionResult result, int code) {
        view.setActionResult(result, -18003);
    }

    /**
     * The context must be an Activity. A failed cast or any exception from startPayment is caught
     * and shown as a short toast.
     */
    static void startAliPay(ViewPayForAli view, String orderInfo) {
        try {
            new AlixPayHelper().startPayment(orderInfo, view.handler, 1, (Activity) view.getContext());
        } catch (Exception e) {
            Toast.makeText(view.getContext(), SdkResources.getInstance().getString(-1433609350), 0).show();
        }
    }

    /**
     * Opens the web payment page in a new MiActivity, carrying the current data action, the order
     * id and the URL. Its result arrives in onActivityResult under requestCode 2.
     */
    static void openWebPay(ViewPayForAli view, String orderId, String url) {
        Intent intent = new Intent(view.getContext(), MiActivity.class);
        intent.putExtra("action_request", view.getDataAction());
        intent.putExtra("resultOrderId", orderId);
        intent.putExtra("url", url);
        intent.putExtra("fromPage", "dazhong");
        intent.putExtra("classKey", "alipayweb");
        startActivityForResult(view.getContext(), intent, view.requestCode);
    }

    /**
     * Dismisses the dialog and nulls the field only while the dialog is showing, so a later
     * showProgressDialog can build a fresh one. If dismiss throws, the error is printed and the
     * field keeps its value.
     */
    static void dismissProgressDialog(ViewPayForAli view) {
        try {
            if (view.progressDialog != null && view.progressDialog.isShowing()) {
                view.progressDialog.dismiss();
                view.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown before the thread starts, so it is up for the whole order request.
     */
    static void submitOrder(ViewPayForAli view) {
        view.showProgressDialog();
        new AliOrderThread(view).start();
    }

    /**
     * Builds a dialog only when none is held, so repeated submits do not stack dialogs. The user
     * cannot cancel it; it stays until dismissProgressDialog runs.
     */
    final void showProgressDialog() {
        if (this.progressDialog == null) {
            String message = SdkResources.getInstance().getString(-1821407246);
            this.progressDialog = ProgressDialog.show(getContext(), null, message);
            this.progressDialog.setCancelable(false);
        }
    }

    @Override
    protected final void setupTitleBar() {
        // The ButtonLayout gets this view as its listener, which is how its back button reaches
        // onClick.
        this.contentView = new ButtonLayout(getContext(), this);
        this.contentView.setTitle(2102234028, -16777216);
        this.contentView.setBackButton(-966555247, -1575181264);
        this.contentView.setBackVisible(true);
        this.titleBar.setBackgroundColor(-1184275);
        this.titleBar.addView(this.contentView, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    public final void onAmountSelected(int position) {
        this.selectedIndex = position;
        this.amountEdit.setText(String.valueOf(this.selectedIndex != -1 ? ((Integer) this.amountList.get(this.selectedIndex)).intValue()
                : -1));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent result) {
        // -1 is Activity.RESULT_OK. Code 1 is the confirmation page opened below; on success its
        // result goes up to the page and the host activity closes.
        if ((requestCode == 1) && (resultCode == -1)) {
            setPageResult(getContext(), -1, result);
            ((Activity) getContext()).finish();
        } else if ((requestCode == 2) && (resultCode == -1) && (result != null)) {
            Intent intent = new Intent(getContext(), MiActivity.class);
            intent.putExtra("action_request", getDataAction());
            intent.putExtra("resultOrderId", result.getStringExtra("resultOrderId"));
            intent.putExtra("error", false);
            intent.putExtra("from", result.getStringExtra("from"));
            intent.putExtra("chargetype", String.valueOf(PayChannel.alipay));
            intent.putExtra("classKey", "paycomforali");
            startActivityForResult(getContext(), intent, 1);
        }
    }

    @Override
    protected final void onViewRelease() {
        // Empties and drops the preset list. The list is null here if loadAmounts never ran.
        if (this.amountList != null) {
            this.amountList.clear();
            this.amountList = null;
        }
    }

    @Override
    protected final void onViewPause() {
    }

    @Override
    protected final View createContentView() {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalFadingEdgeEnabled(false);
        // The scroll content's height is fixed at screenHeight minus scaleSize(76).
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, this.screenHeight - scaleSize(76));
        this.contentLayout = new LinearLayout(getContext());
        this.contentLayout.setGravity(1);
        this.contentLayout.setOrientation(1);
        scrollView.addView(this.contentLayout, scrollParams);
        LinearLayout.LayoutParams amountSelectorParams = new LinearLayout.LayoutParams(-1, -2);
        amountSelectorParams.setMargins(0, 0, 0, scaleSize(20));
        this.amountSelector = new AmountSelector(getContext(), this);
        this.amountSelector.setHeaderVisible(false);
        this.contentLayout.addView(this.amountSelector, amountSelectorParams);
        RelativeLayout amountLabelLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.setMargins(scaleSize(20), 0, scaleSize(20), scaleSize(8));
        this.contentLayout.addView(amountLabelLayout, layoutParams2);
        LogTitleButton label = new LogTitleButton(getContext());
        label.setTextColor(-16777216);
        label.setText(SdkResources.getInstance().getString(-1433609351));
        amountLabelLayout.addView(label, new RelativeLayout.LayoutParams(-2, -2));
        LinearLayout line3 = new LinearLayout(getContext());
        line3.setId(line3.hashCode());
        RelativeLayout.LayoutParams line3Params = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 3 is RelativeLayout.BELOW, anchored to the id value label.hashCode().
        line3Params.addRule(3, label.hashCode());
        amountLabelLayout.addView(line3, line3Params);
        this.amountEdit = new SdkEditText(getContext());
        this.amountEdit.setTextColor(-13421773);
        this.amountEdit.setHintTextColor(-3355444);
        this.amountEdit.setHint(SdkResources.getInstance().getString(1379531934));
        this.amountEdit.setEnabled(true);
        this.amountEdit.setFocusable(true);
        this.amountEdit.setTextSize(16.0F);
        this.amountEdit.setBackgroundDrawable(SdkResources.getInstance().getDrawable(-1866562052));
        this.amountEdit.setPadding(scaleSize(20), 0, 0, 0);
        // Keeps the soft keyboard hidden for the amount field when the page opens.
        InputMethodHelper.setKeyboardVisible(this.amountEdit, false);
        LinearLayout.LayoutParams amountEditParams = new LinearLayout.LayoutParams(scaleSize(250), scaleSize(55));
        amountEditParams.rightMargin = scaleSize(8);
        line3.addView(this.amountEdit, amountEditParams);
        LogTitleButton label2 = new LogTitleButton(getContext());
        label2.setTextColor(-16777216);
        label2.setText(SdkResources.getInstance().getString(-1569336216));
        line3.addView(label2, new LinearLayout.LayoutParams(-2, -2));
        LogTitleButton info = new LogTitleButton(getContext());
        info.setTextSize(scaleTextSize(18));
        info.setGravity(3);
        info.setTextColor(-30720);
        info.setTextRes(1338272412);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.leftMargin = scaleSize(18);
        params.bottomMargin = scaleSize(40);
        this.contentLayout.addView(info, params);
        // This is the submit button. onClick finds it by comparing the clicked view's id with its
        // hashCode, then posts message 20000.
        this.infoView = new SdkButton(getContext(), this);
        this.infoView.setTextRes(-490847380);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-1, -2);
        infoParams.setMargins(scaleSize(20), 0, scaleSize(20), scaleSize(20));
        this.contentLayout.addView(this.infoView, infoParams);
        LogTitleButton info2 = new LogTitleButton(getContext());
        info2.setTextColor(-8421505);
        info2.setTextSize(scaleTextSize(20));
        info2.setText(SdkResources.getInstance().getString(972005054));
        LinearLayout.LayoutParams infoParams2 = new LinearLayout.LayoutParams(-2, -2);
        infoParams2.setMargins(scaleSize(30), 0, scaleSize(30), scaleSize(25));
        this.contentLayout.addView(info2, infoParams2);
        // Passes whatever amountList holds at this point. loadAmounts makes the same call again
        // with the filled list.
        this.amountSelector.setAmounts(this.amountList, this);
        return scrollView;
    }

    @Override
    public final void onViewResume() {
    }

    @Override
    public void onClick(View view) {
        // Back closes the host activity. Any other LogTitleButton is treated as a preset amount
        // and handed to amountSelector.select.
        int id = view.getId();
        if (id == this.contentView.getBackButtonId()) {
            ((Activity) getContext()).finish();
        } else if (id == this.infoView.hashCode()) {
            this.handler.sendEmptyMessage(20000);
        } else if ((view instanceof LogTitleButton)) {
            this.amountSelector.select((LogTitleButton) view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
