/*
 * Base for fragments that show a pull-to-refresh vertical list, where a subclass supplies only the
 * item layout and how each item is bound. The list data sits in a ListHelper tied to the
 * fragment's lifecycle scope, and the adapter is built from that helper's getList(). In
 * processLogic the views are looked up, the helper is subscribed with this fragment as its list
 * view provider, and an automatic refresh is posted. The getters for the list view, the refresh
 * layout and the adapter throw until the matching field has been set.
 */
package com.qualanex.fishrun.ui.common;

import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.api.RiderApi;
import com.solrebex.net.ListHelper;
import com.solrebex.toolslibrary.base.BaseFragment;
import com.solrebex.toolslibrary.base.RecyclerAdapter;
import com.solrebex.toolslibrary.base.RecyclerViewHolder;
import com.solrebex.toolslibrary.library.refresh.PtrClassicFrameLayout;
import com.solrebex.toolslibrary.library.refresh.PtrFrameLayout;
import com.solrebex.toolslibrary.net.IListViewProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.HashMap;

public  abstract class BaseListFragment<T> extends BaseFragment implements IListViewProvider {
    /**
     * Resolves RiderApi through ServiceLazyInit on the first getRepository call. NONE mode means
     * this first access is not synchronised, so it should come from one thread.
     */
    private final Lazy repositoryLazy = LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, new ServiceLazyInit(this, null, null));

    protected final RiderApi getRepository() {
        return (RiderApi) this.repositoryLazy.getValue();
    }

    protected final ListHelper<T> getListHelper() {
        return this.listHelper;
    }

    /**
     * Throws an uninitialized-property exception until getRecyclerAdapter has run and stored an
     * adapter.
     */
    public final RecyclerAdapter<T> getAdapter() {
        RecyclerAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        return adapter;
    }

    /**
     * Built with the fragment's lifecycle scope, so coroutines the helper launches are cancelled
     * when the fragment is destroyed.
     */
    private final ListHelper<T> listHelper = new ListHelper(LifecycleOwnerKt.getLifecycleScope(this));

    public BaseListFragment() {
    }

    /**
     * Called from the adapter's bindData for every row, with the holder, item and position passed
     * through unchanged.
     */
    protected abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    @Override
    public RecyclerAdapter<T> getRecyclerAdapter() {
        // Each call builds a new adapter over the helper's list and reads isLoadMoreEnabled at
        // that moment. The new adapter replaces the stored one, so getAdapter returns the most
        // recent adapter.
        RecyclerAdapter<T> createdAdapter = new RecyclerAdapter<T>(listHelper.getList(), isLoadMoreEnabled()) {
            @Override
            protected void bindData(RecyclerViewHolder holder, T item, int position) {
                BaseListFragment.this.bindItem(holder, item, position);
            }

            @Override
            protected int getLayoutIdByType(int viewType) {
                return BaseListFragment.this.getItemLayoutId(viewType);
            }
        };
        this.adapter = createdAdapter;
        return createdAdapter;
    }

    @Override
    public RecyclerView getRecyclerViewProvider() {
        // Throws until processLogic has assigned the RecyclerView.
        RecyclerView view = this.recyclerView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
        }

        return view;
    }

    protected final PtrClassicFrameLayout getPtrLayout() {
        PtrClassicFrameLayout layout = this.ptrLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPtrLayout");
        }

        return layout;
    }

    protected abstract int getItemLayoutId(int viewType);


    public void startAutoRefresh() {
        PtrClassicFrameLayout layout = this.ptrLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPtrLayout");
        }

        // The refresh runs 200 ms later on the layout's message queue and reads the layout again
        // through getPtrLayout. Calling this before processLogic throws above instead.
        layout.postDelayed(new Runnable() {
            public final void run() {
                getPtrLayout().autoRefresh();
            }
        }, 200L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    public void subscribeToList() {
        subscribe(this.listHelper, this);
    }

    /**
     * Returns false unless a subclass overrides it, because this class never assigns
     * loadMoreEnabled.
     */
    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @Override
    protected void processLogic() {
        // The root layout must contain views with the ids recyclerView and ptrLayout. If either is
        // missing, the not-null check here fails.
        View foundView = this.getRootView().findViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(foundView, "rootView.findViewById(R.id.recyclerView)");
        this.recyclerView = (RecyclerView) foundView;
        foundView = this.getRootView().findViewById(R.id.ptrLayout);
        Intrinsics.checkExpressionValueIsNotNull(foundView, "rootView.findViewById(R.id.ptrLayout)");
        this.ptrLayout = (PtrClassicFrameLayout) foundView;
        // The top view is optional. If the layout has none, setTopView receives null and the hide
        // step below is skipped.
        this.setTopView(this.getRootView().findViewById(R.id.top_view));
        FrameLayout topView = this.getTopView();
        if (topView != null) {
            topView.setVisibility(View.GONE);

        }

        // Subscription comes before the auto refresh, so the helper is bound to this provider
        // before the delayed refresh fires.
        this.subscribeToList();
        this.startAutoRefresh();
    }


    @Override
    protected void liveDataListener() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that lookups after the view is recreated do not return views from
        // the destroyed hierarchy.
        this._$_clearFindViewByIdCache();
    }

    protected RecyclerView recyclerView;
    protected PtrClassicFrameLayout ptrLayout;
    public LinearLayoutManager layoutManager;
    public RecyclerAdapter<T> adapter;
    private boolean loadMoreEnabled;
    private HashMap _$_findViewCache;

    @Override
    public PtrFrameLayout getPtrProvider() {
        PtrClassicFrameLayout layout = this.ptrLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPtrLayout");
        }

        return layout;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        // Each call makes a new vertical manager and overwrites the stored one.
        this.layoutManager = new LinearLayoutManager(this.getAppContext());
        LinearLayoutManager manager = this.layoutManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutManger");
        }

        manager.setOrientation(RecyclerView.VERTICAL);
        manager = this.layoutManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutManger");
        }

        return manager;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // Views are cached by id. A cached null counts as a miss, so an id that was not found is
        // searched again on the next call.
        View cachedView = (View) this._$_findViewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            // Before the fragment's view exists, or after it is gone, there is nothing to search,
            // so null is returned and nothing is cached.
            if (rootView == null) {
                return null;
            }

            View foundView = rootView.findViewById(id);
            this._$_findViewCache.put(id, foundView);
            cachedView = foundView;
        }

        return cachedView;
    }
}
