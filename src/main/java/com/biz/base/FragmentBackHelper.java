package com.biz.base;

/**
 * Implemented by fragments that want the back press first. BaseFragment registers them with the
 * host BaseActivity, which asks them newest first.
 */
public interface FragmentBackHelper {
    /**
     * @return true when the press was consumed
     */
    boolean onBackPressed();
}
