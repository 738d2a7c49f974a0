/*
 * Abstract base for list screens. processLogic looks up the recyclerView and ptrLayout views,
 * subscribes the ListHelper with this activity as the IListViewProvider, then triggers a
 * pull-to-refresh 200 ms later. Subclasses supply item layouts and binding through getItemLayoutId
 * and bindItem, which the adapter built in getRecyclerAdapter calls for each row of the
 * ListHelper's list. getService resolves RiderApi through Koin on first use.
 */
package com.qualanex.fishrun.ui.common;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.api.RiderApi;
import com.solrebex.net.ListHelper;
import com.solrebex.toolslibrary.base.BaseActivity;
import com.solrebex.toolslibrary.base.RecyclerAdapter;
import com.solrebex.toolslibrary.base.RecyclerViewHolder;
import com.solrebex.toolslibrary.library.refresh.PtrClassicFrameLayout;
import com.solrebex.toolslibrary.library.refresh.PtrFrameLayout;
import com.solrebex.toolslibrary.net.IListViewProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.util.HashMap;

/**
 * 列表基类，布局内需要有 @+id/recyclerView 和 @+id/ptrLayout
 * 自动开启刷新
 */

public abstract class BaseListActivity<T> extends BaseActivity implements IListViewProvider {

    protected RecyclerView recyclerView;
    protected PtrClassicFrameLayout ptrLayout;
    public RecyclerAdapter<T> adapter;


    /**
     * Passed to the adapter when it is built; subclasses change it by overriding isPaged.
     */
    private boolean paged = false;

    @Override
    public PtrFrameLayout getPtrProvider() {
        return this.ptrLayout;
    }

    @Override
    public RecyclerAdapter<T> getRecyclerAdapter() {

        // Each call builds a new adapter and stores it in the adapter field, so requireAdapter
        // returns the latest one, and null before the first call.
        adapter = new RecyclerAdapter<T>(listHelper.getList(), isPaged()) {
            @Override
            protected int getLayoutIdByType(int viewType) {
                return getItemLayoutId(viewType);
            }

            @Override
            protected void bindData(RecyclerViewHolder recyclerViewHolder, T item, int pos) {
                bindItem(recyclerViewHolder, item, pos);
            }
        };
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerViewProvider() {
        return this.recyclerView;
    }


    public final RecyclerAdapter<T> requireAdapter() {
        return this.adapter;
    }

    protected abstract void bindItem(RecyclerViewHolder holder, T item, int pos);

    /**
     * Receives the adapter's view type.
     */
    protected abstract int getItemLayoutId(int viewType);

    public boolean isPaged() {
        return paged;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        return layoutManager;
    }

    public void startAutoRefresh() {
        // ptrLayout must already be assigned, so this works only after processLogic's lookups; the
        // refresh itself fires 200 ms later on the main thread.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                BaseListActivity.this.getPtrLayout().autoRefresh();
            }
        }, 200L);
    }

    private final ListHelper<T> listHelper = new ListHelper<>(LifecycleOwnerKt.getLifecycleScope(this));
    /**
     * The first getService call resolves RiderApi through ServiceLazyProvider, and later calls
     * return the same instance; NONE means that first resolution is not synchronised.
     */
    private final Lazy service = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ServiceLazyProvider(this, null, null));


    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The views are looked up before startAutoRefresh, which dereferences ptrLayout, and
        // before the provider getters can return non-null views.
        this.recyclerView = findViewById(R.id.recyclerView);
        this.ptrLayout = findViewById(R.id.ptrLayout);
        subscribeList();
        startAutoRefresh();
    }

    protected final ListHelper<T> getListHelper() {
        return this.listHelper;
    }

    protected final PtrClassicFrameLayout getPtrLayout() {
        return this.ptrLayout;
    }

    protected final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    protected final RiderApi getService() {
        return (RiderApi) this.service.getValue();
    }

    public void subscribeList() {
        subscribe(this.listHelper, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void liveDataListener() {
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // Cache lookup by view id. The first call for an id stores findViewById's result, and
        // later calls return it until _$_clearFindViewByIdCache empties the map; a null result is
        // stored but fails this check, so it is looked up again.
        View view = (View) this._$_findViewCache.get(id);
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this._$_findViewCache.put(id, found);
        return found;
    }

    private HashMap _$_findViewCache;
}
