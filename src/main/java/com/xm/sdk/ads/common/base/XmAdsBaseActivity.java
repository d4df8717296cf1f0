package com.xm.sdk.ads.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.ads.R;

/**
 * Base of the SDK's screens: the layout of getLayoutId() with a title bar (a back control and a
 * title), then initView, initData and initListener, in that order.
 */
public abstract class XmAdsBaseActivity extends Activity {

    private ImageView titleBack;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before the title views are looked up.
        setContentView(getLayoutId());
        // This throws ClassCastException if the layout uses these ids for other view types.
        titleBack = (ImageView) findView(R.id.xm_ads_iv_title_back);
        titleText = (TextView) findView(R.id.xm_ads_tv_title);
        // A layout without a title bar leaves both views null. The title setters then do nothing.
        if (!CheckUtils.isNull(titleBack)) {
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleBackClick();
                }
            });
        }
        // initView runs after the title bar is wired, so subclasses can already call setTitleText
        // and setBackIcon there.
        initView(savedInstanceState);
        initData(savedInstanceState);
        initListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * Finishes the screen, with the system's closing animation.
     */
    protected void close(boolean animated) {
        finish();
    }

    protected void setBackIcon(int resId) {
        if (!CheckUtils.isNull(titleBack)) {
            titleBack.setImageResource(resId);
        }
    }

    /**
     * The colour of the title bar's title.
     */
    @Override
    public void setTitleColor(int color) {
        // super colours the window title; the layout's own title view is coloured too.
        super.setTitleColor(color);
        if (!CheckUtils.isNull(titleText)) {
            titleText.setTextColor(color);
        }
    }

    protected void setTitleText(String title) {
        if (!CheckUtils.isNull(titleText)) {
            titleText.setText(title);
        }
    }

    /**
     * The title bar's back control.
     */
    protected void onTitleBackClick() {
        onBackAction();
    }

    /**
     * The back key.
     */
    protected void onBackAction() {
        close(true);
    }
}
