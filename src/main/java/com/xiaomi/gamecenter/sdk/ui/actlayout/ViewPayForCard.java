/*
 * Runs a prepaid phone-card payment behind an empty, full-size content view with the title bar
 * hidden. The constructor unpacks a CardBuyInfo from the action bundle and queues message 10000 on
 * handler. Static helpers, none called inside this file, cover the rest of the flow. They check
 * card number and password lengths for a carrier, start the payment thread under a progress
 * dialog, start a status thread for an order id, send a payment report, and close the page with a
 * result code.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.b;
import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.CarrierType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;

import unnamed.PaymentReportThread;

/**
 * Card payment step with no visible content of its own: the titleBar is hidden and only the
 * dimmed mask shows. Card data comes from the action bundle.
 */
public class ViewPayForCard extends BaseActivityView {
    ProgressDialog progressDialog;
    CardBuyInfo cardInfo;
    boolean enabled = true;

    /**
     * Gets message 10000 from the constructor.
     */
    Handler handler = new CardPayHandler(this);

    public ViewPayForCard(Context context, Intent action) {
        super(context, action);
        ActionTransfor.DataAction actionData = getDataAction();
        if (actionData != null) {
            Bundle extra = actionData.bundle;
            // Android needs a class loader on the bundle before unparceling, so the SDK's loader
            // is set first; otherwise getParcelable cannot resolve the CardBuyInfo class.
            extra.setClassLoader(MiBuyInfoOnline.class.getClassLoader());
            this.cardInfo = ((CardBuyInfo) extra.getParcelable("CardInfo"));
        }

        this.handler.sendEmptyMessage(10000);
    }

    /**
     * Reuses a held dialog instead of stacking a new one, then starts the card payment thread. The
     * user cannot cancel the dialog.
     */
    static void startCardPay(ViewPayForCard view) {
        if (view.progressDialog == null) {
            String message = SdkResources.getInstance().getString(-1821407246);
            view.progressDialog = ProgressDialog.show(view.getContext(), null, message);
            view.progressDialog.setCancelable(false);
        }
        new CardPayThread(view).start();
    }

    /**
     * Dismisses the dialog if it is showing, records the result with the given code and closes the
     * host activity. A failing dismiss is printed and does not stop the finish.
     */
    static void dismissAndFinish(ViewPayForCard view, ActionResult result, int code) {
        try {
            if (view.progressDialog != null && view.progressDialog.isShowing()) {
                view.progressDialog.dismiss();
                view.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setActionResult(result, code);
        ((Activity) view.getContext()).finish();
    }

    static void startStatusCheck(ViewPayForCard view, String orderId) {
        new CardStatusThread(view, orderId).start();
    }

    // The second and third values are passed to the thread in swapped order
    static void startCardReport(String first, String second, String third, String fourth) {
        new PaymentReportThread(first, third, second, fourth, null).start();
    }

    // Checks the card number and password lengths allowed for the carrier
    static boolean isCardValid(ViewPayForCard view, CarrierType carrier, String cardNo, String cardPassword) {
        // Only exact length pairs pass: CMCC 17/18, 16/17, 16/21 or 10/8; UNICOM 15/19; TELCOM
        // 19/18. Example: a 12-digit CMCC number passes the under-10 check, matches no CMCC length
        // and falls through to the final false. Null strings throw.
        boolean valid = true;
        int length = cardNo.length();
        int passwordLength = cardPassword.length();
        if (carrier == CarrierType.CMCC) {
            if (length < 10) {
                return false;
            }
            if (length == 17) {
                if (passwordLength == 18) {
                    return valid;
                }
                return false;
            }
            if (length == 16) {
                if (passwordLength != 17 && passwordLength != 21) {
                    valid = false;
                }
                return valid;
            }
            if (length == 10) {
                if (passwordLength != 8) {
                    valid = false;
                }
                return valid;
            }
        }
        if (carrier == CarrierType.UNICOM) {
            if (length == 15 && passwordLength == 19) {
                return valid;
            }
            return false;
        }
        if (carrier == CarrierType.TELCOM) {
            if (length == 19 && passwordLength == 18) {
                return valid;
            }
            return false;
        }
        return false;
    }

    @Override
    protected final View createContentView() {
        // For horizontal apps the host activity is set to landscape (0 is
        // SCREEN_ORIENTATION_LANDSCAPE) before the empty content is built.
        if (b.I().getAppInfo().getOrientation() == ScreenOrientation.horizontal) {
            ((Activity) getContext()).setRequestedOrientation(0);
        }
        RelativeLayout titleBar = new RelativeLayout(getContext());
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        return titleBar;
    }

    @Override
    protected final RelativeLayout.LayoutParams getContentLayoutParams() {

        // Setting the background color is a side effect of supplying the layout params.
        this.backgroundLayout.setBackgroundColor(1342177280);
        return new RelativeLayout.LayoutParams(-1, -1);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent result) {
    }

    @Override
    protected final void onViewRelease() {
    }

    @Override
    protected final void onViewPause() {
    }

    @Override
    protected final void setupTitleBar() {
        this.titleBar.setVisibility(8);
    }

    @Override
    public final void onViewResume() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
