/*
 * Password step of registration: the user types a password twice. The page checks that both
 * entries match, then checks that the password has at least 8 characters and is neither all digits
 * nor all letters. A password that passes is kept in registeredPassword and given to a
 * RegisterTask; a mismatch or a failed rule only shows a toast. Cancel, the title back button and
 * the back key all log the same statistics event and finish the page. A RESULT_OK reply for
 * request code 1 is passed up as this page's own RESULT_OK.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.ConfirmBar;
import com.xiaomi.gamecenter.sdk.component.PasswordInputView;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;
import unnamed.PersistentCache;
import unnamed.StatisticsLogger;

public class ViewRegistSubPage extends BaseActivityView implements View.OnClickListener
{

    /**
     * Created with this page, so it can reach the page's package-visible fields.
     */
    DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);
    PersistentCache cache = PersistentCache.getInstance();
    private PasswordInputView passwordInput;
    /**
     * Cleared at the start of every onClick; setSubmitLocked sets it from outside the page's
     * methods.
     */
    boolean submitLocked;
    // the new password, kept in memory only, for the sign-in page to sign the new account in
    static String registeredPassword;
    ProgressDialog progressDialog;
    private ButtonLayout buttonLayout;
    private ConfirmBar confirmBar;

    public ViewRegistSubPage(Context context, Intent intent)
    {
        super(context, intent);
    }

    /**
     * Returns the value it was given, so a caller can set the flag and test it in one expression.
     */
    static boolean setSubmitLocked(ViewRegistSubPage page, boolean locked)
    {
        page.submitLocked = locked;
        return locked;
    }

    @Override
    protected final void setupTitleBar()
    {
        buttonLayout = new ButtonLayout(getContext(), this);
        buttonLayout.setBackButton(3015911, -1575181264);
        buttonLayout.setBackgroundId(-207454483);
        titleBar.addView(buttonLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards a successful child result up the chain, so each registration page in turn
        // finishes with RESULT_OK.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK)
        {
            setPageResult(getContext(), Activity.RESULT_OK, null);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    protected final void onViewPause()
    {
    }

    @Override
    protected final void onViewCreated()
    {
    }

    @Override
    protected final View createContentView()
    {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout passwordlinearLayout = new LinearLayout(getContext());
        passwordlinearLayout.setGravity(Gravity.CENTER);
        // The id is set to the hashCode so that passwordInput can be placed BELOW this row.
        passwordlinearLayout.setId(passwordlinearLayout.hashCode());
        passwordlinearLayout
                .setBackgroundDrawable(SdkResources.getInstance().getDrawable(-1985303568));
        RelativeLayout.LayoutParams passwordlinearParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                scaleSize(67));
        passwordlinearParams.setMargins(scaleSize(30), scaleSize(36), scaleSize(30), 0);
        layout.addView(passwordlinearLayout, passwordlinearParams);

        LogTitleButton passwordTip = new LogTitleButton(getContext());
        passwordTip.setTextRes(-207569604);
        passwordTip.setTextColor(0xffff8800);
        passwordTip.setTextSize(scaleTextSize(18));
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordlinearLayout.addView(passwordTip, tipParams);

        passwordInput = new PasswordInputView(getContext());
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        passwordParams.setMargins(scaleSize(30), scaleSize(36), scaleSize(30), scaleSize(20));
        // Resolves only because the tip row's id was set to its hashCode.
        passwordParams.addRule(RelativeLayout.BELOW, passwordlinearLayout.hashCode());
        layout.addView(passwordInput, passwordParams);

        confirmBar = new ConfirmBar(getContext(), this, false);
        RelativeLayout.LayoutParams confirmbarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        confirmbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Same bottom margin as ViewRegistResult's confirm button, so the bars line up across the
        // pages.
        confirmbarParams.setMargins(scaleSize(20), 0, scaleSize(20), scaleSize(73));
        layout.addView(confirmBar, confirmbarParams);
        return layout;
    }

    @Override
    public final void onViewResume()
    {
    }

    @Override
    public void onClick(View v)
    {

        int id = v.getId();
        // Reset before the id is checked, on every click including cancel.
        submitLocked = false;
        // Cancel and the title back button share one path: log code 7, then finish.
        if (id == confirmBar.getCancelId() || id == buttonLayout.getBackButtonId())
        {
            StatisticsLogger.writeLog(getContext(), "gamexm_sdk_login", 7, null);
            ((Activity) getContext()).finish();
        } else
        {
            if (id == confirmBar.getConfirmId())
            {
                String pass = passwordInput.getPassword();
                String checkPass = passwordInput.getConfirmPassword();
                int toastid;
                // Matching is checked first, so a mismatched pair gets the mismatch toast even
                // when the password is also too short.
                if (pass.equals(checkPass))
                {
                    // at least 8 characters, neither digits only nor letters only
                    boolean pattern;
                    // Examples: "ab1" fails on length; "12345678" is all digits; "abcdefgh" is all
                    // letters; "abc12345" has a non-digit 'a' and a non-letter '1', so it passes.
                    // isDigit and isLetter are Unicode-aware, so non-ASCII digits and letters
                    // count too.
                    if (TextUtils.isEmpty(pass) || pass.length() < 8)
                    {
                        pattern = false;
                    } else
                    {
                        boolean allDigits = true;
                        for (int i = 0; i < pass.length(); i++)
                        {
                            if (!Character.isDigit(pass.charAt(i)))
                            {
                                allDigits = false;
                                break;
                            }
                        }
                        if (allDigits)
                        {
                            pattern = false;
                        } else
                        {
                            boolean allLetters = true;
                            for (int i = 0; i < pass.length(); i++)
                            {
                                if (!Character.isLetter(pass.charAt(i)))
                                {
                                    allLetters = false;
                                    break;
                                }
                            }
                            pattern = !allLetters;
                        }
                    }
                    if (!pattern)
                    {
                        // Both resource strings go into a single toast, on separate lines.
                        String toastid1 = SdkResources.getInstance().getString(-737320430);
                        String tips = SdkResources.getInstance().getString(-207569607);
                        Toast.makeText(getContext(),
                                toastid1 + "\n" + tips, Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // Stored before the task starts, so the value is already in place while
                        // registration runs.
                        registeredPassword = pass;
                        StatisticsLogger.writeLog(getContext(), "gamexm_sdk_login", 6, null);
                        // The password is the only argument handed to the task.
                        new RegisterTask(this, (byte) 0).execute(new String[]
                                { pass });
                    }
                } else
                {
                    toastid = -2116231212;
                    Toast.makeText(getContext(), SdkResources.getInstance().getString(toastid),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key after logging code 7 and finishing, the same path as cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            StatisticsLogger.writeLog(getContext(), "gamexm_sdk_login", 7, null);
            ((Activity) getContext()).finish();
            return true;
        }
        return false;
    }
}
