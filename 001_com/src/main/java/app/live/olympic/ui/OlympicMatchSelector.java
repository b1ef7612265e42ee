/*
 * Shows recommended-match and highlight items in a leanback row. The selector hands out a
 * presenter that inflates and scales an item layout, then binds an OlympicRecommond to it. Binding
 * takes an image URL, a pid and a time from whichever relation the item carries, loads the image,
 * and passes the status views to ScheduleActionHelper. The pid stored as a tag on the root during
 * binding is read back on unbind to cancel that pid's ProgramManager request. The status text's
 * tag is set to a marker on bind and overwritten with "-" on unbind.
 */
package app.live.olympic.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Channel;

import app.channel.ChannelManager;
import app.common.core.image.CornerTransform;
import app.image.ImageLoader;
import app.common.core.image.ImageOptions;
import app.common.core.image.ResourceImageLoader;
import app.util.DeviceUtil;
import app.util.ProgramManager;
import app.util.ViewUtils;
import app.live.ui.base.BasePresenter;
import tv.ui.schedule.ScheduleActionHelper;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;
import com.norrovex.base.entity.OlympicRecommond;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

/**
 * 赛事推荐、精彩回放
 */
public class OlympicMatchSelector extends BasePresenter {

    /**
     * Returns a new presenter on every call; the presenter keeps no fields, so instances are
     * interchangeable.
     */
    @Override
    public Presenter createPresenter() {
        return new OlympicMatchPresenter();
    }

    public static class OlympicMatchViewHolder extends Presenter.ViewHolder {
        public View root;
        public ImageView image;
        public ImageView playStateIcon;
        public TextView title;

        public TextView playStateText;
        public LinearLayout playStateContainer;

        public RhythmView rhythmView;
        /**
         * Inflates the stub only on the first call and then reuses the cached view, because a
         * ViewStub inflates once and then leaves the hierarchy. The new view copies the item's
         * current selected state. If inflation throws, the field stays null and null is returned.
         */
        public RhythmView getRhythmView(){
            try {
                if (rhythmView == null) {
                    rhythmView = (RhythmView) inflateStub(R.id.item_olympicmatch_playstatestub);
                    rhythmView.setSelected(view.isSelected());
                    rhythmView.setOpenAnimation(true);
                }
            } catch (Throwable e) {
            }
            return rhythmView;
        }

        public OlympicMatchViewHolder(View view) {
            super(view);
            root=view.findViewById(R.id.item_olympicmatch_root);
            image= view.findViewById(R.id.item_olympicmatch_img);
            playStateIcon=view.findViewById(R.id.item_olympicmatch_playstateiv);
            title=view.findViewById(R.id.item_olympicmatch_title);
            playStateText= view.findViewById(R.id.item_olympicmatch_playstatetv);
            playStateContainer= view.findViewById(R.id.item_olympicmatch_playstate);
        }

        /**
         * Finds the stub by id inside this item's view and returns whatever it inflates to.
         */
        public final View inflateStub(int resId) {
            ViewStub viewStub = (ViewStub) view.findViewById(resId);
            return viewStub.inflate();
        }
    }

    public static class OlympicMatchPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_olympic_matchrel, parent, false);
            // Scales the whole inflated tree before the holder looks up and caches its child
            // views.
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new OlympicMatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Any other holder or item type is skipped, and the view keeps whatever it showed
            // before.
            if(viewHolder instanceof  OlympicMatchViewHolder
                    && item instanceof OlympicRecommond){

                final OlympicMatchViewHolder vh=(OlympicMatchViewHolder) viewHolder;
                OlympicRecommond recommond=(OlympicRecommond) item;
                //公共部分

                ViewUtils.prepareItemView(vh.view);

                // The cast requires the status container to sit in a FrameLayout. Compact mode
                // insets it by 10 scaled units from the top and right. Otherwise both margins go
                // back to 0, so a reused holder does not keep the compact inset.
                FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) vh.playStateContainer.getLayoutParams();
                if(DeviceUtil.isCompactMode()){
                    params.rightMargin= ScaleSizeUtil.getInstance().scaleHeight(10);
                    params.topMargin= ScaleSizeUtil.getInstance().scaleHeight(10);
                }else{
                    params.rightMargin= 0;
                    params.topMargin= 0;
                }
                vh.playStateContainer.setLayoutParams(params);

                //分开处理
                String imgUrl="";
                String pid="";
                long time=0;
                // matchRel is checked first and wins if both are present. Match items hide the
                // title; highlight items show it.
                if(recommond.matchRel!=null){
                    imgUrl=recommond.matchRel.getIcon();
                    vh.title.setVisibility(View.GONE);

                    pid=recommond.matchRel.getPid();
                    time=OlympicData.getMatchRelTime(recommond.matchRel);

                }else if(recommond.highlightsRel!=null){
                    imgUrl=recommond.highlightsRel.getIcon();
                    vh.title.setVisibility(View.VISIBLE);

                    pid=recommond.highlightsRel.getPid();
                    // With no title of its own, the text falls back to the name of the channel
                    // found by pid, or to empty text when no channel matches. Setting it in every
                    // case keeps a reused holder from showing a stale title.
                    if(TextUtils.isEmpty(recommond.highlightsRel.getTitle())){
                        Channel.PinDao pin= ChannelManager.getInstance().findPinByPid(pid);
                        vh.title.setText(pin!=null?pin.getPName():"");

                    }else{
                        vh.title.setText(recommond.highlightsRel.getTitle());
                    }
                    time=OlympicData.getHighlightTime(recommond.highlightsRel);
                }

                if(TextUtils.isEmpty(imgUrl)){
                    ResourceImageLoader.loadResource(vh.image,R.drawable.ic_special_fill);
                }else{
                    // Remote images get rounded corners with radius scaleWidth(8) and the same
                    // drawable as the placeholder.
                    ImageOptions options = new ImageOptions();
                    options.setTransform(new CornerTransform(ScaleSizeUtil.getInstance().scaleWidth(8), 0, CornerTransform.CornerType.ALL));
                    options.setPlaceholder(R.drawable.ic_special_fill);
                    ImageLoader.load(vh.image.getContext(),imgUrl,vh.image,options);
                }

                // The container starts hidden, and bindProgramStatus receives it to decide its
                // state. The marker tag identifies the text as bound. The root tag holds the pid
                // that onUnbindViewHolder needs.
                vh.playStateContainer.setVisibility(View.GONE);
                vh.playStateText.setTag(R.id.tag_program, "TAG_ProgramTv");
                vh.root.setTag(R.id.tag_program,pid);

                // getRhythmView may return null if the stub failed to inflate, and that null is
                // passed on as is.
                ScheduleActionHelper.getInstance().bindProgramStatus(pid,time,vh.playStateText,vh.getRhythmView(),vh.playStateIcon,vh.playStateContainer);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // The request is cancelled using the pid string kept on the root. Resetting the marker
            // to "-" marks the text view as unbound.
            try {
                if (viewHolder instanceof OlympicMatchViewHolder) {
                    Object obj = ((OlympicMatchViewHolder) viewHolder).root.getTag(R.id.tag_program);
                    if (obj != null) {
                        ProgramManager.getInstance().cancelRequest(obj.toString());
                    }
                    ((OlympicMatchViewHolder) viewHolder).playStateText.setTag(R.id.tag_program, "-");
                }
            } catch (Exception e) {
            }
        }
    }
}
