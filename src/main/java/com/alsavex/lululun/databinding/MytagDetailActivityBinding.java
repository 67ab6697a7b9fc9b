/*
 * Declares typed handles to the views of the mytag_detail_activity layout and static factories
 * that inflate or bind that layout through the data-binding library. Each factory that takes no
 * component passes DataBindingUtil's default component on to an overload that takes one. That
 * overload casts whatever the library builds for R.layout.mytag_detail_activity to this type. The
 * constructor only stores the views it is given, and the subclass that calls it decides which view
 * goes into which field.
 */
package com.alsavex.lululun.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alsavex.lululun.R;
import com.alsavex.lululun.views.FontTextView;

public abstract class MytagDetailActivityBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout backBtn;

    @NonNull
    public final LinearLayout btnClose;

    @NonNull
    public final ImageView contBackImg;

    @NonNull
    public final ImageView lineImage;

    @NonNull
    public final ImageView lineImage2;

    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final WebView myTagWebview;

    @NonNull
    public final FontTextView resCloseTxt;

    @NonNull
    public final LinearLayout titleContainer;

    @NonNull
    public final FontTextView titleText;

    /**
     * _localFieldCount is passed through to ViewDataBinding unchanged. The ten views must already
     * belong to the inflated layout and arrive in this order, since each is stored straight into
     * its final field.
     */
    protected MytagDetailActivityBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout backBtn
        , LinearLayout btnClose
        , ImageView contBackImg
        , ImageView lineImage
        , ImageView lineImage2
        , ProgressBar loadingProgress
        , WebView myTagWebview
        , FontTextView resCloseTxt
        , LinearLayout titleContainer
        , FontTextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.btnClose = btnClose;
        this.contBackImg = contBackImg;
        this.lineImage = lineImage;
        this.lineImage2 = lineImage2;
        this.loadingProgress = loadingProgress;
        this.myTagWebview = myTagWebview;
        this.resCloseTxt = resCloseTxt;
        this.titleContainer = titleContainer;
        this.titleText = titleText;
    }

    @NonNull
    public static MytagDetailActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MytagDetailActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The result is cast to this type, so the layout resource must be one whose generated
        // binding extends this class.
        return (MytagDetailActivityBinding)DataBindingUtil.inflate(inflater, R.layout.mytag_detail_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MytagDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MytagDetailActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Passes a null parent and attachToRoot false, so the returned root view has no parent and
        // the caller has to place it, for example through setContentView(binding.getRoot()).
        return (MytagDetailActivityBinding)DataBindingUtil.inflate(inflater, R.layout.mytag_detail_activity, null, false, bindingComponent);
    }
    /**
     * Used when the view hierarchy already exists. The default component is supplied so that the
     * two-argument bind does the actual work.
     */
    public static MytagDetailActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static MytagDetailActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout id tells the inherited bind which binding to build for the given view.
        return (MytagDetailActivityBinding)bind(bindingComponent, view, R.layout.mytag_detail_activity);
    }

}
