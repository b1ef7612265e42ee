/*
 * Renders leanback rows for stream menu entries, each bound from a MenuStreamData with a title, an
 * optional tag, a selection icon and colours that depend on focus. At bind time the item presenter
 * sets the title and tag. It then calls updateItemState right away and again from a per-row focus
 * listener, so colour and icon follow both focus and the item's own selected flag. VIP colours,
 * icons and background apply only when the RenmeLixManager singleton reports enabled and the item
 * level is 2. Errors during binding and styling are caught and ignored.
 */
package app.live.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MenuStreamData;

import app.live.ui.base.BasePresenter;
import app.live.ui.AppSettings;
import app.image.ImageLoader;
import app.renmelix.RenmeLixManager;
import app.live.ui.ScaleAnimator;

public class StreamMenuPresenter extends BasePresenter {

    public static class StreamMenuItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Scaling runs once per created view, so reused holders are not scaled again on
            // rebind.
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_stream,parent,false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new StreamMenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if(!(viewHolder instanceof StreamMenuViewHolder)){
                return;
            }
            try {
                final StreamMenuViewHolder holder = (StreamMenuViewHolder) viewHolder;
                if (item instanceof MenuStreamData) {
                    final MenuStreamData streamMenu = (MenuStreamData) item;
                    // In debug mode the stream id is appended on a second line and drawn at a
                    // smaller scaled size.
                    if(AppSettings.isDebugMode()){
                        String name=streamMenu.getTitle()+"\n("+streamMenu.getStreamId()+")";
                        SpannableString spannableString=new SpannableString(name);
                        // The span starts at the title length and runs to the end, so only the
                        // appended part shrinks; for a title "News" and id 7, the text is
                        // "News\n(7)" and the span covers indices 4 to 8.
                        spannableString.setSpan(new AbsoluteSizeSpan(ScaleSizeUtil.getInstance().scaleTextSize(13.0F)),streamMenu.getTitle().length(),spannableString.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.title.setText(spannableString);
                    }else {
                        holder.title.setText(streamMenu.getTitle());
                    }

                    //是否显示会员标签
                    boolean show = RenmeLixManager.getInstance().enabled &&(streamMenu.getLevel() == 2 || streamMenu.isSpeed());
                    // Visibility is set on every bind, so a reused row drops a tag left over from
                    // an earlier item.
                    holder.vipTag.setVisibility(show ? View.VISIBLE:View.GONE);
                    if(show){
                        // applySourceTag can still hide the tag that was just made visible, when
                        // the source state is 4.
                        applySourceTag(streamMenu,holder.vipTag);
                    }
                    //是否是vip
                    final boolean vipFocus = streamMenu.getLevel() == 2 && RenmeLixManager.getInstance().enabled;

                    // The listener is replaced on each bind and captures this item and its
                    // vipFocus value.
                    holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // VIP rows get their own focused background; every unfocused row gets
                            // the default one.
                            v.setBackgroundResource(hasFocus ? (vipFocus ? R.drawable.selector_item_menu_vipfocus : R.drawable.selector_item_menu_focus) : R.drawable.selector_item_menu_default);
                            updateItemState(holder,streamMenu,hasFocus,vipFocus);
                            ScaleAnimator.playSurprise(v,hasFocus);
                        }
                    });

