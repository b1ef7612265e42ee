/*
 * Presents the vertical list of an Olympic page, choosing a row presenter from each OlympicData's
 * type string. The rows are a head row with the featured match, image rows, a schedule row, a row
 * of full-schedule and match-data entries, and a recommend row. Head binding asks ProgramManager
 * for the channel's programs and sets the live, replay or upcoming state when they arrive.
 * Horizontal rows host their own child adapters. They and the head row forward clicks, and focus
 * leaving a row edge, to one listener through notifyClick and notifyKeyMove. focusItemById and
 * scrollRowTo let the owner move focus or selection inside a bound row.
 */
package app.live.olympic.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import api.live.Channel;
import api.live.Olympic;
import api.live.ProgramOuterClass;

import com.audiovisual.live.R;
import com.norrovex.base.entity.OlympicData;
import com.norrovex.base.entity.OlympicRecommond;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.widget.RhythmView;

import app.channel.ChannelManager;
import app.image.ImageLoader;
import app.common.core.image.ImageOptions;
import app.subject.SubjectManager;
import app.live.ui.ServerClock;
import app.util.DeviceUtil;
import app.live.ui.ScaleAnimator;
import app.util.ProgramManager;
import app.live.ui.base.BasePresenter;
import app.leanback.listener.ItemClickListener;
import app.live.reservation.ReservationManager;
import tv.ui.schedule.ScheduleActionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 奥运会 列表Adapter
 */
public class OlympicRowsAdapter extends BasePresenter {

    /**
     * The single receiver of clicks and key moves from every row. While it is null, notifyClick
     * and notifyKeyMove do nothing.
     */
    public ScheduleHolder.ScheduleListener listener = null;

