/*
 * Holds typed references to the views of the activity_test_app layout and offers static factories
 * that either inflate that layout or attach to a view already inflated from it. Each overload
 * without a component argument forwards to its deprecated sibling using DataBindingUtil's default
 * component, and that sibling hands the layout resource to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. The subclass supplies the view instances to the constructor, so the fields
 * are fixed once the binding exists.
 */
package android.deliveryboy.com.databinding;

import android.deliveryboy.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityTestAppBinding extends ViewDataBinding {

    public final Button btnGetUserApp;
    public final ConstraintLayout constraintLayout;
    public final AppCompatEditText etEmail;
    public final Guideline glEnd;
    public final Guideline glEndheader;
    public final Guideline glStart;
    public final Guideline glTitle;
    public final ImageView imageView;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView tvTitle;
    /**
     * The view arguments arrive already located in the inflated tree by the subclass;
     * _localFieldCount is passed unchanged to ViewDataBinding.
     */
    protected ActivityTestAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnGetUserApp, ConstraintLayout constraintLayout, AppCompatEditText etEmail,
            Guideline glEnd, Guideline glEndheader, Guideline glStart, Guideline glTitle,
            ImageView imageView, TextView textView2, TextView textView3, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnGetUserApp = btnGetUserApp;
        this.constraintLayout = constraintLayout;
        this.etEmail = etEmail;
        this.glEnd = glEnd;
        this.glEndheader = glEndheader;
        this.glStart = glStart;
        this.glTitle = glTitle;
        this.imageView = imageView;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.tvTitle = tvTitle;
    }
    public static ActivityTestAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityTestAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated tree is added to root; with root null there is no
        // parent to attach to.
        return ViewDataBinding.<ActivityTestAppBinding>inflateInternal(inflater, R.layout.activity_test_app, root, attachToRoot, component);
    }
    public static ActivityTestAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityTestAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Null root and false attach mean the returned binding's root view has no parent, and the
        // caller must add it to a hierarchy.
        return ViewDataBinding.<ActivityTestAppBinding>inflateInternal(inflater, R.layout.activity_test_app, null, false, component);
    }
    public static ActivityTestAppBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityTestAppBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on ViewDataBinding.bind matching the view to activity_test_app and
        // returning this type's binding.
        return (ActivityTestAppBinding)bind(component, view, R.layout.activity_test_app);
    }}
