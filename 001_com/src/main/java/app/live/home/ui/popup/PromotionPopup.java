package app.live.home.ui.popup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import api.live.Channel;
import api.market.Product;

import com.audiovisual.live.R;

import app.account.CacheConfig;
import app.channel.ChannelUtil;
import app.image.ImageLoader;
import app.member.MemberManager;
import app.renmelix.RenmeLixManager;
import app.util.AppConfig;
import c.g.a.fragment.DialogCache;

/**
 * The member promotion that RIGHT opens on a member channel for a viewer who isn't a member: the
 * member page's image and a hint; OK opens the product dialog, BACK closes it.
 */
public class PromotionPopup extends BasePopup {
    public static final String TAG = PromotionPopup.class.getName();

    /** Shows the promotion when the server offers membership and has a member page image for it. */
    public static boolean showIfAvailable(FragmentManager manager, Channel.PinDao pin) {
        Product.MemberPage page = MemberManager.getInstance().getMemberPage();
        if (!AppConfig.getInstance().vipOpen || !ChannelUtil.isVip(pin) || CacheConfig.getInstance().isVip()
                || page == null || TextUtils.isEmpty(page.getFImg())) {
            return false;
        }
        PromotionPopup popup = new PromotionPopup();
        Bundle args = new Bundle();
        args.putString("url", page.getFImg());
        popup.setArguments(args);
        DialogCache.show(popup, manager, TAG);
        return true;
    }

    public PromotionPopup() {
        width = 960;
        height = 600;
    }

    @Override
    public void initViews() {
        binding.image.setVisibility(View.VISIBLE);
        ImageLoader.load(context, requireArguments().getString("url"), binding.image, null);
        setMessage(getString(R.string.promotion_tip_popups));
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                dismissAllowingStateLoss();
                RenmeLixManager.getInstance().showProductDialog(-1);
                return true;
            }
            return false;
        });
    }
}
