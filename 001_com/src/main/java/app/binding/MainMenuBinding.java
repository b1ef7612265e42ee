package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.VerticalGridView;

import com.audiovisual.live.R;

/**
 * Binding of fragment_main_menu (the side menu over the player): the category column, the option
 * column, the divider between them and the panel container. It binds no variables.
 */
public class MainMenuBinding extends ViewDataBinding {
    @NonNull
    public final VerticalGridView categoryList;
    @NonNull
    public final VerticalGridView optionList;
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final View dividerView;

    public MainMenuBinding(@NonNull View root) {
        super(DataBindingUtil.getDefaultComponent(), root, 0);
        categoryList = root.findViewById(R.id.main_menu_titles);
        optionList = root.findViewById(R.id.main_menu_options);
        contentContainer = root.findViewById(R.id.main_menu_content);
        dividerView = root.findViewById(R.id.main_menu_divider);
    }

    @NonNull
    public static MainMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_main_menu, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return new MainMenuBinding(view);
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
