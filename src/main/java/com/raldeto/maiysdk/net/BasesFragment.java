/*
 * Base for SDK pages built on platform Fragments. onCreate makes the presenter from the page's
 * type argument and wires it to the page, then registers the page on EventBus when it declares
 * onEvent methods. lazyLoad is checked after the view is made and on every hide or show. onDestroy
 * undoes both the EventBus registration and the presenter's requests.
 */
package com.raldeto.maiysdk.net;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import de.greenrobot.event.EventBus;

/**
 * Page base with lazy loading: initView runs once, when the view is prepared, visible and not
 * loaded yet. The presenter is made from the type argument and given this page as its view.
 */
public abstract class BasesFragment<P extends BasePresenter> extends Fragment {
    protected Context mContext;
    protected P mPresenter;
    /**
     * None of the three flags is set true here. A subclass must set isPrepared and isFirstLoad, as
     * BasesNoFragment does, or initView never runs.
     */
    protected boolean isPrepared;
    protected boolean isVisible;
    protected boolean isFirstLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mPresenter = createPresenter(this);
        if (mPresenter != null) {
            mPresenter.setVM(mContext, this);
        }
        if (hasEventMethods(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return instantiateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden page that is shown again can trigger the first load here.
        isVisible = !hidden;
        lazyLoad();
    }

    private void lazyLoad() {
        if (isPrepared && isVisible && isFirstLoad) {
            // Cleared before initView, so initView cannot run twice even if it changes the page's
            // visibility.
            isFirstLoad = false;
            initView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    protected abstract View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView();

    /**
     * The presenter named by the page's type argument, or null for a raw page.
     */
    @SuppressWarnings("unchecked")
    private static <P> P createPresenter(Object page) {
        // The concrete class's direct superclass, for example BasesNoFragment<SomePresenter>. A
        // page that extends a non-generic intermediate class gets null.
        Type type = page.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        try {
            // The presenter needs a public no-argument constructor. Any failure, including a type
            // argument that is not a plain class, becomes IllegalStateException.
            return ((Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasEventMethods(Object page) {
        // getMethods includes inherited methods, but only public ones.
        for (java.lang.reflect.Method method : page.getClass().getMethods()) {
            if (method.getName().startsWith("onEvent")) {
                return true;
            }
        }
        return false;
    }
}