                    // Passes the row's current focus as the focus flag.
                    updateItemState(holder,streamMenu,holder.root.hasFocus(),vipFocus);
                }
            }catch (Exception e){}
        }

        /**
         * Maps the source state to the tag's text, background, text colour and leading icon: state
         * 1 gets the VIP look with the VIP speed icon, 2 the VIP look with no icon, 4 hides the
         * tag, and any other value the plain speed look with the speed icon.
         */
        public final void applySourceTag(MenuStreamData streamMenu, TextView tagView) {
            if(streamMenu==null||tagView==null){
                return;
            }
            final int sourceState=streamMenu.getSourceState();
            // State 4 hides the tag so no text or look from an earlier bind stays visible.
            if(sourceState==4){
                tagView.setVisibility(View.GONE);
                return;
            }
            // These defaults are what the final else branch keeps, with only the icon added there.
            String tagText="加速";int resBgId= R.drawable.bg_speedtag_menu;int resTextColorId=R.color.white;
            Drawable startDraw=null;
            if(sourceState==1){
                tagText="会员加速";resBgId= R.drawable.bg_viptag_menu;resTextColorId=R.color.color_viptxt_focus;
                Drawable drawable=ContextCompat.getDrawable(tagView.getContext(), R.drawable.ic_vipsource_speed);
                ScaleSizeUtil scaleSizeUtil=ScaleSizeUtil.getInstance();
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds are
                // set here to its scaled intrinsic size; without them the icon would not show.
                drawable.setBounds(0,0,scaleSizeUtil.scaleWidth(drawable.getIntrinsicWidth()),scaleSizeUtil.scaleHeight(drawable.getIntrinsicHeight()));

                startDraw=drawable;
            }else if(sourceState==2){
                // startDraw stays null here, which clears any icon left on the view from an
                // earlier bind.
                tagText="会员";resBgId=R.drawable.bg_viptag_menu;resTextColorId=R.color.color_viptxt_focus;
            }else {
                Drawable drawable=ContextCompat.getDrawable(tagView.getContext(), R.drawable.ic_source_speed);
                ScaleSizeUtil scaleSizeUtil=ScaleSizeUtil.getInstance();
                drawable.setBounds(0,0,scaleSizeUtil.scaleWidth(drawable.getIntrinsicWidth()),scaleSizeUtil.scaleHeight(drawable.getIntrinsicHeight()));
                startDraw=drawable;
            }

            tagView.setBackgroundResource(resBgId);
            tagView.setTextColor(tagView.getContext().getResources().getColor(resTextColorId));
            tagView.setText(tagText);
            // Only a start drawable is set; the top, end and bottom slots are cleared.
            tagView.setCompoundDrawables(startDraw,null,null,null);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * The isSelector parameter carries focus, since callers in this file pass hasFocus or
     * root.hasFocus(), while streamMenu.isSelector() is the item's selected flag; vip switches to
     * the VIP palette and icons.
     */
    public static void updateItemState(StreamMenuViewHolder holder, MenuStreamData streamMenu, boolean isSelector, boolean vip) {
        if(holder==null||streamMenu==null){
            return;
        }

        try {
            holder.icon.setVisibility(streamMenu.isSelector()?View.VISIBLE:View.GONE);
            //结合是否选中 和 vip来更新
            Resources resources=holder.title.getContext().getResources();
            // The non-VIP colour follows the same order as the screen menu: focused is white,
            // unfocused but selected is color_txt, and otherwise white_90.
            final int defaultColor=isSelector?R.color.white:(streamMenu.isSelector()?R.color.color_txt:R.color.white_90);
            // For VIP rows, focus alone picks the colour: viptxt_focus when focused and viptxt_end
            // when not, whether selected or not.
            final int colorTxt=vip?(isSelector?R.color.color_viptxt_focus:R.color.color_viptxt_end):defaultColor;
            holder.title.setTextColor(resources.getColor(colorTxt));

            // Unselected items keep the icon hidden and queue no image load.
            if(!streamMenu.isSelector()){
                holder.icon.setVisibility(View.GONE);
                return;
            }
            // Four icons cover the combinations; for example, a selected VIP row without focus
            // gets vipselect.
            final int resId=vip?( isSelector?R.drawable.ic_maincontent_detail_vipfocus:R.drawable.ic_maincontent_detail_vipselect):(isSelector?R.drawable.ic_maincontent_detail_focus:R.drawable.ic_maincontent_detail_detail);
            // The load is posted to the icon view with a 10 ms delay, so it runs on that view's
            // message queue after this method returns, using the final resId captured here.
            holder.icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.load(holder.title.getContext(),resId,holder.icon,null);
                }
            },10L);

        }catch (Exception e){

        }


    }

    /**
     * All four views are resolved once, when the holder is constructed.
     */
    public static class StreamMenuViewHolder extends Presenter.ViewHolder {

        TextView title;

        ImageView icon;

        View root;

        TextView vipTag;

        public StreamMenuViewHolder(View view) {
            super(view);
            this.title=view.findViewById(R.id.item_menu_tv);
            this.icon =view.findViewById(R.id.item_menu_iv);
            this.root=view.findViewById(R.id.item_menu_root);
            this.vipTag=view.findViewById(R.id.item_menu_viptag);
        }
    }

    @Override
    public Presenter createPresenter() {
        return new StreamMenuItemPresenter();
    }
}
