/*
 * Handles a tap in the feedback-type list. It reads the tapped DialogListItem, shows that item's
 * title on the fragment's feedbackType view, and passes the item's FeedbackType data to the
 * fragment's presenter.
 */
package com.syvinor.shake.presentation;

import android.view.View;
import android.widget.AdapterView;

import com.syvinor.shake.internal.data.FeedbackType;
import com.syvinor.shake.internal.view.dialog.DialogListItem;

class FeedbackTypeItemClickListener implements AdapterView.OnItemClickListener {

    final FeedbackListClickListener listener;

    FeedbackTypeItemClickListener(FeedbackListClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != -1) {
            DialogListItem item = (DialogListItem) parent.getItemAtPosition(position);
            // The item's getData() must hold a FeedbackType, or this cast throws
            // ClassCastException.
            FeedbackType feedbackType = (FeedbackType) item.getData();
            this.listener.fragment.feedbackType.setText(item.getTitle());
            this.listener.fragment.presenter.onFeedbackTypeSelected(feedbackType);
        }
    }
}
