/*
 * Renders a leanback list of screen menu entries: createPresenter hands out a
 * ScreenMenuItemPresenter, which inflates and scales each row and binds a MenuScreenData name to
 * it. Text colour and the trailing icon are set in one place, applyItemStyle. It is used at bind
 * time, on every focus change and by updateSelection when the selected position moves, so all
 * three paths style a row the same way. Any styling error is caught and ignored.
 */
package app.live.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.maincontent.data.MenuScreenData;

import app.live.ui.base.BasePresenter;
import app.image.ImageLoader;
import app.live.ui.ScaleAnimator;

public class ScreenMenuPresenter extends BasePresenter {

    public static class ScreenMenuItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Scaling runs once per created view, so rebinding a reused holder does not scale it a
            // second time.
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_screen,parent,false);
            ScaleSizeUtil.getInstance().scaleView(view);
            return new ScreenMenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            // Holders of any other type are left untouched, as are items that are not
            // MenuScreenData.
            if(!(viewHolder instanceof ScreenMenuViewHolder)){
                return;
            }
            try {
                final ScreenMenuViewHolder holder = (ScreenMenuViewHolder) viewHolder;
                if(item instanceof MenuScreenData){
                    final MenuScreenData screenMenu =(MenuScreenData)item;
                    holder.title.setText(screenMenu.getName());
                    // The first style assumes no focus; the listener set below restyles the row
                    // when it gains or loses focus.
                    setItemState(holder,screenMenu.isSelect(),false);

                    // The listener is replaced on every bind, so it always captures the item
                    // currently shown in this holder.
                    holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // The background, the colour and icon, and the scale animation are all
                            // driven by the same focus flag, so they change together.
                            v.setBackgroundResource(hasFocus ? R.drawable.selector_item_menu_focus : R.drawable.selector_item_menu_default);
                            setItemState(holder,screenMenu.isSelect(),hasFocus);
                            ScaleAnimator.playSurprise(v,hasFocus);
                        }
                    });

                }
            }catch (Exception e){

            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }

    /**
     * Delegates directly to applyItemStyle with the same argument order.
     */
    public static void setItemState(ScreenMenuViewHolder holder, boolean isSelected, boolean hasFocus) {
        applyItemStyle(holder,isSelected,hasFocus);
    }

    public static void applyItemStyle(ScreenMenuViewHolder holder, boolean isSelected, boolean hasFocus) {
        // A null holder is ignored; any exception thrown while styling is swallowed, so changes
        // already made stay in place.
        if(holder==null){
            return;
        }
        try {
            Context context=holder.title.getContext();
            Resources resources=context.getResources();
            // Focus wins over selection: a focused row gets white, an unfocused selected row gets
            // color_txt, and anything else gets white_90.
            int resId=hasFocus? R.color.white : isSelected?R.color.color_txt:R.color.white_90;
            holder.title.setTextColor(resources.getColor(resId));
            // An unselected row passes resource id 0 to the loader, while a selected row gets the
            // focus icon or the detail icon depending on focus.
            int imgResId=isSelected?(hasFocus?R.drawable.ic_maincontent_detail_focus:R.drawable.ic_maincontent_detail_detail):0;
            ImageLoader.load(context,imgResId,holder.icon,null);
        }catch (Exception e){

        }
    }

    /**
     * Views are looked up once per holder, so binds avoid repeated findViewById calls.
     */
    public static class ScreenMenuViewHolder extends Presenter.ViewHolder {

        TextView title;

        ImageView icon;

        View root;

        public ScreenMenuViewHolder(View view) {
            super(view);
            this.title=view.findViewById(R.id.item_menu_tv);
            this.icon=view.findViewById(R.id.item_menu_iv);
            this.root=view.findViewById(R.id.item_menu_root);
        }
    }

    @Override
    public Presenter createPresenter() {
        return new ScreenMenuItemPresenter();
    }


    /**
     * A negative oldPos has no holder, so only the new position is styled. One exception aborts
     * both updates.
     */
    public void updateSelection(int oldPos,int pos){
        // Nothing happens for a negative new position, not even un-styling the old row.
        if(pos>=0){
            try {
                final Presenter.ViewHolder oldViewHolder=getViewHolder(oldPos);
                if(oldViewHolder instanceof ScreenMenuViewHolder){
                    final ScreenMenuViewHolder holder = (ScreenMenuViewHolder) oldViewHolder;
                    // The old row is drawn as neither selected nor focused, which gives white_90
                    // text and resource id 0 for the icon.
                    boolean hasFocus=false;boolean isSelected=false;
                    applyItemStyle(holder,hasFocus,isSelected);
                }

                final Presenter.ViewHolder newViewHolder=getViewHolder(pos);
                if(newViewHolder instanceof ScreenMenuViewHolder){
                    final ScreenMenuViewHolder holder = (ScreenMenuViewHolder) newViewHolder;
                    // The new row is drawn as selected and focused, with white text and the focus
                    // icon; for example, updateSelection(2, 5) restyles row 2 plain and then row 5
                    // highlighted.
                    boolean hasFocus=true;boolean isSelected=true;
                    applyItemStyle(holder,hasFocus,isSelected);
                }
            }catch (Exception e){

            }
        }
    }


}
