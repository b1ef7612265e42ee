/*
 * Maps data binding layouts to binding objects through two static tables that the static block
 * fills once, when the class loads and before any method can read them. getDataBinder turns a
 * layout id into a class name and builds the binding by reflection. The View[] overload passes
 * only its first view to that path. getLayoutId maps a layout tag back to its id.
 */
package com.audiovisual.live;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * Normally generated: maps each data binding layout of the app to its hand-written binding class,
 * created with its (DataBindingComponent, View) constructor. The bindings set their variables by
 * their own ids, so no id has a name here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Holds class names as strings, so a class is loaded only when its layout is first bound, not
     * when this mapper loads.
     */
    private static final SparseArray<String> BINDINGS = new SparseArray<>();
    private static final Map<String, Integer> LAYOUT_TAGS = new HashMap<>();

    static {
        add(R.layout.appointment, "appointment", "app.live.common.databinding.AppointmentBindingImpl");
        add(R.layout.fragment_channelpopad, "fragment_channelpopad", "c.g.a.layout.ChannelPopAdBindingImpl");
        add(R.layout.fragment_common_confirm, "fragment_common_confirm", "app.live.databinding.CommonConfirmBindingImpl");
        add(R.layout.fragment_exit, "fragment_exit", "app.live.databinding.ExitBindingImpl");
        add(R.layout.fragment_menu, "fragment_menu", "app.live.databinding.FragmentMenuBindingImpl");
        add(R.layout.fragment_update, "fragment_update", "app.live.databinding.FragmentUpdateBindingImpl");
        add(R.layout.fragment_timeshift, "fragment_timeshift", "app.live.databinding.FragmentTimeshiftBindingImpl");
        add(R.layout.fragment_maincontent_def, "fragment_maincontent_def", "app.live.databinding.MainContentDefBindingImpl");
        add(R.layout.fragment_maincontent_audiov, "fragment_maincontent_audiov", "app.live.databinding.MainContentAudioBindingImpl");
        add(R.layout.fragment_maincontent_kklive, "fragment_maincontent_kklive", "app.live.databinding.FragmentMaincontentKkliveBindingImpl");
        add(R.layout.kklive_menu_fragment, "kklive_menu_fragment", "app.live.databinding.KkliveMenuFragmentBindingImpl");
        add(R.layout.olympic_fragment, "olympic_fragment", "app.tv.main.databinding.OlympicFragmentBindingImpl");
    }

    private static void add(int layoutId, String layoutName, String bindingClass) {
        BINDINGS.put(layoutId, bindingClass);
        // The tag takes the form "layout/<name>_0", so "layout/fragment_exit_0" maps to
        // R.layout.fragment_exit; adding the same name again overwrites the earlier id.
        LAYOUT_TAGS.put("layout/" + layoutName + "_0", layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        String bindingClass = BINDINGS.get(layoutId);
        // An unregistered layout id gives null instead of an exception.
        if (bindingClass == null) {
            return null;
        }
        try {
            // Needs a public (DataBindingComponent, View) constructor; a class that is not a
            // ViewDataBinding ends in a ClassCastException, which is not caught here.
            return (ViewDataBinding) Class.forName(bindingClass)
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(component, view);
        } catch (ReflectiveOperationException e) {
            // Any missing class or constructor, or a constructor that throws, surfaces here with
            // the class name in the message.
            throw new IllegalStateException("Cannot create " + bindingClass, e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array yields null.
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUT_TAGS.get(tag);
        // A null or unknown tag yields 0.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Every id gives null.
        return null;
    }
}
