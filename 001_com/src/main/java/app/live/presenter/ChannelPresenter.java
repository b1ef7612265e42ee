/*
 * Renders live-channel rows for a leanback list and restyles rows already on screen as selection,
 * lock state and the playing channel change. ChannelPresenter supplies ChannelItemPresenter, which
 * inflates one of three layouts by device style. It fills number, name, login tag, favourite mark,
 * corner image and current program, and starts an asynchronous program lookup for each row. The
 * position-based methods fetch the live view holder and item for a row, then route through
 * applyStyle/applyItemStyle for colours and badges and updateLayout/layoutTexts for text widths.
 * Playing state comes from LivePlayController.lastPlayedChannel, and the favourite drawables and
 * number font need the static context set by the constructor.
 */
package app.live.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;
import api.live.ProgramOuterClass;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

import app.live.ui.base.BasePresenter;
import app.channel.ChannelUtil;
import app.account.CacheConfig;
import app.image.ImageLoader;
import app.util.DeviceUtil;
import app.util.FavoriteManager;
import app.util.ProgramManager;
import live.player.controller.LivePlayController;

public class ChannelPresenter extends BasePresenter {
    /**
     * Shared by every instance and by the static styling methods; each construction overwrites it
     * with the application context, and it stays null until the first presenter is built, in which
     * case applyItemStyle skips the favourite drawable.
     */
    public static Context context;

    public ChannelPresenter(Context context) {
        super();
        ChannelPresenter.context = context.getApplicationContext();
    }

    @Override
    public Presenter createPresenter() {
        return new ChannelItemPresenter();
    }

