package com.audiovisual.live;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.live.common.databinding.AppointmentBindingImpl;
import app.live.databinding.CommonConfirmBindingImpl;
import app.live.databinding.ExitBindingImpl;
import app.live.databinding.FragmentMenuBindingImpl;
import app.live.databinding.FragmentTimeshiftBindingImpl;
import app.live.databinding.FragmentUpdateBindingImpl;
import c.g.a.layout.ChannelPopAdBindingImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Normally generated: maps each data binding layout of the app to its hand-written binding class.
 * The bindings set their variables by their own ids, so no id has a name here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final Map<String, Integer> LAYOUT_TAGS = new HashMap<>();

    static {
        LAYOUT_TAGS.put("layout/appointment_0", R.layout.appointment);
        LAYOUT_TAGS.put("layout/fragment_channelpopad_0", R.layout.fragment_channelpopad);
        LAYOUT_TAGS.put("layout/fragment_common_confirm_0", R.layout.fragment_common_confirm);
        LAYOUT_TAGS.put("layout/fragment_exit_0", R.layout.fragment_exit);
        LAYOUT_TAGS.put("layout/fragment_menu_0", R.layout.fragment_menu);
        LAYOUT_TAGS.put("layout/fragment_timeshift_0", R.layout.fragment_timeshift);
        LAYOUT_TAGS.put("layout/fragment_update_0", R.layout.fragment_update);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.appointment) {
            return new AppointmentBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_channelpopad) {
            return new ChannelPopAdBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_common_confirm) {
            return new CommonConfirmBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_exit) {
            return new ExitBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_menu) {
            return new FragmentMenuBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_timeshift) {
            return new FragmentTimeshiftBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_update) {
            return new FragmentUpdateBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUT_TAGS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
