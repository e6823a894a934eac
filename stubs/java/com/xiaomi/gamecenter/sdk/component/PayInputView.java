package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the vendor SDK's order panel: the game's icon, the order's figures, the account
 * name and one button that pays or, when the balance is short, recharges. The vendor's caption is
 * not known: the button shows a plain word.
 */
public class PayInputView extends LinearLayout {
    private final ImageView icon;
    private final TextView productName;
    private final TextView price;
    private final TextView balance;
    private final TextView userName;
    private final TextView coinName;
    private final TextView mili;
    private final ProgressBar loading;
    private final TextView error;
    private final Button pay;
    private boolean needAuth;

    public PayInputView(Context context, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        icon = new ImageView(context);
        addView(icon);
        productName = text(context);
        price = text(context);
        coinName = text(context);
        mili = text(context);
        balance = text(context);
        userName = text(context);
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading);
        error = text(context);
        error.setVisibility(GONE);
        pay = new Button(context);
        pay.setId(View.generateViewId());
        pay.setText("确定");
        pay.setOnClickListener(listener);
        addView(pay);
    }

    private TextView text(Context context) {
        TextView view = new TextView(context);
        addView(view);
        return view;
    }

    public int getButtonId() {
        return pay.getId();
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public void setCoinName(String text) {
        coinName.setText(text);
    }

    public void setMili(String text) {
        mili.setText(text);
    }

    public void setProductName(String text) {
        productName.setText(text);
    }

    public void setPrice(String text) {
        price.setText(text);
    }

    public void setBalance(String text) {
        balance.setText(text);
    }

    public void setUserName(String text) {
        userName.setText(text);
    }

    public void setPayEnabled(boolean enabled) {
        pay.setEnabled(enabled);
    }

    public void setPayVisible(boolean visible) {
        pay.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRechargeVisible(boolean visible) {
        if (visible) {
            pay.setVisibility(VISIBLE);
            pay.setEnabled(true);
        }
    }

    public void setLoading(boolean visible) {
        loading.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setErrorVisible(boolean visible) {
        error.setVisibility(visible ? VISIBLE : GONE);
    }
}
