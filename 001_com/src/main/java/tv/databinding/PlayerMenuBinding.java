/*
 * Wraps the inflated player menu layout so callers reach its four views through fields looked up
 * by id. Every ViewDataBinding hook is a no-op, so changes happen only through the views directly.
 */
package tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.HorizontalGridView;

import com.audiovisual.live.R;

/**
 * Binding of fragment_player_menu (the menu over the player): the category row, the option row
 * above it, the panel container and the group-hiding hint. It binds no variables.
 */
public class PlayerMenuBinding extends ViewDataBinding {
    @NonNull
    public final HorizontalGridView menuList;
    @NonNull
    public final HorizontalGridView optionList;
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final View hideGroupTip;

    public PlayerMenuBinding(@NonNull View root) {
        // The final 0 tells ViewDataBinding there are no observable local fields to track.
        super(DataBindingUtil.getDefaultComponent(), root, 0);
        menuList = root.findViewById(R.id.player_menu_titles);
        optionList = root.findViewById(R.id.player_menu_options);
        contentContainer = root.findViewById(R.id.player_menu_content);
        hideGroupTip = root.findViewById(R.id.player_menu_hidegroup_tip);
    }

    @NonNull
    public static PlayerMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflating with attachToRoot false and adding the view afterwards makes the binding's
        // root the layout itself, never the parent; with a null parent the view stays unattached.
        View view = inflater.inflate(R.layout.fragment_player_menu, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new PlayerMenuBinding(view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
