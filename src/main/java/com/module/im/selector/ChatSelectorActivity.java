/*
 * Hosts the share-to-chat picker. It keeps the incoming ShareInfo in a static slot on
 * IMProviderImpl, builds the title bar and back button, and attaches one ChatSelectorFragment that
 * shows the choices. The static share info is set in onCreate and cleared in onDestroy, so other
 * code can read it only while this screen exists. Skin changes are passed on to the fragment so
 * that its list dividers are rebuilt.
 */
package com.module.im.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.base.share.ShareInfo;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.IMProviderImpl;
import com.module.im.R;

@Route(path = "/im/selector")
public class ChatSelectorActivity extends BaseActivity {

    public static String fragmentTag = "ChatSelectorActivity";
    private ChatSelectorFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_share_chat_selector);

        loadShareInfo(savedInstanceState);

        initPlaceholder();

        setupBackButton();

        setupTitleAndFragment();

        new SlidingLayout(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only defers to super. A new intent's ShareInfo is never read, so the stored share info
        // stays the one taken in onCreate.
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMProviderImpl.shareInfo = null;
    }

    private void loadShareInfo(Bundle savedInstanceState) {
        // The savedInstanceState argument is not used; the value always comes from the launching
        // intent's "shareInfo" extra and is null when that extra is absent.
        ShareInfo shareInfo = getIntent().getParcelableExtra("shareInfo");
        IMProviderImpl.shareInfo = shareInfo;
    }

    private void initPlaceholder() {

    }

    private void setupBackButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.search_back) {
                    finish();
                }
            }
        };
        findViewById(R.id.search_back).setOnClickListener(clickListener);
    }

    private void setupTitleAndFragment() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.im_chat_seletor_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Looks for an existing fragment by its class-name tag first, so re-creation after a
        // restore shows the instance the manager already holds instead of adding a second copy.
        fragment = (ChatSelectorFragment) fragmentManager.findFragmentByTag(ChatSelectorFragment.class.getName());
        if (fragment == null) {
            fragment = new ChatSelectorFragment();
            transaction.add(R.id.fragment_container, fragment, ChatSelectorFragment.class.getName());
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        // Runs the add or show at once rather than later, so the fragment is attached by the time
        // onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if (fragment != null) {
            fragment.refreshDecoration();
        }
    }
}
