/*
 * Shared base for the app's fragments: it pads a screen's root container below the status bar,
 * flushes the dashboard's pending fragment transactions on resume, and logs taps on tagged views.
 * FragmentHistory overrides all three and calls the base versions first.
 */
package com.cydatra.fiery.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.DashboardActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.Logger;

public class FragmentAbstract extends Fragment implements View.OnClickListener
{
    public View rootView;

    /**
     * Skipped when the height is 0 or less, the view is null, or the layout has no containerRoot;
     * the padding set also zeroes left, right and bottom padding.
     */
    public void prepareViews(View rootView)
    {
        // push the root container below the status bar
        if (BaseActivity.getInstance().statusBarHeight > 0)
        {
            if (rootView != null)
            {
                View containerRoot = rootView.findViewById(R.id.containerRoot);
                if (containerRoot != null) containerRoot.setPadding(0, BaseActivity.getInstance().statusBarHeight, 0, 0);
            }
        }
    }

    /**
     * The activity this fragment is attached to, or null while it is detached.
     */
    public FragmentActivity getLifecycleActivity()
    {
        return getActivity();
    }

    public void reload()
    {
    }

    public void isResuming()
    {
        if (DashboardActivity.getInstance() != null)
        {
            // Skipped when the dashboard or its manager is missing, or the manager is destroyed.
            if (DashboardActivity.getInstance().fragmentManager != null && !DashboardActivity.getInstance().fragmentManager.isDestroyed())
            {
                DashboardActivity.getInstance().fragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        String tag = "";
        if (view.getTag() != null) tag = view.getTag().toString();
        // Untagged views, and tags that print as empty, are not logged.
        if (!tag.equals("")) Logger.getInstance().log("button_click", tag);
    }
}
