/*
 * Shows one row of a team standings table in a Leanback list. TeamRankSelector hands out a
 * TeamRankPresenter, which inflates and scales the row, caches its children in a
 * TeamRankViewHolder, and fills them from a Uefa.TeamRank. On bind it shows an optional group
 * header and draws the rank: a badge image in simple style, otherwise text on a ColorSizeDrawable
 * colored by getRankColor. It then loads the team logo and shows a tag for ranks 2 and below. It
 * writes the four stat columns in a font loaded from assets and, unless focus is disabled,
 * attaches a focus animation to the score container.
 */
package app.live.olympic.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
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
 * Each createPresenter call returns a new TeamRankPresenter, so presenters share no state.
 */
public class TeamRankSelector extends BasePresenter {

    @Override
    public Presenter createPresenter() {
        return new TeamRankPresenter();
    }

    /**
     * Looks up the row's child views once, when the holder is created. The static getters only
     * return these fields.
     */
    public static class TeamRankViewHolder extends Presenter.ViewHolder {

        public TextView groupNameText;
        public TextView rankText;
        public TextView teamNameText;
        public TextView tagText;
        public TextView matchNumText;
        public TextView matchResultText;
        public TextView matchPointText;
        public TextView matchScoreText;
        public ImageView teamLogoImage;
        public View groupNameContainer;
        public View scoreContainer;

        public TeamRankViewHolder(View itemView) {
            super(itemView);
            groupNameText = itemView.findViewById(R.id.item_specialrank_gname);
            rankText = itemView.findViewById(R.id.item_specialrank_rank);
            teamNameText = itemView.findViewById(R.id.item_specialrank_name);
            tagText = itemView.findViewById(R.id.item_specialrank_tag);
            matchNumText = itemView.findViewById(R.id.item_specialrank_num);
            matchResultText = itemView.findViewById(R.id.item_specialrank_result);
            matchPointText = itemView.findViewById(R.id.item_specialrank_point);
            matchScoreText = itemView.findViewById(R.id.item_specialrank_score);
            teamLogoImage = itemView.findViewById(R.id.item_specialrank_logo);
            groupNameContainer = itemView.findViewById(R.id.item_specialrank_gnamecontainer);
            scoreContainer = itemView.findViewById(R.id.item_specialrank_scorecontainer);
        }

        public static View getGroupNameContainer(TeamRankViewHolder holder) {
            return holder.groupNameContainer;
        }

        public static TextView getMatchScoreText(TeamRankViewHolder holder) {
            return holder.matchScoreText;
        }

        public static View getScoreContainer(TeamRankViewHolder holder) {
            return holder.scoreContainer;
        }

        public static TextView getGroupNameText(TeamRankViewHolder holder) {
            return holder.groupNameText;
        }

        public static TextView getRankText(TeamRankViewHolder holder) {
            return holder.rankText;
        }

        public static ImageView getTeamLogoImage(TeamRankViewHolder holder) {
            return holder.teamLogoImage;
        }

        public static TextView getTeamNameText(TeamRankViewHolder holder) {
            return holder.teamNameText;
        }

        public static TextView getTagText(TeamRankViewHolder holder) {
            return holder.tagText;
        }

        public static TextView getMatchNumText(TeamRankViewHolder holder) {
            return holder.matchNumText;
        }

        public static TextView getMatchResultText(TeamRankViewHolder holder) {
            return holder.matchResultText;
        }

        public static TextView getMatchPointText(TeamRankViewHolder holder) {
            return holder.matchPointText;
        }
    }

    public static class TeamRankPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates without attaching to the parent, because the list adds the view itself.
            // Scaling runs before the holder caches its children.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_uefachild_rank, parent, false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new TeamRankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Any other holder or item type is ignored, so a recycled row keeps its previous
            // content.
            if (!(viewHolder instanceof TeamRankViewHolder)
                    || !(item instanceof Uefa.TeamRank)) {
                return;
            }
            Uefa.TeamRank teamRank = (Uefa.TeamRank) item;
            final TeamRankViewHolder realHolder =
                    (TeamRankViewHolder) viewHolder;
            String gName = teamRank.getGName();
            // Only rows carrying a group name show the group header container. Others hide it, so
            // the header appears once per group when only the first row of each group has the
            // name.
            if (TextUtils.isEmpty(gName)) {
                TeamRankViewHolder.getGroupNameContainer(realHolder).setVisibility(View.GONE);
            } else {
                TeamRankViewHolder.getGroupNameContainer(realHolder).setVisibility(View.VISIBLE);
                TeamRankViewHolder.getGroupNameText(realHolder).setText(gName);
            }

