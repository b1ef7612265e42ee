package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.audiovisual.live.R;

/**
 * Holds the views of the home screen's pop-ups (popup_message, dialog_product). The layouts bind no
 * variables, so a rebind has nothing to do; views the layout lacks stay null.
 */
public class PopupBinding extends ViewDataBinding {
    @Nullable
    public final TextView messageText;

    @Nullable
    public final ImageView image;

    public PopupBinding(@NonNull View root) {
        super(null, root, 0);
        this.messageText = root.findViewById(R.id.popup_text);
        this.image = root.findViewById(R.id.popup_image);
    }

    @NonNull
    public static PopupBinding inflate(@NonNull LayoutInflater inflater, int layoutId, @Nullable ViewGroup root) {
        return new PopupBinding(inflater.inflate(layoutId, root, false));
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
