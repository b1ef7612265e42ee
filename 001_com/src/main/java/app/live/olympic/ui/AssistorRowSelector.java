/*
 * Shows one row of an assist-leader table inside a Leanback list. AssistorRowSelector hands out an
 * AssistorPresenter, which inflates and scales the row layout, wraps it in an AssistorViewHolder,
 * and fills that holder from a Uefa.Assistor on each bind. How the rank is drawn depends on
 * DeviceUtil.isSimpleStyle(). In simple style, numeric ranks below 4 get a badge image and other
 * ranks get text on a ColorSizeDrawable. Otherwise every rank is text on a ColorSizeDrawable whose
 * color comes from getRankColor. A focus listener plays ScaleAnimator.playSurprise on the row's
 * focus view.
 */
package app.live.olympic.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import api.live.Uefa;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.image.ImageLoader;
import app.live.ui.base.BasePresenter;
import app.util.ColorSizeDrawable;
import app.util.DeviceUtil;
import app.live.ui.ScaleAnimator;

/**
 * Each createPresenter call returns a new AssistorPresenter, so presenters built by one selector
 * share no state.
 */
public class AssistorRowSelector extends BasePresenter {

    @Override
    public Presenter createPresenter() {
        return new AssistorPresenter();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding reuses them
     * instead of searching the view tree each time. The static getters only return these fields.
     */
    public static class AssistorViewHolder extends Presenter.ViewHolder {

        public TextView rankText;
        public TextView nameText;
        public TextView scoreText;
        public ImageView headImage;
        public View titleView;
        public View focusView;
        public ImageView teamLogoImage;

        public AssistorViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.item_specialchild_assistorrannk);
            nameText = itemView.findViewById(R.id.item_specialchild_assistorname);
            scoreText = itemView.findViewById(R.id.item_specialchild_assistorscore);
            headImage = itemView.findViewById(R.id.item_specialchild_assistorhead);
            titleView = itemView.findViewById(R.id.item_specialchild_assistortitle);
            focusView = itemView.findViewById(R.id.item_specialchild_assistorfocus);
            teamLogoImage = itemView.findViewById(R.id.item_specialchild_teamlogo);
        }

        public static View getTitleView(AssistorViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getRankText(AssistorViewHolder holder) {
            return holder.rankText;
        }

        public static ImageView getHeadImage(AssistorViewHolder holder) {
            return holder.headImage;
        }

        public static ImageView getTeamLogoImage(AssistorViewHolder holder) {
            return holder.teamLogoImage;
        }

        public static TextView getNameText(AssistorViewHolder holder) {
            return holder.nameText;
        }

        public static TextView getScoreText(AssistorViewHolder holder) {
            return holder.scoreText;
        }

        public static View getFocusView(AssistorViewHolder holder) {
            return holder.focusView;
        }
    }

    public static class AssistorPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates without attaching to the parent, because the Leanback list adds the view
            // itself. scaleViewNew rescales the view before the holder caches its children.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_uefachild_assistor, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new AssistorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            // Any other item or holder type is ignored, so a recycled row keeps whatever the
            // previous bind put there.
            if (!(item instanceof Uefa.Assistor)
                    || !(viewHolder instanceof AssistorViewHolder)) {
                return;
            }
            Uefa.Assistor assistor = (Uefa.Assistor) item;
            final AssistorViewHolder realHolder =
                    (AssistorViewHolder) viewHolder;