    /**
     * 返回条目在列表中的位置, 找不到时返回 -1
     */
    public final int findPosition(OlympicData item) {
        if (item == null) {
            return -1;
        }
        // Matching is by identity, not equals, so an equal but different OlympicData instance
        // gives -1. The first match wins.
        int position = -1;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i) == item) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 向监听者传递点击事件
     */
    public final void notifyClick(String group, String olympicId, long startTime) {
        // Groups used are type_click_product with a null id, and type_click_schedule with a pid
        // and a start time in seconds. type_click_scheduleall and type_click_list are sent with an
        // empty id and 0.
        if (listener != null) {
            listener.onTypeClicked(group, olympicId, startTime);
        }
    }

    /**
     * 向监听者传递按键移动, keyCode 为实际按下的方向键
     */
    public final void notifyKeyMove(int keyCode, int position) {
        // The head row always reports position 0. Grid rows report the grid's selected child at
        // the moment the child adapter steps past its edge.
        if (listener != null) {
            listener.onKeyMove(keyCode, position);
        }
    }

    @Override
    public PresenterSelector createPresenterSelector() {
        // A new presenter instance is built for every lookup. Items that are not OlympicData, or
        // that have an unknown type, get null.
        return new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                if (item instanceof OlympicData) {
                    OlympicData obj = (OlympicData) item;
                    String type = obj.type;
                    if (TextUtils.equals(type, "type_head")) {
                        return new OlympicHeadPresenter();
                    } else if (TextUtils.equals(type, "type_img")) {
                        return new SpecialImagePresenter();
                    } else if (TextUtils.equals(type, "type_schedule")) {
                        return new ScheduleRowPresenter();
                    } else if (TextUtils.equals(type, "type_schedule_more")) {
                        return new ScheduleMoreRowPresenter();
                    } else if (TextUtils.equals(type, "type_recommend")) {
                        return new RecommendRowPresenter();
                    }
                }
                return null;
            }
        };

    }

    /**
     * 让指定行中 id 对应的条目获取焦点
     */
    public void focusItemById(int rowPosition, long id, OlympicData olympicData) {
        // A null data object or a negative id leaves focus untouched.
        if (olympicData == null || id < 0) {
            return;
        }
        try {
            final Presenter.ViewHolder holder = getViewHolder(rowPosition);
            if (holder == null) {
                return;
            }
            if (holder instanceof OlympicHeadHolder) {
                // The head row has no per-item selection. Focus goes to the play view when it is
                // shown, otherwise to the product view, and the request is posted 10 ms later
                // rather than made at once.
                final View view = OlympicHeadHolder.getPlayView((OlympicHeadHolder) holder).getVisibility() == View.VISIBLE ? OlympicHeadHolder.getPlayView((OlympicHeadHolder) holder) : OlympicHeadHolder.getProductView((OlympicHeadHolder) holder);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                    }
                }, 10);

            } else if (holder instanceof HorizontalRowHolder) {
                // Schedules are searched before recommends, so an id present in both resolves to
                // its schedule index. The index comes from olympicData's own lists, so it
                // addresses the right grid child only when olympicData is the object bound at
                // rowPosition.
                List<Olympic.OlympicMatchRel> schedules = olympicData.schedules;
                int index = -1;
                if (schedules != null && !schedules.isEmpty()) {
                    for (int i = 0; i < schedules.size(); i++) {
                        Olympic.OlympicMatchRel rel = schedules.get(i);
                        if (rel.getID() == id) {
                            index = i;
                            break;
                        }
                    }
                }

                if (index < 0) {
                    List<OlympicRecommond> recommonds = olympicData.recommonds;
                    if (recommonds != null && !recommonds.isEmpty()) {
                        for (int k = 0; k < recommonds.size(); k++) {
                            OlympicRecommond recommond = recommonds.get(k);
                            Olympic.OlympicMatchRel rel = recommond.matchRel;
                            if (rel != null && rel.getID() == id) {
                                index = k;
                                break;
                            }

                            // A recommend matches on either its match id or its highlights id,
                            // with the match id checked first.
                            Olympic.OlympicHighlightsRel hrel = recommond.highlightsRel;
                            if (hrel != null && hrel.getID() == id) {
                                index = k;
                                break;
                            }
                        }
                    }
                }
                // When nothing matches, neither selection nor focus changes. Otherwise the
                // selection is set at once and focus follows after 10 ms; an id found at recommend
                // 2 selects grid child 2.
                if (index >= 0) {
                    ((HorizontalRowHolder) holder).gridView.setSelectedPosition(index);
                    ((HorizontalRowHolder) holder).gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((HorizontalRowHolder) holder).gridView.requestFocus();
                        }
                    }, 10);
                }
            }
        } catch (Throwable te) {

        }
    }

    /**
     * Holds the head row's views. The static getters below return the fields unchanged.
     */
    public static class OlympicHeadHolder extends Presenter.ViewHolder {
        public RhythmView rhythmView;

        /**
         * Inflates the rhythm stub on the first call, copies the row's selected state onto it and
         * turns on its animation. Later calls return the cached view. The cache matters because an
         * inflated ViewStub leaves the hierarchy, so a second lookup of the stub id would find
         * nothing.
         */
        public RhythmView getRhythmView() {
            try {
                if (rhythmView == null) {
                    rhythmView = (RhythmView) inflateStub(R.id.olympic_head_playstatestub);
                    rhythmView.setSelected(view.isSelected());
                    rhythmView.setOpenAnimation(true);
                }
            } catch (Throwable th) {

            }
            return rhythmView;
        }

        /**
         * Must run at most once per stub id for a given row view, since the stub is replaced by
         * its layout when inflated.
         */
        public final View inflateStub(int stubId) {
            ViewStub loadingStub = view.findViewById(stubId);
            return loadingStub.inflate();
        }

        /**
         * 奥运会头部
         * 包括主推图片、直播状态、播放及会员入口
         */
        public ImageView headImage;//主推图片
        public TextView channelNameText;
        public View playStateView;
        public TextView groupText;
        public TextView subNameText;
        public TextView playStateText;
        public ImageView playStateIcon;
        public ImageView playIcon;
        public TextView playText;
        public ImageView productIcon;
        public View productFocusView;
        public View playView;
        public View productView;


        /**
         * Each child is found by id once, so every bind reuses the references. The rhythm view is
         * not looked up here; getRhythmView inflates it on demand.
         */
        public OlympicHeadHolder(View itemView) {
            super(itemView);
            playView = itemView.findViewById(R.id.item_olympichead_play);
            productView = itemView.findViewById(R.id.item_olympichead_product);
            headImage = itemView.findViewById(R.id.olympic_head_img);
            channelNameText = itemView.findViewById(R.id.olympic_head_cname);
            playStateView = itemView.findViewById(R.id.olympic_head_playstate);
            groupText = itemView.findViewById(R.id.olympic_head_group);
            subNameText = itemView.findViewById(R.id.olympic_head_sname);
            playStateText = itemView.findViewById(R.id.olympic_head_playstatetv);
            playStateIcon = itemView.findViewById(R.id.olympic_head_playstateiv);
            playIcon = itemView.findViewById(R.id.item_olympichead_playiv);
            playText = itemView.findViewById(R.id.item_olympichead_playtv);
            productIcon = itemView.findViewById(R.id.item_olympichead_productiv);
            productFocusView = itemView.findViewById(R.id.item_olympichead_productfocus);
        }

        public static ImageView getPlayStateIcon(OlympicHeadHolder headHolder) {
            return headHolder.playStateIcon;
        }

        public static TextView getGroupText(OlympicHeadHolder headHolder) {
            return headHolder.groupText;
        }

        public static TextView getChannelNameText(OlympicHeadHolder headHolder) {
            return headHolder.channelNameText;
        }

        public static TextView getSubNameText(OlympicHeadHolder headHolder) {
            return headHolder.subNameText;
        }

        public static View getPlayStateView(OlympicHeadHolder headHolder) {
            return headHolder.playStateView;
        }

        public static View getPlayView(OlympicHeadHolder headHolder) {
            return headHolder.playView;
        }

        public static TextView getPlayStateText(OlympicHeadHolder headHolder) {
            return headHolder.playStateText;
        }

        public static ImageView getPlayIcon(OlympicHeadHolder headHolder) {
            return headHolder.playIcon;
        }

        public static TextView getPlayText(OlympicHeadHolder headHolder) {
            return headHolder.playText;
        }

        public static ImageView getProductIcon(OlympicHeadHolder headHolder) {
            return headHolder.productIcon;
        }

        public static View getProductFocusView(OlympicHeadHolder headHolder) {
            return headHolder.productFocusView;
        }

        public static View getProductView(OlympicHeadHolder headHolder) {
            return headHolder.productView;
        }

        public static ImageView getHeadImage(OlympicHeadHolder headHolder) {
            return headHolder.headImage;
        }
    }

    /**
     * Binds the head row from OlympicData.head. Its focus, key and click listeners are created
     * anew on every bind, and HeadClickListener reaches the adapter through getAdapter.
     */
    public class OlympicHeadPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_olympic_head, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new OlympicHeadHolder(view);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

        // 供头部点击回调访问外部 Adapter
        OlympicRowsAdapter getAdapter() {
            return OlympicRowsAdapter.this;
        }

        /**
         * Loads the membership icon from the Olympic subject: the focused or the default icon URL,
         * with the matching local drawable as placeholder. A null view is ignored.
         */
        public final void bindVipIcon(ImageView imageView, boolean isFocus) {
            if (imageView == null) {
                return;
            }
            int focusHolder = R.drawable.ic_specialhead_productfocus;
            int defaultHolder = R.drawable.ic_specialhead_productdefault;
            ImageOptions options = new ImageOptions();
            options.placeholder(isFocus ? focusHolder : defaultHolder);

            Olympic.OlympicSubject subject = SubjectManager.getInstance().getOlympicSubject();
            String icon = isFocus ? subject.getVipFIcon() : subject.getVipSIcon();
            ImageLoader.load(imageView.getContext(), icon, imageView, options);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof OlympicHeadHolder) || !(item instanceof OlympicData)) {
                return;
            }
            final OlympicData matchData = (OlympicData) item;
            // Only the head match is used for this row; schedules and recommends are bound by the
            // other row types.
            Olympic.OlympicMatchRel rel = matchData.head;
            // Without a head match the row is left unbound.
            if (rel == null) {
                return;
            }
            //绑定赛程数据
            final OlympicHeadHolder headHolder = (OlympicHeadHolder) viewHolder;
            Context context = OlympicHeadHolder.getHeadImage(headHolder).getContext();

            String heardImg = rel.getIcon();

            // An empty icon shows the local background directly. Otherwise the same drawable is
            // the placeholder while the remote image loads.
            if (TextUtils.isEmpty(heardImg)) {
                ImageLoader.loadResource(OlympicHeadHolder.getHeadImage(headHolder), R.drawable.ic_olympichead_bg);
            } else {
                ImageOptions options = new ImageOptions();
                options.placeholder(R.drawable.ic_olympichead_bg);
                ImageLoader.load(context, heardImg, OlympicHeadHolder.getHeadImage(headHolder), options);
            }
            // 播放状态设置
            OlympicHeadHolder.getPlayStateIcon(headHolder).setVisibility(View.VISIBLE);
            // Holders are reused, and the live branch may hide the state icon and show the rhythm
            // view. Both are therefore reset here before the programs arrive, and the first bind
            // also inflates the rhythm stub through this call.
            headHolder.getRhythmView().setVisibility(View.GONE);
            final String pid = rel.getPid();
            // Looks up the channel by the match pid. The result also goes to HeadClickListener,
            // whose callback shows a toast when it is null.
            final Channel.PinDao pin = ChannelManager.getInstance().findPinByPid(pid);
            OlympicHeadHolder.getGroupText(headHolder).setText(OlympicData.getScheduleShowTime(matchData.head));
            if (pin != null) {
                OlympicHeadHolder.getChannelNameText(headHolder).setText(pin.getPName());
                OlympicHeadHolder.getSubNameText(headHolder).setText(matchData.getHeadNameTime());

                // matchRelTime is divided by 1000 below to compare with program start and end,
                // which are on the same seconds scale as server time / 1000.
                final long matchRelTime = OlympicData.getMatchRelTime(rel);
                ProgramManager.ProgramCallback callback = new ProgramManager.ProgramCallback() {
                    @Override
                    public void onProgramsLoaded(ProgramOuterClass.Programs programs) {
                        if (programs == null || programs.getProgramsList().isEmpty()) {
                            OlympicHeadHolder.getPlayStateView(headHolder).setVisibility(View.GONE);
                            OlympicHeadHolder.getPlayView(headHolder).setVisibility(View.GONE);
                            return;
                        }
                        List<ProgramOuterClass.Program> list = programs.getProgramsList();
                        ProgramOuterClass.Program program = null;
                        // Picks the program whose half-open range [start, end) holds the match
                        // time. With time 100, a program from 90 to 100 is skipped and one from
                        // 100 to 130 is taken. If several match, the last in the list wins because
                        // the loop does not stop.
                        long currentTime = matchRelTime / 1000L;
                        ProgramOuterClass.Program tmp;
                        for (int i = 0; i < list.size(); i++) {
                            tmp = list.get(i);
                            if (tmp == null) {
                                continue;
                            }
                            if (tmp.getStart() <= currentTime && tmp.getEnd() > currentTime) {
                                program = tmp;
                            }
                        }
                        long base = ServerClock.getInstance().getServerTime();
                        long serviceTime = base / 1000L;
                        // A list with no program covering the match time hides the play controls,
                        // just as an empty list does.
                        if (program == null) {
                            OlympicHeadHolder.getPlayStateView(headHolder).setVisibility(View.GONE);
                            OlympicHeadHolder.getPlayView(headHolder).setVisibility(View.GONE);
                            return;
                        }
                        OlympicHeadHolder.getPlayStateView(headHolder).setVisibility(View.VISIBLE);
                        OlympicHeadHolder.getPlayView(headHolder).setVisibility(View.VISIBLE);
                        // Ended before now means replay. Starting after now means upcoming, with
                        // reservation text from ReservationManager. Anything else is live.
                        if (program.getEnd() < serviceTime) {
                            OlympicHeadHolder.getPlayStateText(headHolder).setText("回看");
                            OlympicHeadHolder.getPlayStateIcon(headHolder).setBackgroundResource(R.drawable.ic_special_headts);
                            OlympicHeadHolder.getPlayIcon(headHolder).setBackgroundResource(R.drawable.ic_specialhead_btnplay);
                            OlympicHeadHolder.getPlayText(headHolder).setText("播放");
                        } else if (program.getStart() > serviceTime) {
                            OlympicHeadHolder.getPlayStateText(headHolder).setText("未开始");
                            OlympicHeadHolder.getPlayStateIcon(headHolder).setBackgroundResource(R.drawable.ic_special_headorder);
                            OlympicHeadHolder.getPlayIcon(headHolder).setBackgroundResource(R.drawable.ic_specialhead_btnts);
                            // The button text reflects the current reservation;
                            // HeadProgramCallback flips it on click using the same pid, build id
                            // and program.
                            boolean isAppointed = ReservationManager.getInstance().isReserved(pin.getPid(), pin.getBuildId(), program);//是否已预约
                            OlympicHeadHolder.getPlayText(headHolder).setText(isAppointed ? "已预约" : "预约");
                        } else {
                            OlympicHeadHolder.getPlayStateText(headHolder).setText("正在直播");
                            // When DeviceUtil.isSpecialDevice is true, the animated rhythm view
                            // replaces the static live icon.
                            if (DeviceUtil.isSpecialDevice()) {
                                OlympicHeadHolder.getPlayStateIcon(headHolder).setVisibility(View.GONE);
                                headHolder.getRhythmView().setVisibility(View.VISIBLE);
                            } else {
                                OlympicHeadHolder.getPlayStateIcon(headHolder).setBackgroundResource(R.drawable.ic_special_headplay);
                            }
                            OlympicHeadHolder.getPlayIcon(headHolder).setBackgroundResource(R.drawable.ic_specialhead_btnplay);
                            OlympicHeadHolder.getPlayText(headHolder).setText("播放");
                        }
                    }
                };
                // Loads by channel at the match time. The callback runs later, so this bind
                // returns before the play state is known, and the views stay as reset above until
                // then.
                ProgramManager.getInstance().loadPrograms(pin, matchRelTime, callback);
            } else {
                // With no channel, the name line shows the head name and time and the play
                // controls are hidden, which leaves the product view as the only button to focus.
                OlympicHeadHolder.getChannelNameText(headHolder).setText(matchData.getHeadNameTime());
                OlympicHeadHolder.getSubNameText(headHolder).setText("");
                OlympicHeadHolder.getPlayStateView(headHolder).setVisibility(View.GONE);
                OlympicHeadHolder.getPlayView(headHolder).setVisibility(View.GONE);

            }
            // The membership icon starts in its unfocused form; focusStateListener swaps it when
            // the product view gains or loses focus.
            bindVipIcon(OlympicHeadHolder.getProductIcon(headHolder), false);
            OlympicHeadHolder.getProductFocusView(headHolder).setVisibility(View.GONE);

            // Focus landing on the row itself is passed on to the play view when it is visible,
            // otherwise to the product view.
            headHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        View focusView = OlympicHeadHolder.getPlayView(headHolder).getVisibility() == View.VISIBLE ? OlympicHeadHolder.getPlayView(headHolder) : OlympicHeadHolder.getProductView(headHolder);
                        focusView.requestFocus();
                    }
                }
            });

            View.OnFocusChangeListener focusStateListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Both buttons scale on focus. Only the product view also toggles its focus
                    // overlay and swaps its icon.
                    ScaleAnimator.playSurprise(v, hasFocus);
                    if (v.getId() == OlympicHeadHolder.getProductView(headHolder).getId()) {
                        OlympicHeadHolder.getProductFocusView(headHolder).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                        bindVipIcon(OlympicHeadHolder.getProductIcon(headHolder), hasFocus);//切换会员图标
                    }
                }
            };

            View.OnKeyListener keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are handled; key-up events and unlisted keys return
                    // false, so normal handling continues. Every move out of the head row reports
                    // position 0.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    // Down leaves the row through the listener from either button and is consumed.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        notifyKeyMove(keyCode, 0);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left from the play view leaves the row. From the product view it moves
                        // to the play view if shown, and otherwise leaves the row.
                        if (v.getId() == OlympicHeadHolder.getPlayView(headHolder).getId()) {
                            notifyKeyMove(keyCode, 0);
                        } else {
                            if (OlympicHeadHolder.getPlayView(headHolder).getVisibility() == View.VISIBLE) {
                                OlympicHeadHolder.getPlayView(headHolder).requestFocus();
                            } else {
                                notifyKeyMove(keyCode, 0);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right from the play view moves to the product view; from the product
                        // view it leaves the row. Up is not handled here, so it falls through to
                        // false.
                        if (v.getId() == OlympicHeadHolder.getPlayView(headHolder).getId()) {
                            OlympicHeadHolder.getProductView(headHolder).requestFocus();
                        } else {
                            notifyKeyMove(keyCode, 0);
                        }
                        return true;
                    }
                    return false;
                }
            };
            // Carries this bind's match, channel and row data, so the click and its later program
            // callback act on these values.
            View.OnClickListener clickListener = new HeadClickListener(this, headHolder, rel, pin, matchData);
            OlympicHeadHolder.getPlayView(headHolder).setOnClickListener(clickListener);
            OlympicHeadHolder.getProductView(headHolder).setOnClickListener(clickListener);
            OlympicHeadHolder.getPlayView(headHolder).setOnKeyListener(keyListener);
            OlympicHeadHolder.getProductView(headHolder).setOnKeyListener(keyListener);
            OlympicHeadHolder.getPlayView(headHolder).setOnFocusChangeListener(focusStateListener);
            OlympicHeadHolder.getProductView(headHolder).setOnFocusChangeListener(focusStateListener);
        }

    }


    /**
     * 横向一排
     */
    public static class HorizontalRowHolder extends Presenter.ViewHolder {

        /**
         * Filled with a new child adapter by each horizontal row presenter.
         */
        public HorizontalGridView gridView;

        public HorizontalRowHolder(View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.item_horigride);
        }
    }

    /**
     * 列表滚动到指定位置
     *
     * @param childPosition：要滚动到的item
     * @param rowPosition：行号
     */
    public void scrollRowTo(int childPosition, int rowPosition) {
        // Clamps against the adapter's item count. A position above that count becomes
        // count - 1: 7 with 5 items selects 4. Any exception is swallowed.
        try {
            final Presenter.ViewHolder holder = getViewHolder(rowPosition);
            // Rows that are not horizontal, including the head row, are ignored.
            if (!(holder instanceof HorizontalRowHolder)) {
                return;
            }
            HorizontalGridView gridView = ((HorizontalRowHolder) holder).gridView;
            // The count comes from the grid's current child adapter, so the row must already have
            // been bound with one.
            int count = gridView.getAdapter().getItemCount();
            gridView.setSelectedPosition(childPosition > count ? count - 1 : childPosition);
        } catch (Throwable th) {

        }
    }


    /**
     * 赛程
     */
    public class ScheduleRowPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new HorizontalRowHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof HorizontalRowHolder)
                    || !(item instanceof OlympicData)) {
                return;
            }

            final HorizontalRowHolder holder = (HorizontalRowHolder) viewHolder;
            final OlympicData data = (OlympicData) item;


            final List<Olympic.OlympicMatchRel> schedules = data.schedules;
            // A missing or empty schedule list returns before any sizing, adapter or listener is
            // set in this bind.
            if (schedules == null || schedules.isEmpty()) {
                return;
            }
            ///设置gridview 宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
            // Sizes are design values scaled by ScaleSizeUtil to the screen. Schedule rows are 200
            // high and 1570 wide, with a 40 top margin and 40 between items.
            params.height = ScaleSizeUtil.getInstance().scaleHeight(200);
            params.width = ScaleSizeUtil.getInstance().scaleWidth(1570);
            params.topMargin = ScaleSizeUtil.getInstance().scaleHeight(40);
            holder.gridView.setLayoutParams(params);
            holder.gridView.setHorizontalMargin(ScaleSizeUtil.getInstance().scaleWidth(40));

            //设置recyclerview 数据
            final OlympicScheduleSelector gameAdapter = new OlympicScheduleSelector();
            // A new child adapter is created per bind and given the same list the click handler
            // reads by position. Its listeners capture this bind's holder, data and schedules.
            holder.gridView.setAdapter(gameAdapter);
            gameAdapter.setItems(schedules);

            // Moving past the grid's edge becomes a D-pad key code plus the selected child index.
            // Direction 3 at child 2 sends KEYCODE_DPAD_DOWN with 2, and returning true consumes
            // the move.
            gameAdapter.setOverStepListener((view, itemHolder, direction) -> {
                notifyKeyMove(directionToKeyCode(direction), holder.gridView.getSelectedPosition());
                return true;
            });

            gameAdapter.setOnItemViewClickedListener(new ItemClickListener() {
                @Override
                public void onItemClicked(View itemView, int position, ViewHolder itemHolder, Object item) {

                    try {
                        Olympic.OlympicMatchRel rel = schedules.get(position);
                        // An entry flagged getLxkkMore acts as the link to the full schedule
                        // instead of a match.
                        if (rel.getLxkkMore()) {
                            notifyClick("type_click_scheduleall", "", 0);//全部赛程
                        } else {
                            SubjectManager.getInstance().setGroup(rel.getID(), findPosition(data));//点击
                            // The label numbers schedules from 1, so position 0 reports 赛程1.
                            SubjectManager.getInstance().uploadRecommendClick(rel.getID(), 0, !TextUtils.isEmpty(rel.getPid()) && rel.getProgram().getStartTime() > 0, "赛程" + (position + 1));//赛程1/2/3/4
                            // A negative result ends the handler. Otherwise the clicked item is
                            // rebound so it shows its state after playing or reserving.
                            int result = ScheduleActionHelper.getInstance().playOrReserveMatch(rel, true);
                            if (result < 0) {
                                return;
                            }
                            gameAdapter.notifyItemChanged(position);
                        }

                    } catch (Exception e) {

                    }
                }
            });
            // The row container is made unfocusable and unclickable so that focus lands on the
            // grid's children.
            holder.view.setFocusable(false);
            holder.view.setFocusableInTouchMode(false);
            holder.view.setClickable(false);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

    }


    /**
     * 全部赛程+比赛数据
     */
    public class ScheduleMoreRowPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new HorizontalRowHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof HorizontalRowHolder) || !(item instanceof OlympicData)) {
                return;
            }
            final HorizontalRowHolder holder = (HorizontalRowHolder) viewHolder;

            ///设置gridview 宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
            // This row's grid is 95 high; its width and margins match the schedule row.
            params.height = ScaleSizeUtil.getInstance().scaleHeight(95);
            params.width = ScaleSizeUtil.getInstance().scaleWidth(1570);
            params.topMargin = ScaleSizeUtil.getInstance().scaleHeight(40);
            holder.gridView.setLayoutParams(params);
            holder.gridView.setHorizontalMargin(ScaleSizeUtil.getInstance().scaleWidth(40));

            //设置recyclerview 数据
            final BasePresenter gameAdapter = new ScheduleMoreAdapter();
            gameAdapter.setOverStepListener((view, itemHolder, direction) -> {
                notifyKeyMove(directionToKeyCode(direction), holder.gridView.getSelectedPosition());
                return true;
            });
            gameAdapter.setOnItemViewClickedListener(new ItemClickListener() {
                @Override
                public void onItemClicked(View itemView, int position, ViewHolder itemHolder, Object item) {
                    // Entries are told apart by their text. 全部赛程 opens the full schedule, and any
                    // other entry is sent as type_click_list.
                    if (item == null) {
                        return;
                    }
                    String group = "";
                    String content = item.toString();
                    if (TextUtils.equals(content, "全部赛程")) {
                        group = "type_click_scheduleall";
                        SubjectManager.getInstance().uploadAllCourseClick();
                    } else {
                        group = "type_click_list";
                        SubjectManager.getInstance().uploadAllDataClick();
                    }

                    notifyClick(group, "", 0);
                }
            });
            holder.gridView.setAdapter(gameAdapter);
            holder.view.setFocusable(false);
            holder.view.setFocusableInTouchMode(false);
            holder.view.setClickable(false);
            // The list is built in an instance initializer. It normally has two entries; when
            // DeviceUtil.isSpecialDevice is true it holds only 比赛数据.
            List<String> list = new ArrayList<String>() {
                {
                    if (!DeviceUtil.isSpecialDevice()) {
                        add("全部赛程");
                    }
                    add("比赛数据");
                }
            };
            gameAdapter.setItems(list);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

    }


    /**
     * 推荐List
     */
    public class RecommendRowPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new HorizontalRowHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof HorizontalRowHolder)
                    || !(item instanceof OlympicData)) {
                return;
            }
            final HorizontalRowHolder holder = (HorizontalRowHolder) viewHolder;
            final OlympicData matchData = (OlympicData) item;

            List<OlympicRecommond> recommonds = matchData.recommonds;

            // With no recommends, the grid's height is set to 80 and it gets no adapter or
            // listeners.
            if (recommonds == null || recommonds.isEmpty()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
                params.height = ScaleSizeUtil.getInstance().scaleHeight(80);
                holder.gridView.setLayoutParams(params);
                return;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
            // Recommend rows use a taller grid, 268 high, with the same width and margins as the
            // other rows.
            params.height = ScaleSizeUtil.getInstance().scaleHeight(268);
            params.width = ScaleSizeUtil.getInstance().scaleWidth(1570);
            params.topMargin = ScaleSizeUtil.getInstance().scaleHeight(40);
            holder.gridView.setLayoutParams(params);
            holder.gridView.setHorizontalMargin(ScaleSizeUtil.getInstance().scaleWidth(40));

            //设置recyclerview 数据
            final OlympicMatchSelector gameAdapter = new OlympicMatchSelector();
            holder.gridView.setAdapter(gameAdapter);
            // The adapter gets the same list the click handler indexes, so a click position maps
            // straight into recommonds.
            gameAdapter.setItems(recommonds);

            gameAdapter.setOverStepListener((view, itemHolder, direction) -> {
                notifyKeyMove(directionToKeyCode(direction), holder.gridView.getSelectedPosition());
                return true;
            });
            gameAdapter.setOnItemViewClickedListener(new ItemClickListener() {
                @Override
                public void onItemClicked(View itemView, int position, ViewHolder itemHolder, Object item) {
                    try {
                        OlympicRecommond recommond = recommonds.get(position);
                        // A recommend whose getClickRel is null ignores the click.
                        Olympic.OlympicMatchRel rel = recommond.getClickRel();

                        if (rel == null) {
                            return;
                        }
                        String olympicId = rel.getPid();
                        long startTime = OlympicData.getMatchRelTime(rel);
                        long id = rel.getID();
                        // Times below 1,000,000 are treated as no start time. 999,999 becomes 0,
                        // which makes the reported flag false even when a pid is present.
                        if (startTime < 1000L * 1000L) {
                            startTime = 0;
                        }
                        SubjectManager.getInstance().setGroup(rel.getID(), findPosition(matchData));//点击
                        // The label index comes from SubjectManager.indexOfOlympicRecommond rather
                        // than directly from position.
                        SubjectManager.getInstance().uploadRecommendClick(id, 0, !TextUtils.isEmpty(olympicId) && startTime > 0, "推荐" + (SubjectManager.getInstance().indexOfOlympicRecommond(recommond, position)));
                        // This is the same play-or-reserve step as for schedule clicks; a negative
                        // result skips the rebind.
                        int result = ScheduleActionHelper.getInstance().playOrReserveMatch(rel, true);
                        if (result < 0) {
                            return;
                        }
                        gameAdapter.notifyItemChanged(position);
                    } catch (Exception e) {
                    }


                }
            });
            holder.view.setFocusable(false);
            holder.view.setFocusableInTouchMode(false);
            holder.view.setClickable(false);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

    }


    /**
     * 专题图片
     */
    public static class SpecialImageHolder extends Presenter.ViewHolder {
        public ImageView image;

        public SpecialImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.special_imgitem);
        }
    }

    public class SpecialImagePresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_img, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new SpecialImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(viewHolder instanceof SpecialImageHolder)
                    || !(item instanceof OlympicData)) {
                return;
            }

            SpecialImageHolder imgHolder = (SpecialImageHolder) viewHolder;
            OlympicData data = (OlympicData) item;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgHolder.image.getLayoutParams();
            // imgIndex 1 gets a scaled 40 top margin and ic_specialimg_itemrv. Every other value
            // gets no margin and ic_specialimg_item.
            int padding = (data.imgIndex == 1) ? 40 : 0;
            params.topMargin = ScaleSizeUtil.getInstance().scaleHeight(padding);
            imgHolder.image.setLayoutParams(params);
            int resId = data.imgIndex == 1 ? R.drawable.ic_specialimg_itemrv : R.drawable.ic_specialimg_item;
            ImageLoader.loadResource(imgHolder.image, resId);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }


    /**
     * 0: left
     * 1: top
     * 2: right
     * 3: bottom
     */
    public final int directionToKeyCode(int direction) {
        // Values outside 0 to 3 return -1, which notifyKeyMove passes on unchanged.
        if (direction == 0) {
            return KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (direction == 1) {
            return KeyEvent.KEYCODE_DPAD_UP;
        } else if (direction == 2) {
            return KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (direction == 3) {
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }
        return -1;
    }

    /**
     * Replaces any earlier listener; null turns off all forwarding.
     */
    public void setListener(ScheduleHolder.ScheduleListener listener) {
        this.listener = listener;
    }
}
