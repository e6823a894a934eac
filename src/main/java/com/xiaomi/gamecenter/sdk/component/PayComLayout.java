/*
 * Builds the payment result screen in code and lets the caller update it as a trade moves on. The
 * constructor fills this RelativeLayout with three regions. At the top is a column with the status
 * icon, amount, status text and a hidden processing tip row. At the bottom, a hint line sits above
 * two buttons that share one slot. In the middle is a centered block of labels, the last of which
 * is filled from LocalCredentialCache when a cached entry exists. One click listener, given at
 * construction, serves the tip's action button and both bottom buttons, and callers then drive the
 * screen through updateStatus, setHintText, setProcessing and the visibility and enabled setters.
 */
package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.protocol.TradeStatus;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;
import com.xiaomi.gamecenter.sdk.ui.SdkButton;

public class PayComLayout extends RelativeLayout {

    private ImageView statusIcon;
    private LogTitleButton amountText;
    private LogTitleButton statusText;
    private LogTitleButton actionButton;
    private LinearLayout tipLayout;
    private ImageView loadingIcon;
    private LogTitleButton hintText;
    private SdkButton confirmButton;
    private View.OnClickListener clickListener;
    private SdkButton secondaryButton;
    /**
     * Indexed in step with statusColors: slot 0 is read for WAIT_BUYER_PAY, 1 for TRADE_SUCCESS
     * and 2 for TRADE_FAIL in updateStatus. Being static, these drawables are fetched once when
     * the class initializes, so SdkResources.getInstance() must be able to serve them by the first
     * use of PayComLayout.
     */
    public static final Drawable[] statusIcons = new Drawable[]{
            SdkResources.getInstance().getDrawable(-1154275420),
            SdkResources.getInstance().getDrawable(-591423655),
            SdkResources.getInstance().getDrawable(-1422723749)};
    /**
     * Text colors paired with statusIcons by index; slot 2 is also used for the tip row's action
     * button text.
     */
    public static final int[] statusColors = new int[]{
            -16744975,
            -13395712,
            -30720};

    public PayComLayout(Context context, OnClickListener onClickListener) {
        super(context);
        // Kept so the same listener can be attached to actionButton, confirmButton and
        // secondaryButton below.
        clickListener = onClickListener;

        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout centerLayout = new LinearLayout(getContext());
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Added with no alignment rule, so it sits at the top of this RelativeLayout; the other
        // two regions are placed by their own rules.
        this.addView(centerLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        statusIcon = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                BaseActivityView.scaleSize(100),
                BaseActivityView.scaleSize(100));
        lp.topMargin = BaseActivityView.scaleSize(106);
        centerLayout.addView(statusIcon, lp);

        amountText = new LogTitleButton(getContext());
        amountText.setTextSize(BaseActivityView
                .scaleTextSize(30));
        amountText.setTextColor(Color.rgb(51, 51, 51));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = BaseActivityView.scaleSize(8);
        centerLayout.addView(amountText, lp);

        statusText = new LogTitleButton(getContext());
        statusText.setTextSize(BaseActivityView.scaleTextSize(18));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = BaseActivityView.scaleSize(8);
        centerLayout.addView(statusText, lp);

        tipLayout = new LinearLayout(getContext());
        // Starts INVISIBLE rather than GONE, so the row keeps its scaled 72 height and nothing
        // around it shifts when setProcessing shows it.
        tipLayout.setVisibility(View.INVISIBLE);
        tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tipLayout.setBackgroundDrawable(SdkResources.getInstance().getDrawable(-1985303568));
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BaseActivityView.scaleSize(72));
        lp.setMargins(BaseActivityView.scaleSize(40), BaseActivityView.scaleSize(90),
                BaseActivityView.scaleSize(40), 0);
        centerLayout.addView(tipLayout, lp);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setBackgroundDrawable(SdkResources.getInstance().getDrawable(1508012377));
        LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(
                BaseActivityView.scaleSize(33), BaseActivityView.scaleSize(33));
        imageViewLp.gravity = Gravity.CENTER_VERTICAL;
        tipLayout.addView(loadingIcon, imageViewLp);

