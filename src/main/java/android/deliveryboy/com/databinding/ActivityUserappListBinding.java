/*
 * Holds typed references to the views of the activity_userapp_list layout plus one bindable
 * variable, a click listener kept in mClickListener. Static factories inflate the layout or attach
 * to an inflated view, each overload without a component forwarding with DataBindingUtil's default
 * component to the deprecated overload that calls ViewDataBinding. Writing the listener is left to
 * the subclass, while the getter reads the protected field directly.
 */
package android.deliveryboy.com.databinding;

import android.deliveryboy.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public abstract class ActivityUserappListBinding extends ViewDataBinding {

    public final AppBarLayout appbarLayout;
    public final Guideline glEnd;
    public final Guideline glStart;
    public final ImageView ivBack;
    public final RecyclerView rvUserApps;
    public final Toolbar toolbar;
    /**
     * Written only by the subclass's setClickListener, which setVariable also calls for the
     * clickListener variable id.
     */
    @Bindable
    protected View.OnClickListener mClickListener;
    public final TextView tvLableMyapps;
    protected ActivityUserappListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appbarLayout, Guideline glEnd, Guideline glStart, ImageView ivBack,
            RecyclerView rvUserApps, Toolbar toolbar, TextView tvLableMyapps) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbarLayout = appbarLayout;
        this.glEnd = glEnd;
        this.glStart = glStart;
        this.ivBack = ivBack;
        this.rvUserApps = rvUserApps;
        this.toolbar = toolbar;
        this.tvLableMyapps = tvLableMyapps;
    }
    /**
     * Declared abstract so the concrete binding supplies how the listener is stored.
     */
    public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);
    @Nullable
    public android.view.View.OnClickListener getClickListener() {
        // Returns the last listener set, or null if none has been set.
        return mClickListener;
    }
    public static ActivityUserappListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserappListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With root null and attachToRoot false the inflated tree is returned without a parent.
        return ViewDataBinding.<ActivityUserappListBinding>inflateInternal(inflater, R.layout.activity_userapp_list, root, attachToRoot, component);
    }
    public static ActivityUserappListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserappListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The returned root view has no parent, so the caller must place it in a hierarchy.
        return ViewDataBinding.<ActivityUserappListBinding>inflateInternal(inflater, R.layout.activity_userapp_list, null, false, component);
    }
    public static ActivityUserappListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityUserappListBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on ViewDataBinding.bind matching the view to activity_userapp_list and
        // returning this type's binding.
        return (ActivityUserappListBinding)bind(component, view, R.layout.activity_userapp_list);
    }}
