/*
 * First registration step: two tabs choose phone or mail, and a text field takes the account name.
 * On submit, the name and the chosen way are stored in PersistentCache, then the "registsubpage"
 * page opens with request code 1. A RESULT_OK reply to that code finishes this page as well. Each
 * tab uses its own hashCode as its view id, so layout rules and onClick compare ids against
 * hashCode(). isPhoneMode follows the selected tab and picks the entry from regWays.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.component.TabItem;
import com.xiaomi.gamecenter.sdk.component.ButtonLayout;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseActivityView;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;
import com.xiaomi.gamecenter.sdk.ui.SdkButton;
import com.xiaomi.gamecenter.sdk.ui.SdkEditText;
import unnamed.PersistentCache;

public class ViewRegistPage extends BaseActivityView implements View.OnClickListener
{

    /**
     * Index 0 is used in phone mode and index 1 in mail mode; the chosen value is stored under
     * "regist_way".
     */
    private static final String[] regWays =
    {
            "phone", "mail"
    };
    /**
     * Shadows the base class's titleBar field. setupTitleBar reaches the container through
     * super.titleBar and keeps this ButtonLayout here for onClick's back-button check.
     */
    private ButtonLayout titleBar;
    private SdkEditText inputField;
    private SdkButton registButton;
    private TabItem mailTab;
    private TabItem phoneTab;
    /**
     * Starts true, to match createContentView's initial selection of the phone tab.
     */
    private boolean isPhoneMode = true;
    /**
     * A shared singleton; the "reg_username" key written here is the one ViewRegistResult reads.
     */
    private PersistentCache cache = PersistentCache.getInstance();

    /**
     * Takes a view id, which equals the tab's hashCode; any other value leaves both tabs
     * unchanged.
     */
    private void updateTab(int hashCode)
    {
        if (hashCode == phoneTab.hashCode())
        {
            phoneTab.setChecked(true);
            mailTab.setChecked(false);
        } else if (hashCode == mailTab.hashCode())
        {
            phoneTab.setChecked(false);
            mailTab.setChecked(true);
        }
    }

    private void setHintText(int textId)
    {
        inputField.setHint(SdkResources.getInstance().getString(textId));
    }

    public ViewRegistPage(Context context, Intent intent)
    {
        super(context, intent);
    }

    @Override
    protected final void setupTitleBar()
    {
        titleBar = new ButtonLayout(getContext(), this);
        titleBar.setBackButton(-966555247, 67273050);
        titleBar.setBackVisible(true);
        titleBar.setBackgroundId(-207454483);
        titleBar.setTitleColor(0xff000000);
        titleBar.setBackgroundResource(0);
        // The container comes from the base class, reached with super because the field above
        // shadows it.
        super.titleBar.addView(titleBar, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 belongs to the sub-page started by the register button, so a successful
        // registration also closes this page.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK)
        {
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
        RelativeLayout layout = new RelativeLayout(getContext());

        phoneTab = new TabItem(getContext());
        // Using the hashCode as id lets the BELOW rules and onClick refer to the tab through
        // hashCode().
        phoneTab.setId(phoneTab.hashCode());
        phoneTab.setOnClickListener(this);
        phoneTab.setTextId(-211183101);
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, scaleSize(90));
        phoneParams.setMargins(scaleSize(20), scaleSize(20), scaleSize(20), 0);
        layout.addView(phoneTab, phoneParams);

        mailTab = new TabItem(getContext());
        mailTab.setId(mailTab.hashCode());
        mailTab.setOnClickListener(this);
        mailTab.setTextId(-699645310);
        mailTab.setLineVisible(false);

        RelativeLayout.LayoutParams mailParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, scaleSize(90));
        // Resolves only because phoneTab's id was set to its hashCode above.
        mailParams.addRule(RelativeLayout.BELOW, phoneTab.hashCode());
        mailParams.setMargins(scaleSize(20), 0, scaleSize(20), 0);

        layout.addView(mailTab, mailParams);

        inputField = new SdkEditText(getContext());
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.BELOW, mailTab.hashCode());
        nameParams.setMargins(scaleSize(20), scaleSize(20), scaleSize(20), 0);
        layout.addView(inputField, nameParams);

        registButton = new SdkButton(getContext(), this);
        registButton.setTextRes(2108251894);
        RelativeLayout.LayoutParams registParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The register button is pinned to the bottom, apart from the stacked tabs and input
        // field.
        registParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        registParams.setMargins(scaleSize(20), 0, scaleSize(20), scaleSize(20));
        layout.addView(registButton, registParams);

        // The initial state is phone mode: phone tab checked and the phone hint shown, matching
        // isPhoneMode's default.
        updateTab(phoneTab.hashCode());
        setHintText(-519421606);

        return layout;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The back button is checked first, then the two tabs, then register; the first match
        // wins.
        if (id == titleBar.getBackButtonId())
        {
            ((Activity) getContext()).finish();
        } else if (id == phoneTab.hashCode())
        {
            // Changing the mode also switches the hint, so the field prompts for the matching kind
            // of input.
            this.isPhoneMode = true;
            updateTab(id);
            setHintText(-519421606);
        } else if (id == mailTab.hashCode())
        {
            this.isPhoneMode = false;
            updateTab(id);
            setHintText(2062311467);
        } else if (id == registButton.hashCode())
        {
            Editable input = inputField.getText();
            String inputContent = input.toString();

            // Empty input stores nothing and opens no page.
            if (!TextUtils.isEmpty(inputContent))
            {
                String regWay = isPhoneMode ? regWays[0] : regWays[1];
                // Both keys are written and saved before the sub-page starts.
                cache.put("reg_username", inputContent);
                cache.put("regist_way", regWay);
                cache.save();

                ActionTransfor.DataAction dataAction = getDataAction();

                Intent intent = new Intent(getContext(), MiActivity.class);
                // Passes this page's data action on, so the sub-page works on the same request.
                intent.putExtra("action_request",
                        dataAction);
                intent.putExtra("classKey",
                        "registsubpage");
                startActivityForResult(getContext(), intent,
                        1);
            } else
            {

                @SuppressWarnings("unused")
                boolean phoneMode = isPhoneMode;
            }

        }
    }

    @Override
    public final void onViewResume()
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false leaves the back key to the default handling.
        return false;
    }
}
