/*
 * Final registration screen, fixed to portrait. It shows the registered name from PersistentCache
 * and the phone number from the intent with its middle digits masked. Below them come a fixed hint
 * line, a centred image and a tip above the confirm button. Confirm returns RESULT_OK to the
 * caller and finishes the page. Building the page logs a login statistics event. onViewCreated
 * writes into firstLine and secondLine, so createContentView must already have created them.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;
import com.xiaomi.gamecenter.sdk.ui.SdkButton;
import unnamed.PersistentCache;
import unnamed.StatisticsLogger;

public class ViewRegistResult extends BaseActivityView implements View.OnClickListener
{

    /**
     * The shared cache that holds "reg_username" from the registration page.
     */
    private PersistentCache strings = PersistentCache.getInstance();
    private SdkButton confirmButton;
    private ButtonLayout contentView;
    private LogTitleButton firstLine;
    private LogTitleButton secondLine;

    public ViewRegistResult(Context context, Intent intent)
    {
        super(context, intent);
        // Logs once per construction, under "gamexm_sdk_login" with code 9.
        StatisticsLogger.writeLog(getContext(), "gamexm_sdk_login", 9, null);
    }

    @Override
    protected final void setupTitleBar()
    {
        contentView = new ButtonLayout(getContext(), this);
        contentView.setBackgroundId(-207454483);
        // -1, -1 are the MATCH_PARENT values for both dimensions.
        titleBar.addView(contentView, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    protected final void onViewPause()
    {
    }

    @Override
    protected final void onViewCreated()
    {
        // If either value is missing, the method returns early and neither line gets text.
        String userName = strings.getString("reg_username");
        String ticket = getIntent().getStringExtra("phone_number_reg");
        if (userName == null || ticket == null)
        {
            return;
        }
        if (userName != null)
        {
            // Html.fromHtml lets the formatted resource string carry markup around the name.
            String s = SdkResources.getInstance().getString(-635143836);
            String s1 = String.format(s, new Object[]
            {
                    userName
            });
            firstLine.setText(Html.fromHtml(s1));
        }
        if (ticket != null)
        {
            String s2 = SdkResources.getInstance().getString(1785383005);
            // masks the middle digits of the phone number
            String s3 = ticket.length() >= 7 ? ticket.substring(0, 3) + "****" + ticket.substring(7) : ticket;
            // Masking keeps the first three characters and everything from index 7 on:
            // "12345678901" becomes "123****8901", "1234567" becomes "123****", and strings
            // shorter than 7 stay unmasked.
            String s4 = String.format(s2, new Object[]
            { s3});
            secondLine.setText(Html.fromHtml(s4));
        }
    }


    @Override
    protected final View createContentView()
    {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout textLinear = new LinearLayout(getContext());
        textLinear.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text column sits 63 scaled units from the top, with 50 on each side.
        linearParams.setMargins(scaleSize(50), scaleSize(63), scaleSize(50), 0);
        layout.addView(textLinear, linearParams);

        confirmButton = new SdkButton(getContext(), this);
        confirmButton.setText(SdkResources.getInstance().getString(-1435892068));
        confirmButton.setTextColor(0xff000000);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The 73-unit bottom margin leaves room below the button; the tip text is placed above it.
        buttonParams.setMargins(scaleSize(20), 0, scaleSize(20), scaleSize(73));
        layout.addView(confirmButton, buttonParams);

        firstLine = new LogTitleButton(getContext());
        firstLine.setTextSize(scaleTextSize(20));
        LinearLayout.LayoutParams firstLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLinear.addView(firstLine, firstLineParams);

        secondLine = new LogTitleButton(getContext());
        secondLine.setTextSize(scaleTextSize(20));
        LinearLayout.LayoutParams secondLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLineParams.topMargin = scaleSize(10);
        textLinear.addView(secondLine, secondLineParams);

        LogTitleButton thirdLine = new LogTitleButton(getContext());
        thirdLine.setTextSize(scaleTextSize(20));
        thirdLine.setText(SdkResources.getInstance().getString(-1739217699));
        // The third line has fixed text in a light grey, unlike the two lines filled in from data.
        thirdLine.setTextColor(0xffCCCCCC);
        LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        thirdParams.topMargin = scaleSize(25);
        textLinear.addView(thirdLine, thirdParams);

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundDrawable(SdkResources.getInstance().getDrawable(-1337449970));
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                scaleSize(422), scaleSize(278));
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The image is centred on its own and does not follow the text column or the button.
        layout.addView(imageView, imageParams);

        LogTitleButton topTipText = new LogTitleButton(getContext());
        topTipText.setTextColor(0xff7F7F7F);
        topTipText.setTextSize(scaleTextSize(20));
        topTipText.setText(SdkResources.getInstance().getString(-1798714467));

        RelativeLayout.LayoutParams topTipTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        topTipTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Relies on confirmButton's id equal to its hashCode, the same assumption onClick makes.
        topTipTextParams.addRule(RelativeLayout.ABOVE, confirmButton.hashCode());
        topTipTextParams.bottomMargin = scaleSize(5);
        layout.addView(topTipText, topTipTextParams);
        return layout;
    }

    @Override
    public final void onViewResume()
    {
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == confirmButton.hashCode())
        {
            // RESULT_OK is set before finish so the caller sees it in onActivityResult.
            setPageResult(getContext(), Activity.RESULT_OK, null);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false leaves the back key to the default handling.
        return false;
    }
}
