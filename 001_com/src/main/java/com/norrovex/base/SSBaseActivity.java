package com.norrovex.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: sets the subclass's layout, then runs its init hook. Subclasses
 * name the two under either pair of names: o()/q() or getLayoutId()/initView().
 */
public abstract class SSBaseActivity extends FragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(o());
        q();
    }

    /** The layout to show. */
    public int o() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return 0;
    }

    /** Runs once the layout is set. */
    public void q() {
        initView();
    }

    public void initView() {
    }

    /** The permissions of the list not granted yet, or null when all are. */
    public String[] n(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }
}
