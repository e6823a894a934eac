package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor SDK's new-password form: the password and the same again.
 */
public class PasswordInputView extends LinearLayout {
    private final EditText password;
    private final EditText confirmPassword;

    public PasswordInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        password = field(context);
        confirmPassword = field(context);
    }

    private EditText field(Context context) {
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(field);
        return field;
    }

    public String getPassword() {
        return password.getText().toString();
    }

    public String getConfirmPassword() {
        return confirmPassword.getText().toString();
    }
}