            if(DeviceUtil.isSimpleStyle()){
                // In simple style only the badge background is set and the rank text is not
                // written. Ranks other than "1" to "3" get the rank4 badge.
                TeamRankViewHolder.getRankText(realHolder).setBackground(getRankDrawable(TeamRankViewHolder.getRankText(realHolder).getContext(),teamRank.getTeamRank()));
            }else{
                TeamRankViewHolder.getRankText(realHolder).setText(teamRank.getTeamRank());
                // Outside simple style the rank is text, and only "1", "2" and "3" get distinct
                // background colors.
                ColorSizeDrawable drawable = new ColorSizeDrawable(getRankColor(teamRank.getTeamRank()), ScaleSizeUtil.getInstance().scaleHeight(6));
                TeamRankViewHolder.getRankText(realHolder).setBackground(drawable);
            }

            // The logo is loaded from the URL with the overload that takes no default drawable,
            // even when the URL is empty.
            ImageLoader.loadUrl(TeamRankViewHolder.getTeamLogoImage(realHolder).getContext(),
                    teamRank.getTeamLogo(), TeamRankViewHolder.getTeamLogoImage(realHolder));
            TeamRankViewHolder.getTeamNameText(realHolder).setText(teamRank.getTeamName());
            // An unparseable rank keeps the default 3, which hides the tag. For example, "2" shows
            // it, "3" hides it, "A" stays 3 and hides it, and "0" or "-1" shows it.
            int rank = 3;
            try {
                rank = Integer.parseInt(teamRank.getTeamRank());
            }catch (Exception ignore){

            }
            // Visibility is set on every bind, but the background only when the tag is shown,
            // since a hidden tag needs no drawable.
            TeamRankViewHolder.getTagText(realHolder).setVisibility(rank <= 2 ? View.VISIBLE : View.GONE);
            if(rank<=2) {
                ColorSizeDrawable drawable = new ColorSizeDrawable(0xFFFF8401, ScaleSizeUtil.getInstance().scaleHeight(4));
                TeamRankViewHolder.getTagText(realHolder).setBackground(drawable);
            }
            // Values are shown exactly as the strings in the item, with no formatting or parsing.
            TeamRankViewHolder.getMatchNumText(realHolder).setText(teamRank.getMatchNum());
            TeamRankViewHolder.getMatchResultText(realHolder).setText(teamRank.getMatchResult());
            TeamRankViewHolder.getMatchPointText(realHolder).setText(teamRank.getMatchPoint());
            TeamRankViewHolder.getMatchScoreText(realHolder).setText(teamRank.getMatchScore());

            // Creates the typeface from the holder context's assets on every bind, then applies it
            // to all four stat columns.
            Typeface typeface = Typeface.createFromAsset(TeamRankViewHolder.getMatchNumText(realHolder).getContext().getAssets(),
                    "fonts/DINAlternateBold.ttf");
            TeamRankViewHolder.getMatchNumText(realHolder).setTypeface(typeface);
            TeamRankViewHolder.getMatchResultText(realHolder).setTypeface(typeface);
            TeamRankViewHolder.getMatchPointText(realHolder).setTypeface(typeface);
            TeamRankViewHolder.getMatchScoreText(realHolder).setTypeface(typeface);
            // With focus disabled no focus listener is attached, so the score container is never
            // animated.
            if(DeviceUtil.isFocusDisabled()){
                return;
            }
            viewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The animation runs on the score container rather than the whole row, with
                    // hasFocus passed straight through.
                    ScaleAnimator.playSurprise(TeamRankViewHolder.getScoreContainer(realHolder), hasFocus);
                }
            });
        }

        /**
         * Nothing is released on unbind. Images, text and the listener stay until the next bind
         * overwrites them.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }

        /**
         * Matches exact strings, so "01", "" or null gets the rank4 badge. The first value of res
         * is overwritten in every branch. API 21 and above use the themed getDrawable overload.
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
         * Uses exact string comparison: "1", "2" and "3" each get a color, and any other string,
         * including null, gets the fallback.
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
