/*
 * Renders medal-table rows. The presenter inflates and scales the row layout, then binds an
 * Olympic.Medal: header visibility, a rank badge, medal counts, country name and logo. A focus
 * listener set on each bind scales the content area. Unbinding does nothing, because every bind
 * rewrites each view it touches.
 */
package app.live.olympic.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Olympic;

import app.image.ImageLoader;
import app.util.ColorSizeDrawable;
import app.live.ui.ScaleAnimator;
import app.live.ui.base.BasePresenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

/**
 * 奥运金牌榜
 */
public class OlympicRankSelector extends BasePresenter {

    /**
     * Returns a fresh presenter each call; it has no fields of its own.
     */
    @Override
    public Presenter createPresenter() {
        return new  OlympicRankPresenter();
    }

    public static class OlympicRankPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_olympic_rank, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new OlympicRankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if(viewHolder instanceof  OlympicRankViewHolder
                    && item instanceof Olympic.Medal){

                final OlympicRankViewHolder vh=(OlympicRankViewHolder) viewHolder;
                Olympic.Medal medal=(Olympic.Medal) item;
                // The header row appears only for medals whose getTitle flag is true.
                vh.titleContainer.setVisibility(medal.getTitle()?View.VISIBLE:View.GONE);

                int rank=medal.getRank();
                // The badge drawable and the size below follow the same cut at 3, so the drawable
                // and its box agree.
                vh.rankText.setBackground(getRankDrawable(vh.rankText.getContext(),rank));
                // The cast requires the rank view to sit in a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vh.rankText.getLayoutParams();

                int size;
                // Ranks below 4, which also covers 0 and negative values, get an 80-unit badge
                // with no text. For example, rank 2 shows the silver image and rank 0 the gold
                // one. Rank 5 gets a 60-unit square labelled "5".
                if (rank < 4) {
                    size=ScaleSizeUtil.getInstance().scaleHeight(80);
                    vh.rankText.setText("");
                } else {
                    size=ScaleSizeUtil.getInstance().scaleHeight(60);
                    vh.rankText.setText(String.valueOf(rank));
                }

                layoutParams.width = size;
                layoutParams.height = size;
                vh.rankText.setLayoutParams(layoutParams);

                vh.goldText.setText(String.valueOf(medal.getGold()));
                vh.silverText.setText(String.valueOf(medal.getSilver()));
                vh.copperText.setText(String.valueOf(medal.getBronze()));
                vh.totalText.setText(String.valueOf(medal.getCount()));
                vh.countryText.setText(medal.getCountry());

                // A null or empty logo hides the icon. A real logo makes it visible again, which a
                // reused row needs.
                String logo=medal.getLogo();
                if (TextUtils.isEmpty(logo)) {
                    vh.countryIcon.setVisibility(View.GONE);
                } else {
                    vh.countryIcon.setVisibility(View.VISIBLE);
                    // Any view of the row works as the context source here; no image options are
                    // passed.
                    ImageLoader.load(vh.copperText.getContext(), logo, vh.countryIcon, null);
                }

                // The listener is replaced on every bind and passes the focus state, with factors
                // 1.1 and 1.06, to ScaleAnimator for the content container.
                vh.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        ScaleAnimator.animateScale(vh.contentContainer, hasFocus, 1.1F, 1.06F);
                    }
                });
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }

        /**
         * Ranks above 3 get a plain color drawable (0x33FFFFFF) sized to scaleHeight(60), matching
         * the text badge size. Rank 2 maps to silver and rank 3 to bronze. Every other value up to
         * 3, including 0 or negatives, keeps the gold default.
         */
        public final Drawable getRankDrawable(Context context, int rank){
            int res=R.drawable.ic_olympic_goldmeal;
            if (rank > 3) {
                return  new ColorSizeDrawable(0x33FFFFFF,ScaleSizeUtil.getInstance().scaleHeight(60));
            }
            if (rank == 2) {
                res=R.drawable.ic_olympic_silvermeal;
            } else if (rank == 3) {
                res=R.drawable.ic_olympic_bronzemeal;
            }

            // From API 21 onward the drawable is resolved against the context's theme; older
            // devices use the overload that takes no theme.
            if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(res, context.getTheme());
            }
            return context.getResources().getDrawable(res);
        }
    }

    /**
     * Caches the row's child views, found once by id when the holder is created.
     */
    public static class OlympicRankViewHolder extends Presenter.ViewHolder {
        public View titleContainer;

        public View contentContainer;

        public ImageView countryIcon;

        public TextView rankText;

        public TextView countryText;

        public TextView goldText;

        public TextView silverText;

        public TextView copperText;

        public TextView totalText;

        public OlympicRankViewHolder(View view) {
            super(view);

            titleContainer=view.findViewById(R.id.item_olympicrank_titlecontainer);
            contentContainer=view.findViewById(R.id.item_olympicrank_contentcontainer);
            countryIcon=view.findViewById(R.id.item_olympicrank_countryiv);
            rankText = view.findViewById(R.id.item_olympicrank_ranktv);
            countryText = view.findViewById(R.id.item_olympicrank_countrytv);
            goldText = view.findViewById(R.id.item_olympicrank_gold);
            silverText = view.findViewById(R.id.item_olympicrank_silver);
            copperText = view.findViewById(R.id.item_olympicrank_copper);
            totalText = view.findViewById(R.id.item_olympicrank_total);
        }
    }
}
