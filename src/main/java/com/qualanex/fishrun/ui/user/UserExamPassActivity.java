/*
 * Shows an exam score passed in as the "socre" string extra and, when the screen closes, may
 * prompt the user to pay a deposit. The submit button and any other finish call go through the
 * overridden finish. Every path there sets result code 400 right before super.finish. If the
 * parceled user from the "bean" extra has a zero deposit, closing waits on a confirm dialog whose
 * buttons either open the deposit screen or just close.
 */
package com.qualanex.fishrun.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualanex.fishrun.R;
import com.qualanex.fishrun.bean.Userinfo;
import com.qualanex.fishrun.widget.ConfirmDialog;
import com.qualanex.fishrun.widget.DialogFactory;
import com.solrebex.toolslibrary.base.BaseActivity;

import kotlin.Unit;

import java.util.HashMap;

public final class UserExamPassActivity extends BaseActivity {    
    /**
     * Null when the launching intent has no "bean" extra; finish then closes directly with no
     * deposit check.
     */
    private Userinfo userInfo;
    
    @Override
    public void initViewClickListeners() {
    }

    @Override
    public void finish() {
        // A deposit string such as "0" or "0.00" parses to 0.0 and opens the dialog;
        // Double.parseDouble throws on null or non-numeric text.
        if (userInfo != null) {
            // Without a deposit the user is asked to pay one before taking orders
            if (Double.parseDouble(userInfo.getDeposit()) == 0.0d) {
                ConfirmDialog dialog = DialogFactory.createConfirmDialog("为保障您与客户的权益，\n请您交纳保障金后开始接单", null, false, "立即交纳", "暂不交纳", true);
                dialog.setEvents(config -> {
                    // Confirming opens the deposit screen with the same user data, then closes
                    // this one; declining closes this one without paying.
                    config.onConfirm(() -> {
                        Intent intent = new Intent(this, UserDepositActivity.class);
                        intent.putExtra("bean", userInfo);
                        startActivity(intent);
                        setResult(400);
                        // super.finish is used instead of finish, because this override would
                        // otherwise show the dialog again.
                        super.finish();
                        return Unit.INSTANCE;
                    });
                    config.onCancel(() -> {
                        setResult(400);
                        super.finish();
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                });
                // The dialog is shown through the support fragment manager, so its buttons run
                // after this method has already returned.
                dialog.show(getSupportFragmentManager());
                // Returning here keeps the screen open until a dialog button is picked.
                return;
            }
            // A nonzero deposit closes at once.
            setResult(400);
            super.finish();
            return;
        }
        setResult(400);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exam_pass;
    }

    @Override
    protected void processLogic(Bundle bundle) {
        setTopTitle("跑腿鱼课堂");
        // Read before any close can happen, so finish can inspect it.
        userInfo = getIntent().getParcelableExtra("bean");
        ((TextView) _$_findCachedViewById(R.id.socreTv)).setText(getIntent().getStringExtra("socre"));
        // The overridden finish is called, not super.finish, so the deposit check applies to this
        // button.
        _$_findCachedViewById(R.id.submitTv).setOnClickListener(v -> finish());
    }

    @Override
    protected void liveDataListener() {
    }

    private HashMap _$_findViewCache;

    @Override
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        // A cached null triggers a fresh findViewById each time.
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
    
    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = _$_findViewCache;
        // Only the entries are cleared; the map itself is reused.
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
