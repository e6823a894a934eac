package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor SDK's login form: name and password fields and the login, register,
 * help-link and close buttons, whose clicks go to the page. The vendor's captions are not known:
 * each field and button shows a plain word.
 */
public class LoginView extends LinearLayout {
    private final EditText userName;
    private final EditText password;
    private final Button login;
    private final Button register;
    private final Button link;
    private final Button close;

    public LoginView(Context context, View.OnClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        userName = new EditText(context);
        password = new EditText(context);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        userName.setHint("账号");
        password.setHint("密码");
        addView(userName);
        addView(password);
        login = button(context, listener, "登录");
        register = button(context, listener, "注册");
        link = button(context, listener, "帮助");
        close = button(context, listener, "关闭");
    }

    private Button button(Context context, View.OnClickListener listener, String word) {
        Button button = new Button(context);
        button.setText(word);
        button.setId(View.generateViewId());
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    public int getLoginButtonId() {
        return login.getId();
    }

    public int getRegisterButtonId() {
        return register.getId();
    }

    public int getLinkButtonId() {
        return link.getId();
    }

    public int getCloseButtonId() {
        return close.getId();
    }

    public String getUserName() {
        return userName.getText().toString();
    }

    public String getPassword() {
        return password.getText().toString();
    }

    public void setUserName(String name) {
        userName.setText(name);
    }

    public void setPassword(String text) {
        password.setText(text);
    }

    /** Presses the login button. */
    public void submit() {
        login.performClick();
    }

    public void setInputEnabled(boolean enabled) {
        userName.setEnabled(enabled);
        password.setEnabled(enabled);
        login.setEnabled(enabled);
    }

    public void setExtraButtonVisible(boolean visible) {
        register.setVisibility(visible ? VISIBLE : GONE);
    }
}
