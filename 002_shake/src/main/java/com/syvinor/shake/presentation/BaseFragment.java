/*
 * Gives fragments a shared ActivityHelper. The helper is bound to the host activity on attach and
 * unbound in onDetach, so subclasses can use it between those two points.
 */
package com.syvinor.shake.presentation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.syvinor.shake.internal.utils.ActivityHelper;

public class BaseFragment extends Fragment {

    protected final ActivityHelper helper = new ActivityHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity host is passed on; any other Context host leaves the helper unattached.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            helper.attach(activity);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        helper.attach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        helper.detach();
    }

}
