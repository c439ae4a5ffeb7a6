/*
 * On click, shows a list dialog over the fragment's activity, titled from the fragment's resources
 * and filled with the given items; selections go to a FeedbackTypeItemClickListener built around
 * this listener.
 */
package com.syvinor.shake.presentation;

import android.view.View;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.view.dialog.ListDialogBuilder;

import java.util.List;

/**
 * Opens a list dialog with the feedback types when clicked.
 */
class FeedbackListClickListener implements View.OnClickListener {
    final WrapUpFragment fragment;
    /**
     * Untyped List, handed as is to setItems on every click.
     */
    final List list;

    FeedbackListClickListener(WrapUpFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        (new ListDialogBuilder(fragment.getActivity()))
                .setTitle(fragment.getResources().getString(R.string.shake_sdk_wrap_up_feedback_dialog_list_title))
                .setItems(list)
                .setListener(new FeedbackTypeItemClickListener(this))
                .show();
    }
}
