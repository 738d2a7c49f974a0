/*
 * Shows a menu of five rows: a lesson screen, the exam, and three article pages. The exam status
 * arrives once as the int extra "exam" in processLogic and is kept in examStatus. Clicks read that
 * status either to pass it on to the lesson screen or to block the exam when it equals 1. Row
 * views are looked up through a per-activity cache, so repeated clicks reuse the same view
 * objects.
 */
package com.qualanex.fishrun.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.ui.common.WebActivity;
import com.solrebex.toolslibrary.base.BaseActivity;
import com.solrebex.toolslibrary.utils.ToastUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class UserClassCenterActivity extends BaseActivity {
   
    /**
     * Copied from the "exam" intent extra, which defaults to 0 when absent. The value 1 is the
     * only one treated as an exam already passed.
     */
    private int examStatus;
    
    /**
     * Registers this activity as the listener of all five rows, and onClick tells them apart by
     * comparing the clicked view with each cached row.
     */
    @Override
    public void initViewClickListeners() {
        ((LinearLayout) _$_findCachedViewById(R.id.shipinLl)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.ksLl)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.czLl)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.dmLl)).setOnClickListener(this);
        ((LinearLayout) _$_findCachedViewById(R.id.cfLl)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the rows are checked in order. A view matching none of
        // them does nothing further.
        super.onClick(view);
        if (Intrinsics.areEqual(view, (LinearLayout) _$_findCachedViewById(R.id.shipinLl))) {
            Intent intent = new Intent(this, UserClassActivity.class);
            intent.putExtra("exam", examStatus);
            // Request code 200 is the same one the exam launch uses below.
            startActivityForResult(intent, 200);
        } else if (Intrinsics.areEqual(view, (LinearLayout) _$_findCachedViewById(R.id.ksLl))) {
            if (examStatus == 1) {
                ToastUtilsKt.showToast("您已通过考试");
            } else {
                // For any status other than 1, including the default 0, the exam screen opens
                // without passing examStatus on.
                startActivityForResult(new Intent(this, UserExamActivity.class), 200);
            }
        } else if (Intrinsics.areEqual(view, (LinearLayout) _$_findCachedViewById(R.id.czLl))) {
            // Each article page gets a title and an id string passed as they stand.
            WebActivity.launcher.launchArticle(this, "操作说明", "9");
        } else if (Intrinsics.areEqual(view, (LinearLayout) _$_findCachedViewById(R.id.dmLl))) {
            WebActivity.launcher.launchArticle(this, "代买说明", "10");
        } else if (Intrinsics.areEqual(view, (LinearLayout) _$_findCachedViewById(R.id.cfLl))) {
            WebActivity.launcher.launchArticle(this, "处罚规则", "11");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_center;
    }

    @Override
    protected void processLogic(Bundle bundle) {
        setTopTitle("帮手课堂");
        // Read here and not updated anywhere else in this activity.
        examStatus = getIntent().getIntExtra("exam", 0);
    }

    @Override
    protected void liveDataListener() {
    }

    private HashMap _$_findViewCache;

    @Override
    public View _$_findCachedViewById(int i) {
        // The cache is created lazily on first lookup and keyed by view id.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        // A miss, including a stored null, calls findViewById again, so an id absent from the
        // layout is looked up on every call.
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
    
    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = _$_findViewCache;
        // Clearing keeps the map, and later lookups refill it.
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
