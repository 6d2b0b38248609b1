/*
 * Keeps two flags and recomputes visibility from all three sources (resume state, hidden state and
 * the pager's user-visible hint) whenever any of them changes; only a change in the combined value
 * fires a callback.
 */
package com.midalio.android.fate_it.ui.base;

/**
 * A fragment that loads when the user can see it: lazyLoad runs each time it becomes visible
 * (resumed, not hidden by a tab switch, not off-page in a pager) and onInvisible when it stops
 * being so.
 */
public abstract class BaseLazyFragment extends BaseFragment {
    private boolean resumed;
    private boolean shown;

    protected abstract void lazyLoad();

    protected abstract void onInvisible();

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    private void updateVisibility() {
        boolean visible = resumed && !isHidden() && getUserVisibleHint();
        // Events with no net change fire nothing, so lazyLoad and onInvisible strictly alternate;
        // a hint that arrives before onResume waits until the fragment is resumed.
        if (visible == shown) {
            return;
        }
        shown = visible;
        if (visible) {
            lazyLoad();
        } else {
            onInvisible();
        }
    }
}
