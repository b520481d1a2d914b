/*
 * Hosts the circle selector screen. It sets up the layout and makes the back button close the
 * activity. It attaches one CircleSelectorFragment to the fragment container, or reuses the one
 * already registered under that class's name as its tag. A new intent delivered to this activity
 * makes the fragment fetch circles from the server again. Skin changes are passed on so the
 * fragment can rebuild its list decoration.
 */
package com.module.circle.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;

@Route(path = "/circle/selector")
public class CircleSelectorActivity extends BaseActivity {
  public static String TAG = CircleSelectorActivity.class.getSimpleName();

  private CircleSelectorFragment fragment;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.circle_mine);
    initBundle(savedInstanceState);
    initView();
    bindBackButton();
    // Runs after setContentView because it needs the top_title view and the fragment_container to
    // already exist in the inflated layout.
    setupFragment();
    new SlidingLayout(this);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The fragment is assigned in onCreate, which always runs before any onNewIntent on the same
    // instance.
    fragment.refreshCircles();
  }

  private void initBundle(Bundle bundle) {
  }

  private void initView() {
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  private void bindBackButton() {
    View.OnClickListener listener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (v.getId() == R.id.search_back) {
          CircleSelectorActivity.this.finish();
        }
      }
    };
    findViewById(R.id.search_back).setOnClickListener(listener);
  }

  private void setupFragment() {
    ((TextView) findViewById(R.id.top_title)).setText(R.string.circle_mine_title);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Looking the fragment up by tag lets a fragment that the fragment manager restored after
    // recreation be shown again, instead of adding a second copy on top of it.
    fragment = (CircleSelectorFragment) fragmentManager.findFragmentByTag(
        CircleSelectorFragment.class.getName());
    if (fragment == null) {
      fragment = new CircleSelectorFragment();
      transaction.add(R.id.fragment_container, fragment, CircleSelectorFragment.class.getName());
    } else {
      transaction.show(fragment);
    }
    // commitAllowingStateLoss does not throw if the activity state has already been saved.
    // executePendingTransactions then applies the transaction at once, so the fragment is attached
    // before onCreate returns.
    transaction.commitAllowingStateLoss();
    getSupportFragmentManager().executePendingTransactions();
  }

  @Override public void onSkinChanged() {
    super.onSkinChanged();
    // Skin changes can arrive before setupFragment has assigned the fragment, hence the null
    // check.
    if (fragment != null) {
      fragment.refreshItemDecoration();
    }
  }
}
