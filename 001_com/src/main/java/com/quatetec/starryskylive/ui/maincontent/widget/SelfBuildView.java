/*
 * A panel that shows a QR code and its URL from LocalChannelStore, plus a text action for clearing
 * self-built channels. setSelfBuildVisible drives it: showing notifies EventManager and requests
 * the QR code, while hiding releases the store. The clear text switches style with focus and sends
 * a "showDelSelfBuild" broadcast when clicked. Key presses on it send left to overStepListener and
 * consume up, right and down.
 */
package com.quatetec.starryskylive.ui.maincontent.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.leanback.listener.KeyNavigationListener;
import app.live.ui.EventManager;
import app.image.ImageLoader;
import app.local.LocalChannelStore;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.CarveLineLFrameLayout;

public class SelfBuildView extends CarveLineLFrameLayout implements View.OnKeyListener
{
    public ImageView qrImage;
    public TextView qrText;
    public TextView clearText;

    /**
     * Receives direction 0 on a left press; while it is null, onKey consumes no keys.
     */
    public KeyNavigationListener overStepListener = null;

    public SelfBuildView(@NonNull Context context) {
        this(context, null);
    }

    public SelfBuildView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfBuildView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before scaling and before initViews looks up its
        // children, so the children exist for both steps.
        LayoutInflater.from(context).inflate(R.layout.view_selfbuild, this, true);
        ScaleSizeUtil.getInstance().scaleView(this);
        initViews();
    }

    public boolean hasClearFocus()
    {
        // clearText is assigned in initViews; this has no null check, unlike requestClearFocus.
        return clearText.hasFocus();
    }

    public void requestClearFocus()
    {
        if(clearText != null)
            clearText.requestFocus();
    }

    public final void initViews()
    {
        qrText = findViewById(R.id.selfbuild_qrtv);
        qrImage = findViewById(R.id.selfbuild_qrimg);
        clearText = findViewById(R.id.selfbuild_cleartv);
        // Focus shows the plain text on the item background; losing focus shows it underlined in
        // the text colour with no background.
        clearText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setTxt(hasFocus);
            }
        });
        clearText.setOnKeyListener(this);
        clearText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // The delete flow is started by broadcast, and any exception from sending it
                    // is dropped so the click never throws.
                    Intent intent = new Intent("showDelSelfBuild");
                    view.getContext().sendBroadcast(intent);
                }
                catch (Exception ignored) { }
            }
        });
    }

    private void setTxt(boolean focus)
    {
        // A resource id of 0 removes the background.
        clearText.setBackgroundResource(focus ? R.drawable.bg_item_maincontent : 0);
        if(focus)
        {
            clearText.setText("清空当前自建频道");
        }
        else
        {
            SpannableString clearString = new SpannableString("清空当前自建频道");
            // Both spans cover the whole string, from 0 to its length.
            clearString.setSpan(new UnderlineSpan(), 0, clearString.length(), 0);
            clearString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_txt)),0,clearString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            clearText.setText(clearString);
        }
    }

    public void loadQrCode()
    {
        LocalChannelStore channelDatabase =  LocalChannelStore.getInstance(getContext());
        // The callback fills the URL text and loads the QR image at a width scaled from 210 design
        // units, each time the store answers.
        channelDatabase.requestQrCode(new LocalChannelStore.QrCallback()
        {
            @Override
            public void onResult(String url)
            {
                qrText.setText(url);
                int mWidth = ScaleSizeUtil.getInstance().scaleHeight(210);
                int width = mWidth;
                ImageLoader.loadQrImage(qrImage, url, width, 0);
            }
        });
        // Resets the clear text to its unfocused style on every load, whatever its focus.
        setTxt(false);
    }

    public void setSelfBuildVisible(boolean visible)
    {
        // GONE also frees the panel's layout space.
        this.setVisibility(visible?VISIBLE:GONE);
        if(visible)
        {
            EventManager.getInstance().notifyEvent();
            loadQrCode();
        }
        else
        {
            LocalChannelStore channelDatabase =  LocalChannelStore.getInstance(getContext());
            channelDatabase.release();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only key-down events are handled, so key-up events pass through.
        if(event.getAction() != KeyEvent.ACTION_DOWN)
            return false;

        if(overStepListener == null)
            return false;

        // Left is sent on as direction 0 with null view and holder, and its result decides whether
        // the key is consumed.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            // direction 0: left
            return overStepListener.onKeyNavigate(null,null, 0);
        }
        // These keys are consumed so focus stays on the clear text.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP
        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            return true;

        return false;
    }

    public void setOverStep(KeyNavigationListener overStepListener)
    {
        this.overStepListener = overStepListener;
    }
}
