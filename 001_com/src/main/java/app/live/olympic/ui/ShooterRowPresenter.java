/*
 * Binds a ranked list of scorers. Each row shows a rank badge, a head image, the player name, the
 * team with an optional position, the score, and an optional header label. ShooterPresenter
 * inflates and scales the row, and onBindViewHolder copies a Uefa.Shooter into a ShooterViewHolder
 * through its static getters. The rank badge is drawn one of two ways depending on
 * DeviceUtil.isSimpleStyle: image badges for the top ranks, or a number on a colored block from
 * getRankColor. Focus on a row plays an animation on its focus view.
 */
package app.live.olympic.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import app.util.ColorSizeDrawable;
import app.util.DeviceUtil;
import app.live.ui.ScaleAnimator;
import app.image.ImageLoader;
import app.live.ui.base.BasePresenter;

public class ShooterRowPresenter extends BasePresenter {
    @Override
    public Presenter createPresenter() {
        return new ShooterPresenter();
    }

    public static class ShooterViewHolder extends Presenter.ViewHolder{

        public TextView rankView;	// 排名
        public TextView nameView;	// 球员
        public TextView teamView;	// 球队/位置
        public TextView scoreView;	// 进球数
        public ImageView headView;	// 头像
        public View titleView;	// label
        public View focusView;

        /**
         * Each view is looked up once here; an id absent from the inflated layout leaves that
         * field null.
         */
        public ShooterViewHolder(View view) {
            super(view);
            rankView = view.findViewById(R.id.item_specialchild_shooterrannk);
            nameView = view.findViewById(R.id.item_specialchild_shootername);
            teamView = view.findViewById(R.id.item_specialchild_shooterteam);
            scoreView = view.findViewById(R.id.item_specialchild_shooterscore);
            headView = view.findViewById(R.id.item_specialchild_shooterhead);
            titleView = view.findViewById(R.id.item_specialchild_shoottitle);
            focusView = view.findViewById(R.id.item_specialchild_shootfocus);
        }

        public static View getTitleView(ShooterViewHolder shooterViewHolder) {
            return shooterViewHolder.titleView;
        }

        public static TextView getRankView(ShooterViewHolder shooterViewHolder) {
            return shooterViewHolder.rankView;
        }

        public static ImageView getHeadView(ShooterViewHolder shooterViewHolder) {
            return shooterViewHolder.headView;
        }

        public static TextView getNameView(ShooterViewHolder shooterViewHolder) {
            return shooterViewHolder.nameView;
        }

        public static TextView getTeamView(ShooterViewHolder shooterViewHolder) {
            return shooterViewHolder.teamView;
        }

        public static TextView getScoreView(ShooterViewHolder shooterViewHolder) {
            return shooterViewHolder.scoreView;
        }

        public static View getFocusView(ShooterViewHolder holder) {
            return holder.focusView;
        }
    }