        actionButton = new LogTitleButton(getContext());
        actionButton.setTextSize(14);
        actionButton.setOnClickListener(clickListener);
        actionButton.setTextColor(statusColors[2]);
        actionButton.setGravity(Gravity.CENTER_VERTICAL);
        actionButton.setText(SdkResources.getInstance().getString(1338272414));
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLp.leftMargin = BaseActivityView.scaleSize(5);
        buttonLp.gravity = Gravity.CENTER_VERTICAL;
        tipLayout.addView(actionButton, buttonLp);

        RelativeLayout bottomLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.setMargins(0, 0, 0, BaseActivityView.scaleSize(110));
        // Pins the hint and buttons to the bottom edge, raised by a scaled 110 margin.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomLayout, rl);

        hintText = new LogTitleButton(getContext());
        hintText.setTextColor(Color.rgb(127, 127, 127));
        hintText.setTextSize(BaseActivityView
                .scaleTextSize(20));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams
                .setMargins(0, BaseActivityView.scaleSize(0), 0, BaseActivityView.scaleSize(5));
        bottomLayout.addView(hintText, layoutParams);

        confirmButton = new SdkButton(getContext(), clickListener);
        confirmButton.setTextColor(-16777216);
        confirmButton.setTextRes(1338272415);
        RelativeLayout.LayoutParams buttonRl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, BaseActivityView.scaleSize(66));
        buttonRl.setMargins(BaseActivityView.scaleSize(20), 0, BaseActivityView.scaleSize(20), 0);
        buttonRl.addRule(RelativeLayout.BELOW, hintText.hashCode());
        bottomLayout.addView(confirmButton, buttonRl);

        secondaryButton = new SdkButton(getContext(), clickListener);
        // Hidden at first, so confirmButton is the one seen in the shared slot until
        // setSecondaryVisible changes it.
        secondaryButton.setVisibility(View.INVISIBLE);
        secondaryButton.setTextRes(-1378810209);
        buttonRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                BaseActivityView.scaleSize(66));
        buttonRl.addRule(RelativeLayout.BELOW, hintText.hashCode());
        buttonRl.setMargins(BaseActivityView.scaleSize(20), 0, BaseActivityView.scaleSize(20), 0);
        // Same size, rules and margins as confirmButton, so both buttons occupy one slot and
        // overlap; setConfirmVisible and setSecondaryVisible choose which one shows.
        bottomLayout.addView(secondaryButton, buttonRl);

        LinearLayout footLinearLayout = new LinearLayout(getContext());
        footLinearLayout.setOrientation(LinearLayout.VERTICAL);
        footLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered in the whole layout, independent of the top column and bottom block.
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(footLinearLayout, rl);

        LogTitleButton tipLabel = createLabel(Color.rgb(51, 51, 51),
                               Gravity.CENTER_VERTICAL, 533857925);
        footLinearLayout.addView(tipLabel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Key -1 is nonzero, so createLabel still looks it up; the setText below then replaces
        // that text with HTML-rendered markup.
        LogTitleButton blueTipLabel = createLabel(-36352,
                                   Gravity.CENTER_VERTICAL, -1);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.topMargin = BaseActivityView.scaleSize(3);
        footLinearLayout.addView(blueTipLabel, flp);
        blueTipLabel
                .setText(Html.fromHtml(SdkResources.getInstance()
                        .getString(-631486366)));

        LogTitleButton phoneNumberLabel = createLabel(Color.rgb(
                51, 51, 51), Gravity.CENTER_VERTICAL, -1);
        flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.topMargin = BaseActivityView.scaleSize(15);
        footLinearLayout.addView(phoneNumberLabel, flp);
        // With no cached credential the label keeps the text createLabel set from key -1;
        // otherwise the cached name is formatted into the resource string and rendered as HTML.
        LocalCredentialCache localCache = LocalCredentialCache.getCached();
        if (localCache != null) {
            phoneNumberLabel.setText(Html.fromHtml(String.format(SdkResources
                    .getInstance().getString(-630567867), localCache.getName())));
        }
    }

    // The gravity argument is not applied to the label.
    private LogTitleButton createLabel(int color, int gravity, int string) {
        LogTitleButton textView = new LogTitleButton(getContext());
        textView.setTextColor(color);
        // Only 0 skips the lookup; any other key, including -1, is resolved and set.
        if (string != 0) {
            textView.setText(SdkResources.getInstance().getString(string));
        }
        // A fixed 16, not passed through scaleTextSize like the views built in the constructor.
        textView.setTextSize(16.0F);
        return textView;
    }

    public final int getSecondaryButtonId() {
        // The shared click listener can match a clicked view's hashCode against this value to tell
        // the secondary button apart.
        return secondaryButton.hashCode();
    }

    public final void updateStatus(TradeStatus tradeStatus,
                                   String amount, String statusMessage) {
        // The three checks are independent, and any other status leaves icon and color as they
        // were. Example: updateStatus(TRADE_SUCCESS, "", "Paid") takes icon and color from slot 1,
        // sets the status text to "Paid", and keeps the old amount because the empty amount is
        // skipped.
        if (tradeStatus == TradeStatus.WAIT_BUYER_PAY) {
            statusIcon.setBackgroundDrawable(statusIcons[0]);
            statusText.setTextColor(statusColors[0]);
        }
        if (tradeStatus == TradeStatus.TRADE_SUCCESS) {
            statusIcon.setBackgroundDrawable(statusIcons[1]);
            statusText.setTextColor(statusColors[1]);
        }
        if (tradeStatus == TradeStatus.TRADE_FAIL) {
            statusIcon.setBackgroundDrawable(statusIcons[2]);
            statusText.setTextColor(statusColors[2]);
        }
        // Null or empty input keeps the previous text, so a caller can change only the status icon
        // and color.
        if (!TextUtils.isEmpty(statusMessage)) {
            statusText.setText(statusMessage);
        }
        if (!TextUtils.isEmpty(amount)) {
            amountText.setText(amount);
        }
    }

    public final void setHintText(String hint) {
        // Null leaves the current hint unchanged; an empty string is still formatted and shown.
        if (hint != null) {
            String formatString = SdkResources.getInstance().getString(
                    1338272416);
            // The hint is the only argument given to the resource format string.
            hintText.setText(String.format(formatString, hint));
        }
    }

    public final void setConfirmEnabled(boolean isEnabled) {
        if (isEnabled) {
            // The same color the constructor gives the button, so re-enabling restores its first
            // look.
            confirmButton.setTextColor(-16777216);
        } else {
            confirmButton.setTextColor(Color.LTGRAY);
        }
        // Set after the color so the button's look and clickability change together.
        confirmButton.setEnabled(isEnabled);
    }

    public final void hideHint(boolean isButtonEnabled) {
        // INVISIBLE keeps the hint's space, so the buttons below it do not move up.
        hintText.setVisibility(View.INVISIBLE);
    }

    public final void setSecondaryVisible(boolean isVisible) {
        if (isVisible) {
            // Shown in the slot confirmButton also occupies; pair with setConfirmVisible(false) to
            // avoid both being visible.
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            secondaryButton.setVisibility(View.INVISIBLE);
        }
    }

    public final int getConfirmButtonId() {
        // Compared by the shared click listener against the clicked view's hashCode to recognize
        // the confirm button.
        return confirmButton.hashCode();
    }

    /**
     * Shows the tip row with its loading icon while a payment is being checked.
     */
    public final void setProcessing(boolean isProcessing) {
        // Toggles between VISIBLE and INVISIBLE, never GONE, so the column's layout stays fixed.
        tipLayout.setVisibility(isProcessing ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setConfirmVisible(boolean isVisible) {
        if (isVisible) {
            // INVISIBLE keeps the slot's space, which secondaryButton can fill.
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }
}
