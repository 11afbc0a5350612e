/*
 * Keeps a stack of fragment tags, top last, in one container; replace and pop collect their
 * changes into one pending transaction. commit applies it, runs it at once, and reports the stack
 * size and top fragment to the callback. The tag list is saved to and restored from a Bundle, and
 * the fragments themselves are found again by tag.
 */
package com.lannoria.sdk.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * A stack of fragments in one container: only the top one is attached.
 */
public class FragmentStack {

    public interface Callback {
        void onStackChanged(int stackSize, Fragment topFragment);
    }

    private static final String STATE_TAGS = "fragment_stack_tags";

    private final FragmentActivity mActivity;
    private final FragmentManager mManager;
    private final int mContainerId;
    private final Callback mCallback;
    /**
     * These tags define the stack; peek looks up the top fragment by the last tag.
     */
    private ArrayList<String> mTags = new ArrayList<String>();
    private FragmentTransaction mTransaction;

    private FragmentStack(FragmentActivity activity, int containerId, Callback callback) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
        mContainerId = containerId;
        mCallback = callback;
    }

    public static FragmentStack forContainer(FragmentActivity activity, int containerId, Callback callback) {
        return new FragmentStack(activity, containerId, callback);
    }

    /**
     * Pushes rather than swaps: the old top is detached and kept, and the change waits for commit.
     */
    public void replace(Class<? extends Fragment> fragmentClass, String tag) {
        Fragment top = peek();
        if (top != null) {
            transaction().detach(top);
        }
        transaction().add(mContainerId, Fragment.instantiate(mActivity, fragmentClass.getName()), tag);
        // Tags must be unique, since findFragmentByTag returns a single fragment per tag.
        mTags.add(tag);
    }

    /**
     * @return false when only one fragment is left
     */
    public boolean pop(boolean commit) {
        // The last fragment is never popped, so the container is never left empty.
        if (mTags.size() <= 1) {
            return false;
        }
        // The removal comes before the tag is dropped because peek reads the last tag. For [a, b,
        // c], c is removed and b is attached.
        transaction().remove(peek());
        mTags.remove(mTags.size() - 1);
        transaction().attach(peek());
        if (commit) {
            commit();
        }
        return true;
    }

    public void commit() {
        if (mTransaction != null) {
            mTransaction.commit();
            mTransaction = null;
            // Running the transaction at once lets peek below find a just-added fragment by its
            // tag.
            mManager.executePendingTransactions();
        }
        // The callback runs even when nothing was pending.
        mCallback.onStackChanged(mTags.size(), peek());
    }

    public void saveState(Bundle outState) {
        outState.putStringArrayList(STATE_TAGS, mTags);
    }

    public void restoreState(Bundle state) {
        // The saved list replaces the current one, and the callback reports the restored top.
        mTags = state.getStringArrayList(STATE_TAGS);
        mCallback.onStackChanged(mTags.size(), peek());
    }

    private Fragment peek() {
        return mTags.isEmpty() ? null : mManager.findFragmentByTag(mTags.get(mTags.size() - 1));
    }

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mManager.beginTransaction();
        }
        return mTransaction;
    }
}