    public static class ShooterPresenter extends  Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uefachild_shooter, parent,false);
            ScaleSizeUtil.getInstance().scaleViewNew(view);
            return new ShooterViewHolder(view);
        }

        /**
         * Ranks 1, 2 and 3 each get their own drawable, and every other value, including 0 or
         * negative ranks, gets the fourth one. The initial rank1 value is always overwritten by
         * one of the branches. On Lollipop and later the context theme is passed so themed
         * attributes inside the drawable resolve.
         */
        public final Drawable getRankDrawable(Context context, int rank){
            int resId = R.drawable.ic_psecial_rank1;
            if (rank == 1) {
                resId = R.drawable.ic_psecial_rank1;
            }else if (rank == 2) {
                resId = R.drawable.ic_psecial_rank2;
            }else if (rank == 3) {
                resId = R.drawable.ic_psecial_rank3;
            }else {
                resId = R.drawable.ic_psecial_rank4;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(resId,context.getTheme());
            }


            return context.getResources().getDrawable(resId);
        }

        /**
         * Values are ARGB. Ranks 1 to 3 get three distinct opaque colors, and anything else gets
         * white at alpha 0x33, about 20 percent opacity. In simple style only ranks of 4 and above
         * reach this method, so there the block is always that translucent white.
         */
        public final int getRankColor(int rank) {
            if ( rank == 1) {
                return 0xFFFA4141;
            }else if (rank == 2) {
                return 0xFFFA8241;
            }else if (rank == 3) {
                return 0xFFFAA741;
            }

            return 0x33FFFFFF;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (!(item instanceof Uefa.Shooter)) {
                return;
            }

            if (!(viewHolder instanceof ShooterViewHolder)) {
                return;
            }
            //设置item是否显示title
            Uefa.Shooter shooter = (Uefa.Shooter) item;
            ShooterViewHolder shooterViewHolder = (ShooterViewHolder) viewHolder;
            ShooterViewHolder.getTitleView(shooterViewHolder).setVisibility(shooter.getShowHead() ? View.VISIBLE : View.GONE);
            // Views are recycled, so each badge branch sets both text and background; otherwise a
            // holder would keep the previous row's number or drawable. Every rank below 4,
            // including 0 or negatives, gets an image badge with empty text; a rank of 0 therefore
            // shows the fourth drawable with no number.
            if (DeviceUtil.isSimpleStyle()) {
                int rank = shooter.getRank();
                int textSize = ScaleSizeUtil.getInstance().scaleTextSize(30f);
                if (rank < 4) {
                    Drawable drawable = getRankDrawable(ShooterViewHolder.getRankView(shooterViewHolder).getContext(), shooter.getRank());
                    ShooterViewHolder.getRankView(shooterViewHolder).setBackground(drawable);
                    ShooterViewHolder.getRankView(shooterViewHolder).setText("");
                } else {
                    ShooterViewHolder.getRankView(shooterViewHolder).setText(String.valueOf(shooter.getRank()));
                    // Ranks above 9 shrink to a scaled 24 so longer numbers fit. For example, rank
                    // 12 shows "12" at scaleTextSize(24) on the translucent block sized by
                    // scaleHeight(20), while rank 7 keeps the scaled 30.
                    textSize = rank > 9 ? ScaleSizeUtil.getInstance().scaleTextSize(24f) : textSize;
                    ColorSizeDrawable drawable = new ColorSizeDrawable(getRankColor(rank), ScaleSizeUtil.getInstance().scaleHeight(20));
                    ShooterViewHolder.getRankView(shooterViewHolder).setBackground(drawable);
                }

                ShooterViewHolder.getRankView(shooterViewHolder).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                // Outside simple style every rank shows its number on a block sized by
                // scaleHeight(6) and colored by getRankColor. For example, rank 2 shows "2" on
                // 0xFFFA8241, and rank 5 shows "5" on the translucent white. The text size is not
                // touched in this branch.
                ShooterViewHolder.getRankView(shooterViewHolder).setText(String.valueOf(shooter.getRank()));
                ColorSizeDrawable drawable = new ColorSizeDrawable(getRankColor(shooter.getRank()), ScaleSizeUtil.getInstance().scaleHeight(6));
                ShooterViewHolder.getRankView(shooterViewHolder).setBackground(drawable);
            }
            // An empty or null logo URL loads the local default image directly; otherwise the same
            // default resource is passed to loadUrl together with the URL.
            if (TextUtils.isEmpty(shooter.getPlayerLogo())) {

                ImageLoader.loadResource(ShooterViewHolder.getHeadView(shooterViewHolder), R.drawable.ic_special_default);
            } else {
                int defaultLogo = R.drawable.ic_special_default;
                ImageLoader.loadUrl(ShooterViewHolder.getHeadView(shooterViewHolder).getContext(), shooter.getPlayerLogo(), defaultLogo, ShooterViewHolder.getHeadView(shooterViewHolder));
            }
            ShooterViewHolder.getNameView(shooterViewHolder).setText(shooter.getPlayerName());
            String text =shooter.getTeamName();
            // The position is appended only when it is non-empty, so "TeamA" becomes "TeamA/FW"
            // when a position exists and stays "TeamA" without one.
            if (!TextUtils.isEmpty(shooter.getPosition())) {
                text = text + "/" + shooter.getPosition();
            }
            ShooterViewHolder.getTeamView(shooterViewHolder).setText(text);

            ShooterViewHolder.getScoreView(shooterViewHolder).setText(shooter.getScore());

            final ShooterViewHolder holder = shooterViewHolder;
            // Each bind installs a new listener, which replaces the one from the previous bind
            // because a view holds a single focus-change listener. The final copy lets the
            // anonymous class capture the holder.
            holder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ScaleAnimator.playSurprise(ShooterViewHolder.getFocusView(holder), hasFocus);
                }
            });
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }
}