    /**
     * Marks one visible row as selected or not: the root gets the highlight background only when
     * selected, then colours are reapplied in unlocked mode. Rows without a ChannelViewHolder or
     * with a non-channel item are left alone, and any exception from the lookup is swallowed.
     */
    public void setItemSelected(int i, boolean selected) {
        try {
            if (i < 0 || i > getItemCount()) {
                return;
            }
            Presenter.ViewHolder vh = getViewHolder(i);
            Object o = getItem(i);
            if (vh instanceof ChannelViewHolder && o instanceof Channel.PinDao) {
                ChannelViewHolder holder = (ChannelViewHolder) vh;
                holder.rootView.setBackgroundResource(selected ? R.drawable.bg_item_maincontent : 0);
                applyStyle((Channel.PinDao) o, holder, false, selected);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Restores the plain unselected, unlocked colours on one row without touching its root
     * background.
     */
    public void resetItemStyle(int position) {
        try {
            if (position < 0 || position > getItemCount()) {
                return;
            }
            Presenter.ViewHolder vh = getViewHolder(position);
            Object o = getItem(position);
            if (o instanceof Channel.PinDao && vh instanceof ChannelViewHolder) {
                applyStyle((Channel.PinDao) o, (ChannelViewHolder) vh, false, false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Restyles a row in locked mode (hasIcon true), which switches name, program and number to the
     * dimmed colour set unless the row's icon view is already showing.
     */
    public void applyLockedStyle(int position) {
        try {
            if (position < 0 || position > getItemCount()) {
                return;
            }
            Presenter.ViewHolder vh = getViewHolder(position);
            Object o = getItem(position);
            if (o instanceof Channel.PinDao && vh instanceof ChannelViewHolder) {
                applyStyle((Channel.PinDao) o, (ChannelViewHolder) vh, true, false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the playing indicator on this row only if it holds the last played channel, then
     * recomputes text widths; favourite visibility is only read here, through layoutTexts, not
     * changed.
     */
    public void refreshFavIcon(int position) {
        int count = getItemCount();
        if (position < 0 || position >= count) {
            return;
        }
        Object item = getItem(position);
        if (!(item instanceof Channel.PinDao)) {
            return;
        }
        Presenter.ViewHolder vh = getViewHolder(position);
        if (!(vh instanceof ChannelViewHolder)) {
            return;
        }
        Channel.PinDao channel = (Channel.PinDao) item;
        ChannelViewHolder s = (ChannelViewHolder) vh;
        boolean isSelect = ChannelUtil.isSameChannel(LivePlayController.lastPlayedChannel, channel);
        s.getRhythmView().setVisibility(isSelect ? View.VISIBLE : View.GONE);
        updateLayout(s, isSelect);
    }

    /**
     * Walks every row, shows the playing indicator where a row matches the last played channel,
     * and returns the position of the last match, or -1 when there is none or an exception stops
     * the walk. When selectGroup has the same gId as the current group, a row also matches if
     * ChannelUtil.isSameBuildPin accepts it, so this second path applies only inside the playing
     * group. Example: rows 2 and 5 both match; the loop keeps going and returns 5.
     */
    public int updateGroupItems(Channel.PGroup selectGroup) {
        int index = -1;
        try {
            int count = getItemCount();
            boolean reload = selectGroup != null && LivePlayController.currentGroup != null && TextUtils.equals(selectGroup.getGId(), LivePlayController.currentGroup.getGId());
            for (int i = 0; i < count; i++) {
                Object o = getItem(i);
                if (o instanceof Channel.PinDao) {
                    Channel.PinDao b = (Channel.PinDao) o;
                    boolean isSelBoo = false;
                    isSelBoo = isSelBoo || ChannelUtil.isSameChannel(LivePlayController.lastPlayedChannel, b);
                    isSelBoo = isSelBoo || (reload && ChannelUtil.isSameBuildPin(LivePlayController.lastPlayedChannel, b));
                    if (isSelBoo) {
                        index = i;
                    }

                    // Only rows whose holder is a ChannelViewHolder are restyled; the index is
                    // still recorded for the others.
                    Presenter.ViewHolder vh = getViewHolder(i);
                    if (vh instanceof ChannelViewHolder) {
                        ChannelViewHolder s = (ChannelViewHolder) vh;
                        s.getRhythmView().setVisibility(isSelBoo ? View.VISIBLE : View.GONE);
                        updateLayout(s, isSelBoo);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return index;
    }


    /**
     * Caches the row's child views so binding and restyling do not search the tree again;
     * rhythmView is filled lazily from a ViewStub.
     */
    public static class ChannelViewHolder extends Presenter.ViewHolder {
        public View rootView;
        public TextView numView;
        public TextView nameView;
        public View programContainer;
        public ImageView iconView;
        public TextView programView;
        public TextView channelTypeTag;
        public ImageView tagView;
        public ImageView favView;
        public ImageView subscriptView;
        public View numBgView;
        public RhythmView rhythmView;

        public ChannelViewHolder(View view) {
            super(view);
            numView = view.findViewById(R.id.maincontent_channelitem_num);
            nameView = view.findViewById(R.id.maincontent_channelitem_name);
            programView = view.findViewById(R.id.maincontent_channelitem_program);
            favView = view.findViewById(R.id.maincontent_channelitem_fav);
            tagView = view.findViewById(R.id.maincontent_channelitem_tagiv);
            subscriptView = view.findViewById(R.id.maincontent_channelitem_subscript);
            rootView = view.findViewById(R.id.maincontent_channelitem_root);
            numBgView = view.findViewById(R.id.maincontent_channelitem_numbg);
            programContainer = view.findViewById(R.id.maincontent_channelitem_programcontainer);
            iconView = view.findViewById(R.id.maincontent_channelitem_icon);
            channelTypeTag = view.findViewById(R.id.maincontent_channelitem_channel_type_tag);

            // getContext here is the outer class's static context, so a ChannelPresenter must have
            // been constructed before any holder is created; the number font is loaded from assets
            // once per holder.
            Context c = getContext();
            Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/DINAlternateBold.ttf");
            numView.setTypeface(tf);
        }

        public static ImageView getIconView(ChannelViewHolder holder) {
            return holder.iconView;
        }

        public static TextView getChannelTypeTag(ChannelViewHolder holder) {
            return holder.channelTypeTag;
        }

        /**
         * Inflates the stubbed indicator on first use and reuses it afterwards, copying the row's
         * current selected state and enabling its animation once; if inflation throws, the
         * exception is swallowed and the field stays null.
         */
        public RhythmView getRhythmView() {
            try {
                if (rhythmView == null) {
                    rhythmView = (RhythmView) inflateStub(R.id.maincontent_channelitem_stub);
                    rhythmView.setSelected(view.isSelected());
                    rhythmView.setOpenAnimation(true);
                }
            } catch (Throwable ignored) {
            }
            return rhythmView;
        }

        /**
         * A ViewStub can be inflated only once and is replaced in the tree, so a second call for
         * the same id finds no stub; getRhythmView avoids this by caching the result.
         */
        public final View inflateStub(int stubId) {
            ViewStub stub = view.findViewById(stubId);
            return stub.inflate();
        }

        /**
         * In the KK live style the program line collapses only when the favourite is hidden and
         * the program text is empty. Example: favourite hidden with empty text gives GONE, while
         * any program text keeps the line visible.
         */
        public void setFavoriteVisible(boolean visible) {
            if (favView != null) {
                favView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (DeviceUtil.isKkLiveStyle()) {
                if (programView != null && programContainer != null) {
                    String programText = programView.getText().toString();
                    boolean hide = !visible && TextUtils.isEmpty(programText);
                    programContainer.setVisibility(hide ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    public static class ChannelItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // The adv layout is checked first, then KK live, then the default, so adv wins if both
            // styles report true.
            int res;
            if (DeviceUtil.isAdvStyle()) {
                res = R.layout.item_maincontent_channel_adv;
            } else if (DeviceUtil.isKkLiveStyle()) {
                res = R.layout.item_maincontent_channel_kklive;
            } else {
                res = R.layout.item_maincontent_channel;
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, Object item) {
            if (!(vh instanceof ChannelViewHolder) || !(item instanceof Channel.PinDao)) {
                return;
            }
            try {
                Channel.PinDao channel = (Channel.PinDao) item;
                ChannelViewHolder holder = (ChannelViewHolder) vh;
                // Pad the channel number to four digits
                String num = String.valueOf(channel.getPNumber());
                // Example: 7 becomes 0007, while 12345 keeps its five digits.
                while (num.length() < 4) {
                    num = "0" + num;
                }
                holder.numView.setText(num);
                holder.nameView.setText(channel.getPName());
                // In adv style a channel with a nonzero self-build icon shows the icon instead of
                // the number: the number keeps its space (INVISIBLE) while its background is
                // removed.
                boolean isAdv = DeviceUtil.isAdvStyle() && channel.getSelfBuildIcon() != 0;
                holder.numView.setVisibility(isAdv ? View.INVISIBLE : View.VISIBLE);
                ChannelViewHolder.getIconView(holder).setVisibility(isAdv ? View.VISIBLE : View.GONE);
                holder.numBgView.setVisibility(isAdv ? View.GONE : View.VISIBLE);

                // Clearing the program text first keeps a recycled holder from showing the
                // previous channel's program while the lookup is pending.
                holder.programView.setText("");
                String tagTxt = "";
                int tagBg = 0;
                int tago = Color.WHITE;
                // The login tag is filled only for login-only channels while logged out; otherwise
                // empty text and no background are written, which clears a tag left on a recycled
                // holder. KK style uses the crumb colour for the tag text.
                if (ChannelUtil.needsLogin(channel) && !CacheConfig.getInstance().isLoggedIn()) {
                    tagBg = R.drawable.bg_channel_logintag;
                    tagTxt = "登录可看";
                    if (DeviceUtil.isKkLiveStyle()) {
                        tago = holder.nameView.getContext().getResources().getColor(R.color.color_crumb);
                    }
                }
                ChannelViewHolder.getChannelTypeTag(holder).setBackgroundResource(tagBg);
                ChannelViewHolder.getChannelTypeTag(holder).setText(tagTxt);
                ChannelViewHolder.getChannelTypeTag(holder).setTextColor(tago);
                if (!TextUtils.isEmpty(tagTxt)) {
                    ChannelViewHolder.getChannelTypeTag(holder).getPaint().setFakeBoldText(true);
                }

                // The program view's tag marks it as bound so the program callback may write to
                // it, and the root's tag keeps the channel pid so onUnbindViewHolder can cancel
                // the matching request.
                holder.programView.setTag(R.id.tag_program, "TAG_ProgramTv");
                holder.rootView.setTag(R.id.tag_program, channel.getPid());
                boolean hasFav = FavoriteManager.getInstance().isFavorite(channel);
                // show is true only for favourites in KK style, and it stops the callback from
                // collapsing the program container.
                bindProgramName(channel, holder.programView, holder, hasFav && DeviceUtil.isKkLiveStyle());
                // Favourite visibility must be set before updateLayout and applyStyle, which read
                // it to size the texts and to pick the favourite drawable.
                if (hasFav) {
                    holder.favView.setVisibility(View.VISIBLE);
                } else {
                    holder.favView.setVisibility(View.GONE);
                }

                String subscriptUrl = channel.getFootMark();
                if (!TextUtils.isEmpty(subscriptUrl)) {
                    holder.subscriptView.setVisibility(View.VISIBLE);
                    ImageLoader.load(getContext(), subscriptUrl, holder.subscriptView, null);
                } else {
                    holder.subscriptView.setVisibility(View.GONE);

                }

                // The playing indicator appears only on the last played channel; the background
                // reset and the unselected style then clear any highlight a recycled holder kept
                // from setItemSelected.
                boolean isSelect = ChannelUtil.isSameChannel(LivePlayController.lastPlayedChannel, channel);
                holder.getRhythmView().setVisibility(isSelect ? View.VISIBLE : View.GONE);
                holder.getRhythmView().setColor(R.drawable.selector_rhy_default);
                updateLayout(holder, isSelect);
                ((ChannelViewHolder) vh).rootView.setBackgroundResource(0);
                applyStyle(channel, holder, false, false);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            try {
                if (viewHolder instanceof ChannelViewHolder) {
                    // Cancels the pending program request by the pid stored at bind time and
                    // replaces the bound marker, so a callback that arrives after unbind fails the
                    // tag check and leaves the view alone.
                    Object programid = ((ChannelViewHolder) viewHolder).rootView.getTag(R.id.tag_program);
                    if (programid != null) {
                        ProgramManager.getInstance().cancelRequest(programid.toString());
                    }
                    ((ChannelViewHolder) viewHolder).programView.setTag(R.id.tag_program, "-");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Requests programs for the channel asynchronously, and the callback writes only if
         * tagView still carries the bound marker. In label style the container is hidden when no
         * current program is found and show is false; otherwise the container is shown with the
         * current program's name, or with empty text when none is found.
         */
        public final void bindProgramName(Channel.PinDao channel, TextView tagView, ChannelViewHolder vh, boolean show) {
            if (channel == null || tagView == null) {
                return;
            }

            ProgramManager.ProgramCallback callback = new ProgramManager.ProgramCallback() {
                @Override
                public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                    Object tag_program = tagView.getTag(R.id.tag_program);
                    if (tag_program == null || !TextUtils.equals(tag_program.toString(), "TAG_ProgramTv")) {
                        return;
                    }
                    ProgramOuterClass.Program oProgramPlay = ProgramManager.getInstance().findProgram(programs, 0L);
                    boolean hidepro = !show && vh != null && DeviceUtil.isLabelStyle() && (oProgramPlay == null);
                    if (vh != null && vh.programContainer != null) {
                        vh.programContainer.setVisibility(hidepro ? View.GONE : View.VISIBLE);
                    }
                    if (oProgramPlay == null) {
                        tagView.setText("");
                        return;
                    }
                    tagView.setText(oProgramPlay.getName());
                }
            };
            ProgramManager.getInstance().loadPrograms(channel, 0L, callback);
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Forwards to layoutTexts; used both by the list-level methods and by binding.
     */
    public static void updateLayout(ChannelViewHolder holder, boolean selected) {
        layoutTexts(holder, selected);
    }

    public static void applyStyle(Channel.PinDao channel, ChannelViewHolder holder, boolean hasIcon, boolean selected) {
        applyItemStyle(channel, holder, hasIcon, selected);
    }

    // Narrows the name and program texts to leave room for the favourite icon, playing indicator and corner mark
    public static void layoutTexts(ChannelViewHolder vh, boolean selected) {
        if (vh == null) {
            return;
        }

        // The icon offset narrows the program line and the image offset narrows the name line,
        // both in unscaled units subtracted from the style's base width in setMaxTextWidth.
        // Example in default style with the favourite shown, the row playing and a corner mark:
        // program gets 30, name gets 45 + 45 + 65 + 5 = 160, so the name is capped at scaled 345 -
        // 160 = 185.
        int silderOffsetIcon = 0;
        int silderOffsetImg = 0;
        if (vh.favView.getVisibility() == View.VISIBLE) {
            if (DeviceUtil.isKkLiveStyle()) {
                silderOffsetIcon = 55;
            } else {
                silderOffsetIcon = 30;
                silderOffsetImg = 45;
            }
        }

        if (selected) {
            if (DeviceUtil.isKkLiveStyle()) {
                silderOffsetImg += 40;
            } else {
                silderOffsetImg += 45;
            }
        }

        if (vh.subscriptView.getVisibility() == View.VISIBLE) {
            silderOffsetImg += 65;
        }

        // A margin of 5 is always kept on the name line, even when nothing else is shown.
        silderOffsetImg += 5;
        setMaxTextWidth(vh.nameView, silderOffsetImg);
        setMaxTextWidth(vh.programView, silderOffsetIcon);
    }

    /**
     * VIP channels hide the icon and swap number and type tag on selection. Login-only channels
     * show the tag only when unselected and logged out. All others follow the same adv icon rule
     * used at bind time.
     */
    public static void updateIconVisibility(Channel.PinDao channel, ChannelViewHolder holder, boolean selected) {
        try {
            if (ChannelUtil.isVip(channel)) {
                ChannelViewHolder.getIconView(holder).setVisibility(View.GONE);
                if (selected) {
                    ChannelViewHolder.getChannelTypeTag(holder).setVisibility(View.GONE);
                    holder.numView.setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getChannelTypeTag(holder).setVisibility(View.VISIBLE);
                    holder.numView.setVisibility(View.GONE);
                }
            } else if (ChannelUtil.needsLogin(channel)) {
                ChannelViewHolder.getIconView(holder).setVisibility(View.GONE);
                boolean showTagText = !selected && !CacheConfig.getInstance().isLoggedIn();
                ChannelViewHolder.getChannelTypeTag(holder).setVisibility(showTagText ? View.VISIBLE : View.GONE);
                holder.numView.setVisibility(showTagText ? View.GONE : View.VISIBLE);
            } else {
                boolean isAdv = DeviceUtil.isAdvStyle() && channel.getSelfBuildIcon() != 0;
                holder.numView.setVisibility(isAdv ? View.INVISIBLE : View.VISIBLE);
                ChannelViewHolder.getChannelTypeTag(holder).setVisibility(View.GONE);
                ChannelViewHolder.getIconView(holder).setVisibility(isAdv ? View.VISIBLE : View.GONE);
                holder.numBgView.setVisibility(isAdv ? View.GONE : View.VISIBLE);
            }
        } catch (Throwable ignored) {
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void applyItemStyle(Channel.PinDao channel, ChannelViewHolder holder, boolean hasIcon, boolean selected) {
        if (holder == null) {
            return;
        }
        try {
            // Locked styling takes effect only while the row's icon is not visible; then name,
            // program and number take the dimmed colour set.
            boolean showIcon = hasIcon && ChannelViewHolder.getIconView(holder).getVisibility() != View.VISIBLE;
            TextView pName = holder.nameView;
            Resources resources = pName.getContext().getResources();

            int nameTxt;
            int programTxt;
            int numTxt;
            int defaultRhyId;

            // KK style gives the number its own colour set and picks the indicator drawable by
            // selection, while other styles colour the number like the name and pick the indicator
            // drawable by locked state.
            if (DeviceUtil.isKkLiveStyle()) {
                if (showIcon) {
                    nameTxt = resources.getColor(R.color.color_txt);
                } else {
                    nameTxt = resources.getColor(selected ? R.color.color_crumb : R.color.white_90);
                }
                programTxt = showIcon ? resources.getColor(R.color.color_txt60) : (selected ? resources.getColor(R.color.color_crumb) : resources.getColor(R.color.white_70));
                holder.programView.setTextColor(programTxt);
                defaultRhyId = selected ? R.drawable.bg_item_kklive_rhg : R.drawable.selector_rhy_focus;
                holder.getRhythmView().setColor(defaultRhyId);
                numTxt = showIcon ? resources.getColor(R.color.color_crumb) : (selected ? resources.getColor(R.color.white_100) : resources.getColor(R.color.white_80));
            } else {
                if (showIcon) {
                    nameTxt = resources.getColor(R.color.color_txt);
                } else {
                    nameTxt = resources.getColor(selected ? R.color.white_100 : R.color.white_90);
                }
                programTxt = showIcon ? resources.getColor(R.color.color_txt60) : ((DeviceUtil.isAdvStyle() && selected) ? resources.getColor(R.color.white_100) : resources.getColor(R.color.white_70));
                holder.programView.setTextColor(programTxt);
                holder.getRhythmView().setColor(showIcon ? R.drawable.selector_rhy_focus : R.drawable.selector_rhy_default);
                numTxt = nameTxt;
            }

            // Label style rewrites the number text instead of toggling badges. When unselected,
            // logged-out login-only channels show the login text at 18px and VIP channels show VIP
            // at 30px; selected rows always show the plain number at 30px in white.
            if (DeviceUtil.isLabelStyle()) {
                if (selected) {
                    numTxt = resources.getColor(R.color.white);
                } else if (hasIcon) {
                    numTxt = nameTxt;
                } else {
                    numTxt = resources.getColor(ChannelUtil.isVip(channel) ? R.color.color_item_vipend : R.color.white);
                }
                String num = String.valueOf(channel.getPNumber());
                int txtSize = 30;
                if (!selected) {
                    boolean needLogin = ChannelUtil.needsLogin(channel) && !CacheConfig.getInstance().isLoggedIn();
                    if (needLogin) {
                        num = "登录可看";
                        txtSize = 18;
                    } else if (ChannelUtil.isVip(channel)) {
                        num = "VIP";
                    }
                }
                holder.numView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                holder.numView.setText(num);
            } else {
                // Other styles show the tag image for unselected VIP rows, then
                // updateIconVisibility runs last and can override the number visibility just set;
                // an unselected VIP row ends with the number gone and the type tag visible.
                boolean showTag = !selected && ChannelUtil.isVip(channel);
                holder.tagView.setVisibility(showTag ? View.VISIBLE : View.GONE);
                holder.numView.setVisibility(showTag ? View.GONE : View.VISIBLE);
                updateIconVisibility(channel, holder, selected);
            }

            holder.numView.setTextColor(numTxt);
            holder.nameView.setTextColor(nameTxt);
            holder.nameView.setSelected(selected);

            // The favourite drawable follows selection only when the favourite is showing and the
            // static context exists.
            boolean favVisible = holder.favView.getVisibility() == View.VISIBLE;
            Context ctx = getContext();
            if (favVisible && ctx != null) {
                if (selected) {
                    holder.favView.setBackground(ctx.getResources().getDrawable(R.drawable.ic_maincontent_fav_focus));
                } else {
                    holder.favView.setBackground(ctx.getResources().getDrawable(R.drawable.ic_maincontent_fav_isfav));
                }
            }

        } catch (Throwable ignored) {
        }

    }

    /**
     * Caps the width at a style-specific base minus offset, scaled to the screen by ScaleSizeUtil:
     * 325 for adv, 330 for KK live, 345 otherwise, checked in that order.
     */
    public static void setMaxTextWidth(TextView textView, int offset) {
        if (textView == null) {
            return;
        }
        if (DeviceUtil.isAdvStyle()) {
            final int baseWidth = 325;
            textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(baseWidth - offset));
        } else if (DeviceUtil.isKkLiveStyle()) {
            final int baseWidth = 330;
            textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(baseWidth - offset));
        } else {
            final int baseWidth = 345;
            textView.setMaxWidth(ScaleSizeUtil.getInstance().scaleWidth(baseWidth - offset));
        }
    }
}