            // Visibility is set on every bind because holders are recycled. A row that hides the
            // title after one that showed it would otherwise keep it.
            AssistorViewHolder.getTitleView(realHolder).setVisibility(assistor.getShowHead() ? View.VISIBLE : View.GONE);
            if(DeviceUtil.isSimpleStyle()){
                // A rank that fails to parse keeps the default 4 and takes the text branch. For
                // example, "T3" or "" stays 4, while "2" becomes 2.
                int rank = 4;
                try{
                    rank = Integer.parseInt(assistor.getRank());
                }catch (Exception ignore){

                }
                // Starts at a scaled size of 30 and drops to 24 for ranks longer than one
                // character. For example, "7" stays at 30 and "12" gets 24.
                int scoreSize = ScaleSizeUtil.getInstance().scaleTextSize(30.0f);
                // Any parsed value below 4, including "0", takes the badge path. getRankDrawable
                // maps "1" to "3" to their own badges and every other string to the rank4 badge.
                if(rank<4){
                    AssistorViewHolder.getRankText(realHolder).setBackground(getRankDrawable(AssistorViewHolder.getRankText(realHolder).getContext(),assistor.getRank()));
                    // The badge carries the rank, so the text is cleared to stop a recycled row
                    // showing an old number over it.
                    AssistorViewHolder.getRankText(realHolder).setText("");
                }else{
                    AssistorViewHolder.getRankText(realHolder).setText(assistor.getRank());
                    if(assistor.getRank().length()>1){
                        scoreSize = ScaleSizeUtil.getInstance().scaleTextSize(24.0f);
                    }
                    ColorSizeDrawable drawable = new ColorSizeDrawable(getRankColor(assistor.getRank()), ScaleSizeUtil.getInstance().scaleHeight(20));
                    AssistorViewHolder.getRankText(realHolder).setBackground(drawable);
                }
                AssistorViewHolder.getRankText(realHolder)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreSize);
            }else{
                // Outside simple style the rank is always text, and the text size set in the
                // simple branch is not applied. Only "1", "2" and "3" get distinct colors from
                // getRankColor.
                AssistorViewHolder.getRankText(realHolder).setText(assistor.getRank());
                ColorSizeDrawable drawable = new ColorSizeDrawable(getRankColor(assistor.getRank()), ScaleSizeUtil.getInstance().scaleHeight(6));
                AssistorViewHolder.getRankText(realHolder).setBackground(drawable);
            }

            // An empty or null photo URL loads the default drawable directly. Otherwise loadUrl
            // receives the same default along with the URL.
            if (TextUtils.isEmpty(assistor.getPlayerLogo())) {
                ImageLoader.loadResource(AssistorViewHolder.getHeadImage(realHolder),
                        R.drawable.ic_special_default);
            } else {
                ImageLoader.loadUrl(AssistorViewHolder.getHeadImage(realHolder).getContext(),
                        assistor.getPlayerLogo(),
                        R.drawable.ic_special_default,
                        AssistorViewHolder.getHeadImage(realHolder));
            }

            // The team logo uses the loadUrl overload that takes no default drawable.
            if (TextUtils.isEmpty(assistor.getTeamLogo())) {
                ImageLoader.loadResource(AssistorViewHolder.getTeamLogoImage(realHolder),
                        R.drawable.ic_special_default);
            } else {
                ImageLoader.loadUrl(AssistorViewHolder.getTeamLogoImage(realHolder).getContext(),
                        assistor.getTeamLogo(), AssistorViewHolder.getTeamLogoImage(realHolder));
            }

            AssistorViewHolder.getNameText(realHolder).setText(assistor.getPlayerName());
            AssistorViewHolder.getScoreText(realHolder).setText(assistor.getScore());
            // The listener is replaced on every bind so it captures this bind's holder. hasFocus
            // is passed straight through to the animator.
            viewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ScaleAnimator.playSurprise(AssistorViewHolder.getFocusView(realHolder), hasFocus);
                }
            });
        }

        /**
         * Nothing is released here. The listener and images stay until the next bind overwrites
         * them.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }

        /**
         * Matches exact strings, so "01" or null falls through to the rank4 badge. The first value
         * of res is overwritten in every branch. API 21 and above use the themed getDrawable
         * overload, and older versions use the unthemed one.
         */
        public final Drawable getRankDrawable(Context context,String rank){
            int res = R.drawable.ic_psecial_rank1;
            if(TextUtils.equals("1", rank)){
                res = R.drawable.ic_psecial_rank1;
            }else if(TextUtils.equals("2", rank)){
                res = R.drawable.ic_psecial_rank2;
            }else if(TextUtils.equals("3", rank)){
                res = R.drawable.ic_psecial_rank3;
            }else{
                res = R.drawable.ic_psecial_rank4;
            }
            Drawable drawable = null;
            if(Build.VERSION.SDK_INT>=21){
                drawable = context.getResources().getDrawable(res,context.getTheme());
            }else{
                drawable = context.getResources().getDrawable(res);
            }
            return drawable;
        }

        /**
         * Uses exact string comparison, so " 1" or "01" gets the fallback color like any rank
         * above 3.
         */
        public final int getRankColor(String rank){
            if(TextUtils.equals(rank,"1")){
                return 0xFFFA4141;
            }else if(TextUtils.equals(rank,"2")){
                return 0xFFFA8241;
            }else if(TextUtils.equals(rank,"3")){
                return 0xFFFAA741;
            }else{
                return 0x33FFFFFF;
            }
        }
    }
}
