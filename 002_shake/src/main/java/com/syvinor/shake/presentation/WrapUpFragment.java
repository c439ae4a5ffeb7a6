/*
 * Runs the wrap-up screen of a report as a passive view. onViewCreated binds the layout, reads the
 * arguments bundle and configuration, builds the helpers and a WrapUpPresenter, and then forwards
 * clicks, text changes, scroll state, lifecycle, inspect and drawing callbacks to it. The
 * presenter drives the screen back through the WrapUpView methods, which set texts, dialogs,
 * attachment rows, keyboard and submit-button state. Attachment rows report themselves to the
 * presenter by their child index in attachmentsContainer, so the two orders must match. presenter
 * and feedbackType are package-private so FeedbackTypeItemClickListener can reach them.
 */
package com.syvinor.shake.presentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.syvinor.shake.R;
import com.syvinor.shake.Shake;
import com.syvinor.shake.internal.Attachment;
import com.syvinor.shake.internal.AttachmentHelper;
import com.syvinor.shake.internal.BugMarkListener;
import com.syvinor.shake.internal.ConfigProvider;
import com.syvinor.shake.internal.ConnectivityObserver;
import com.syvinor.shake.internal.DrawingHandler;
import com.syvinor.shake.internal.DrawingHelper;
import com.syvinor.shake.internal.FileAttachmentView;
import com.syvinor.shake.internal.ImageAttachmentView;
import com.syvinor.shake.internal.MessageHandler;
import com.syvinor.shake.internal.NetworkHelper;
import com.syvinor.shake.internal.ReportBuilder;
import com.syvinor.shake.internal.ReportStore;
import com.syvinor.shake.internal.ScreenNavigator;
import com.syvinor.shake.internal.ScreenshotHelper;
import com.syvinor.shake.internal.ShakeServiceLocator;
import com.syvinor.shake.internal.VideoAttachmentView;
import com.syvinor.shake.internal.WrapUpPresenter;
import com.syvinor.shake.internal.WrapUpView;
import com.syvinor.shake.internal.data.FeedbackType;
import com.syvinor.shake.internal.data.LocalBranding;
import com.syvinor.shake.internal.data.ShakeReport;
import com.syvinor.shake.internal.utils.ActivityConfigurator;
import com.syvinor.shake.internal.utils.DebouncedClickListener;
import com.syvinor.shake.internal.utils.FileProviderUtils;
import com.syvinor.shake.internal.utils.IntentUtils;
import com.syvinor.shake.internal.utils.KeyboardUtils;
import com.syvinor.shake.internal.utils.NetworkUtils;
import com.syvinor.shake.internal.utils.SharedPrefsUtils;
import com.syvinor.shake.internal.utils.SimpleTextWatcher;
import com.syvinor.shake.internal.utils.UriUtils;
import com.syvinor.shake.internal.view.ColorUtils;
import com.syvinor.shake.internal.view.ShakeEditText;
import com.syvinor.shake.internal.view.ShakeScrollView;
import com.syvinor.shake.internal.view.ShakeTextView;
import com.syvinor.shake.internal.view.dialog.ButtonOrientation;
import com.syvinor.shake.internal.view.dialog.DialogListItem;
import com.syvinor.shake.internal.view.dialog.ListDialogBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class WrapUpFragment extends BaseFragment implements WrapUpView, InspectActions, DrawingHandler.Listener {

    // Dependencies
    WrapUpPresenter presenter;

    // Views
    private ViewGroup mainLayout;
    private ShakeTextView moreOptionsButton;
    private EditText bugDescription;
    private ShakeTextView submitButton;
    private TextView inspectBug;
    private View inspectBugDivider;
    /**
     * Package-private so FeedbackTypeItemClickListener can write the chosen type's title into it
     * through listener.fragment.
     */
    TextView feedbackType;
    private ShakeEditText emailInput;
    private RelativeLayout moreOptionsContainer;
    private View topDivider;
    private View descriptionContainer;
    private TextView brandedSlogan;
    private ImageView brandedLogo;
    private RelativeLayout offlineContainer;
    /**
     * Holds one child row per attachment. Its child count decides whether
     * updateAttachmentsVisibility expands or collapses it.
     */
    private LinearLayout attachmentsContainer;
    private ShakeTextView addAttachmentButton;
    private ImageView pendingReportsIcon;

    /**
     * Assigned only from the KEY_LOCAL_BRANDING argument. It stays null without arguments and is
     * handed to the WrapUpPresenter constructor.
     */
    private LocalBranding branding;
    /**
     * This is the host activity itself, cast in onViewCreated. The reporting-disabled dialog casts
     * it back to Activity to finish it.
     */
    private BugMarkListener bugMarkListener;
    /**
     * Created in onViewCreated with this fragment as its listener. startDrawing starts it.
     */
    private DrawingHandler drawingHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Constructed only for its effect on the host activity.
        new ActivityConfigurator(getActivity()) {
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.shake_sdk_wrap_up_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        ShakeScrollView scrollView = (ShakeScrollView) view.findViewById(R.id.scroll_view);
        View emailInputContainer = (View) view.findViewById(R.id.container_email);
        // This local container view shadows the addAttachmentButton field. The click listener
        // below goes on this container, while the field, the btn_add_attachment text, is only
        // recolored by applyBranding.
        ViewGroup addAttachmentButton = view.findViewById(R.id.add_attachment_button);

        this.mainLayout = view.findViewById(R.id.main_layout);
        this.bugDescription = view.findViewById(R.id.bug_description);
        this.submitButton = view.findViewById(R.id.submit_button);
        this.inspectBug = view.findViewById(R.id.inspect_bug);
        this.inspectBugDivider = view.findViewById(R.id.inspect_bug_divider);
        this.feedbackType = view.findViewById(R.id.feedback_type);
        this.emailInput = view.findViewById(R.id.your_email);
        this.moreOptionsButton = view.findViewById(R.id.more_options);
        this.moreOptionsContainer = view.findViewById(R.id.more_options_container);
        this.topDivider = view.findViewById(R.id.top_divider);
        this.descriptionContainer = view.findViewById(R.id.description_container);
        this.brandedSlogan = view.findViewById(R.id.branded_slogan);
        this.brandedLogo = view.findViewById(R.id.branded_logo);
        this.offlineContainer = view.findViewById(R.id.offline_container);
        this.addAttachmentButton = view.findViewById(R.id.btn_add_attachment);
        this.pendingReportsIcon = view.findViewById(R.id.pending_reports_notification);
        this.attachmentsContainer = view.findViewById(R.id.attachments_container);

        // These are the defaults when there are no arguments. With a bundle, a missing path key
        // yields null instead, because getString is given null as its default.
        String screenshotFilePath = "";
        String videoFilePath = "";
        ShakeReport shakeReport = null;
        boolean reportingDisabled = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            screenshotFilePath = bundle.getString("KEY_SCREENSHOT_FILE_PATH", null);
            videoFilePath = bundle.getString("KEY_VIDEO_FILE_PATH", null);
            shakeReport = (ShakeReport) bundle.getSerializable("KEY_SHAKE_REPORT");
            // getBoolean returns false when the key is absent, so reporting counts as enabled
            // unless the flag was put in the bundle.
            reportingDisabled = bundle.getBoolean("KEY_REPORTING_DISABLED");
            branding = bundle.getParcelable("KEY_LOCAL_BRANDING");
        }

        String offlineModeString = getResources().getString(R.string.shake_sdk_wrap_up_offline_mode_message);
        // Holds the same text as a Spannable, so a color can be applied to a single character of
        // it.
        Spannable spannable = new SpannableString(getResources().getString(R.string.shake_sdk_wrap_up_offline_mode_message));

        TextView offlineMessage = (ShakeTextView) view.findViewById(R.id.offline_message);
        int index = offlineModeString.indexOf("•");
        if (index != -1) {
            // Recolors only the first bullet character, with a span from index to index + 1.
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over neighbouring text. Without a
            // bullet, the view keeps whatever text the layout gave it.
            spannable.setSpan(new ForegroundColorSpan(0xFFDDDDDD), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offlineMessage.setText(spannable);
        }

        // Sets the initial offline state. The banner shows when getConnectionType returns 0 or
        // isInternetAvailable is false; otherwise it keeps its layout visibility.
        if (NetworkUtils.getConnectionType(getActivity()) == 0 || !NetworkUtils.isInternetAvailable(getActivity())) {
            offlineContainer.setVisibility(View.VISIBLE);
        }

        // Sets the shared observer's listener to one that re-runs the same two checks on each
        // change. It hides the banner only when both pass and shows it otherwise. onDestroy sets
        // the listener back to null.
        ShakeServiceLocator.getConnectivityObserver().setListener(new ConnectivityObserver.Listener() {
            @Override
            public void onConnectivityChanged() {
                if (NetworkUtils.getConnectionType(getActivity().getApplicationContext()) != 0 &&
                        NetworkUtils.isInternetAvailable(getActivity().getApplicationContext())) {
                    offlineContainer.setVisibility(View.GONE);
                } else {
                    offlineContainer.setVisibility(View.VISIBLE);
                }

            }
        });

        Drawable rightArrow = ColorUtils.getTintedDrawable(getActivity(), R.drawable.shake_sdk_ic_arrow_right,
                getResources().getColor(R.color.shake_sdk_text_color_link));
        inspectBug.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrow, null);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackClicked();
            }
        });

        // Submit goes through a DebouncedClickListener with a 1000 ms window, so rapid repeated
        // taps do not each reach onSubmitClicked.
        this.submitButton.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onDebouncedClick(View v) {
                presenter.onSubmitClicked();
            }
        });

        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAddAttachmentClicked();
            }
        });

        inspectBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInspectBugClicked();
            }
        });

        moreOptionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMoreOptionsClicked();
            }
        });

        // The presenter is told each time the scroll view's at-top state flips, not on every
        // scroll step.
        ShakeScrollView.ScrollListener scrollListener = new ShakeScrollView.ScrollListener() {
            @Override
            public void onTopStateChanged(boolean isAtTop) {
                presenter.onScrollTopStateChanged(isAtTop);
            }
        };
        scrollView.setScrollListener(scrollListener);

        boolean isFeedbackTypeEnabled = ConfigProvider.getConfiguration().isFeedbackTypeEnabled();
        boolean isEmailFieldEnabled = ConfigProvider.getConfiguration().isEnableEmailField();
        // When the email field is disabled, the row is hidden and, through the ternary below, gets
        // a null click listener, which removes any listener.
        emailInputContainer.setVisibility(isEmailFieldEnabled ? View.VISIBLE : View.GONE);

        emailInputContainer.setOnClickListener(isEmailFieldEnabled ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onEmailContainerClicked();
            }
        } : null);

        // A non-empty configured email is written to preferences under KEY_REPORTER_EMAIL on every
        // view creation, overwriting the stored value. A null or empty one leaves the stored value
        // alone.
        String defaultEmail = ConfigProvider.getConfiguration().getEmailField();
        if (defaultEmail != null && !defaultEmail.isEmpty()) {
            SharedPrefsUtils.putString(getActivity(), "KEY_REPORTER_EMAIL", defaultEmail);
        }

        // Each keystroke sends the whole current text to the presenter, not just the changed
        // range.
        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onEmailChanged(s.toString());
            }
        });

        bugDescription.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onDescriptionChanged(s.toString());
            }
        });

        // The dialog is shown before bugMarkListener is assigned below. Its dismiss listener reads
        // that field only when the dialog is dismissed, after onViewCreated has returned.
        if (reportingDisabled) {
            showReportingDisabledDialog();
        }

        // Both casts require the host activity to implement BugMarkListener and HostActivity;
        // otherwise a ClassCastException is thrown here.
        this.bugMarkListener = (BugMarkListener) getActivity();
        HostActivity hostActivity = (HostActivity) getActivity();
        ScreenshotHelper screenshotHelper = new ScreenshotHelper(getActivity());
        AttachmentHelper attachmentHelper = new AttachmentHelper();
        ReportBuilder reportBuilder = new ReportBuilder();
        NetworkHelper networkHelper = new NetworkHelper(ShakeServiceLocator.getApiClient(), ShakeServiceLocator.getReportStore());

        // The inspect row and its divider are always shown or hidden together.
        boolean isInspectScreenEnabled = ConfigProvider.getConfiguration().isEnableInspectScreen();
        inspectBug.setVisibility(isInspectScreenEnabled ? View.VISIBLE : View.GONE);
        inspectBugDivider.setVisibility(isInspectScreenEnabled ? View.VISIBLE : View.GONE);

        ReportStore reportStore = ShakeServiceLocator.getReportStore();

        // Init presenter
        presenter = new WrapUpPresenter(getActivity(), hostActivity, screenshotHelper, attachmentHelper, reportBuilder,
                bugMarkListener, networkHelper, reportStore, branding, isFeedbackTypeEnabled, shakeReport);
        // The calls here run in this order: attachView, setHandlers, initialize, and then the
        // screenshot and video paths. New presenter calls should be placed with that order in
        // mind.
        presenter.attachView(this);

        // Both helpers receive the presenter and are handed back to it through setHandlers.
        // drawingHandler instead reports to this fragment as its Listener.
        MessageHandler messageHandler = new MessageHandler(getActivity(), presenter);
        DrawingHelper drawingHelper = new DrawingHelper(getActivity(), presenter, reportStore);
        drawingHandler = new DrawingHandler(getActivity(), this);

        Drawable dropdownIcon = ColorUtils.getTintedDrawable(getActivity(), R.drawable.shake_sdk_ic_dropdown_icon,
                getResources().getColor(R.color.shake_sdk_text_color_link));
        feedbackType.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownIcon, null);
        // Visibility comes from the presenter. The list of choices and its click listener are set
        // up below only when the configuration enables feedback types.
        feedbackType.setVisibility(presenter.isFeedbackTypeVisible() ? View.VISIBLE : View.GONE);

        if (isFeedbackTypeEnabled) {
            List<FeedbackType> feedbackTypes = Shake.getReportConfiguration().getFeedbackTypes();
            List<DialogListItem> itemList = presenter.createFeedbackTypeItems(feedbackTypes);
            // FeedbackListClickListener keeps this fragment and the items.
            // FeedbackTypeItemClickListener reaches back through its fragment field to set the
            // title and notify the presenter.
            feedbackType.setOnClickListener(new FeedbackListClickListener(this, itemList));
        }

        presenter.setHandlers(messageHandler, drawingHelper);

        presenter.initialize();

        presenter.setScreenshotPath(screenshotFilePath);
        presenter.setVideoPath(videoFilePath);

        // Shows a one-time drawing prompt. The preference flag is written before the dialog shows,
        // so the prompt does not appear again even if it is dismissed without a tap. The button
        // focuses the description and opens the keyboard.
        if (!SharedPrefsUtils.getBoolean(getActivity(), "is_drawing_prompt_shown")) {
            SharedPrefsUtils.putBoolean(getActivity(), "is_drawing_prompt_shown", true);
            new ListDialogBuilder(getActivity())
                    .setIcon(R.drawable.shake_sdk_ic_drawing_prompt_icon)
                    .setTitle(getActivity().getResources().getString(R.string.shake_sdk_drawing_prompt_title))
                    .setMessage(getActivity().getResources().getString(R.string.shake_sdk_drawing_prompt_message))
                    .setButtonOrientation(ButtonOrientation.VERTICAL)
                    .setActionButton(getActivity().getResources().getString(R.string.shake_sdk_drawing_prompt_button_label), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            focusDescription();
                        }
                    }).show();
        }

    }

    @Override
    public void onDestroy() {
        // Clears the shared connectivity observer's listener first, so later changes no longer
        // touch this fragment's views. The presenter is torn down after super.onDestroy.
        ShakeServiceLocator.getConnectivityObserver().setListener(null);
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onDrawingStarted() {
        presenter.onDrawingStarted();
    }

    @Override
    public void onDrawingFinished() {
        // Guards against presenter not yet having been assigned by onViewCreated.
        if (presenter != null) {
            presenter.onDrawingFinished();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls reach the presenter after the framework's own handling.
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void applyBranding(@Nullable LocalBranding branding) {

        // Null branding leaves the default colors, icons and texts from onViewCreated untouched.
        if (branding == null) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
        // background and highlighted-text colors must therefore be valid color strings such as
        // #RRGGBB.
        mainLayout.setBackgroundColor(Color.parseColor(branding.getBackgroundColor()));
        // The slogan and the logo are each hidden when null, so missing branding parts take no
        // space.
        brandedSlogan.setVisibility(branding.getSlogan() != null ? View.VISIBLE : View.GONE);
        brandedSlogan.setText(branding.getSlogan());
        brandedLogo.setImageBitmap(branding.getLogo());
        brandedLogo.setVisibility(branding.getLogo() != null ? View.VISIBLE : View.GONE);

        // Re-tints the dropdown and arrow icons set in onViewCreated with the highlighted text
        // color instead of the link color.
        Drawable dropdownIcon = ColorUtils.getTintedDrawable(getActivity(), R.drawable.shake_sdk_ic_dropdown_icon, Color.parseColor(branding.getHighlightedTextColor()));
        feedbackType.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownIcon, null);

        Drawable rightArrow = ColorUtils.getTintedDrawable(getActivity(), R.drawable.shake_sdk_ic_arrow_right, Color.parseColor(branding.getHighlightedTextColor()));
        inspectBug.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrow, null);

        addAttachmentButton.setTextColor(Color.parseColor(branding.getHighlightedTextColor()));
        moreOptionsButton.setTextColor(Color.parseColor(branding.getHighlightedTextColor()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openFilePicker. RESULT_OK with an intent sends its URI string, or
        // null if the intent has no data, to onAttachmentPicked. RESULT_CANCELED calls
        // onAttachmentPickCanceled. RESULT_OK without an intent, or any other result code, falls
        // through to onAttachmentPickFailed. Request code 3 from openVideo is not handled here.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    presenter.onAttachmentPicked(uri != null ? uri.toString() : null);
                    return;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                presenter.onAttachmentPickCanceled();
                return;
            }
            presenter.onAttachmentPickFailed();
        }
    }

    @Override
    public void showInvalidEmailDialog(String message) {
        new ListDialogBuilder(getActivity())
                .setIcon(R.drawable.shake_sdk_ic_email_error_icon)
                .setTitle(getActivity().getString(R.string.shake_sdk_wrap_up_invalid_email_dialog_title))
                .setMessage(getActivity().getString(R.string.shake_sdk_wrap_up_invalid_email_dialog_message))
                .setPrimaryButton(R.string.shake_sdk_ok, null).setButtonOrientation(ButtonOrientation.VERTICAL).show();
    }

    @Override
    public void clearEmailError() {
        emailInput.setError(null);
    }

    @Override
    public void focusEmailInput() {
        emailInput.requestFocus();
    }

    @Override
    public void setDescriptionHint(String description) {
        // requestLayout asks for a fresh measure so the field can resize to the new hint.
        bugDescription.setHint(description);
        bugDescription.requestLayout();
    }

    @Override
    public void setDescriptionElevated(boolean shouldCast) {
        if (shouldCast) {
            // The elevation comes from a dimension resource in pixels; setting 0 removes the
            // shadow.
            int elevation = getActivity().getResources().getDimensionPixelSize(R.dimen.shake_sdk_bug_description_elevation);
            descriptionContainer.setElevation(elevation);
        } else {
            descriptionContainer.setElevation(0);
        }
    }

    @Override
    public void setTopDividerVisible(boolean shouldShowDivider) {
        // INVISIBLE rather than GONE keeps the divider's space, so the content below does not
        // shift when it toggles.
        topDivider.setVisibility(shouldShowDivider ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void addImageAttachment(Attachment attachment) {
        // The index passed to the presenter is the row's current position in attachmentsContainer,
        // looked up at click time. After a row is removed, later rows shift down by one, so the
        // presenter's list must stay in the same order. Returning true from the long click
        // consumes it, so no plain click follows.
        ImageAttachmentView.add(getActivity(), attachment, attachmentsContainer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAttachmentClicked(attachmentsContainer.indexOfChild(view));
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                presenter.onAttachmentLongClicked(attachmentsContainer.indexOfChild(view));
                return true;
            }
        });
    }

    @Override
    public void addVideoAttachment(Attachment attachment) {
        // Video rows follow the same index rule: clicks and long clicks report the row's current
        // index in the container.
        VideoAttachmentView.add(getActivity(), attachment, attachmentsContainer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAttachmentClicked(attachmentsContainer.indexOfChild(view));
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                presenter.onAttachmentLongClicked(attachmentsContainer.indexOfChild(view));
                return true;
            }
        });
    }

    @Override
    public void addFileAttachment(Attachment attachment) {
        // File rows use the same index scheme as image and video rows.
        FileAttachmentView.add(getActivity(), attachment, attachmentsContainer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAttachmentClicked(attachmentsContainer.indexOfChild(view));
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                presenter.onAttachmentLongClicked(attachmentsContainer.indexOfChild(view));
                return true;
            }
        });
    }

    @Override
    public void clearAttachments() {
        // Removes every row without animating the container; only updateAttachmentsVisibility
        // collapses it.
        attachmentsContainer.removeAllViews();
    }

    @Override
    public void showReportState(ReportState reportState) {
        // Moves the cursor to the end of the restored description so typing continues after it.
        this.bugDescription.setText(reportState.getDescription());
        this.bugDescription.setSelection(this.bugDescription.getText().length());
        this.emailInput.setText(reportState.getEmail());

        FeedbackType feedbackType = reportState.getFeedbackType();
        // A null type leaves the current label as it is.
        if (feedbackType != null) {
            this.feedbackType.setText(feedbackType.getTitle());
        }
    }

    @Override
    public void focusDescription() {
        this.bugDescription.requestFocus();
        // Focus is requested first, so the keyboard that opens types into the description.
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public void setKeyboardVisible(boolean shouldOpen) {
        if (shouldOpen) {
            KeyboardUtils.showKeyboard(getActivity());
        } else {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openUrl(String url) {
        IntentUtils.openUrl(getActivity(), url);
    }

    @Override
    public void startNavigation() {
        ScreenNavigator navigator = new ScreenNavigator();
        // Creates a new navigator on each call, holding the activity only through a weak
        // reference.
        navigator.setActivity(new WeakReference<Activity>(getActivity()));
        navigator.getNavigation().start();
    }

    @Override
    public void shareText(String title, String text) {
        IntentUtils.shareText(getActivity(), title, text);
    }

    @Override
    public void openFilePicker(String filePath) {
        Intent intent = IntentUtils.createFilePickerIntent(filePath);
        // Request code 1 routes the result to the picker branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void openVideo(String filePath, String fileName, String mimeType) {
        Uri uri;
        File file = new File(filePath);

        try {
            // When FileProviderUtils.getUriForFile throws IllegalArgumentException, a content URI
            // is built with UriUtils from the file name, MIME type and plain file URI instead.
            uri = FileProviderUtils.getUriForFile(getActivity(), file);
        } catch (IllegalArgumentException e) {
            uri = UriUtils.createContentUri(getActivity(), fileName, mimeType, Uri.fromFile(file));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void showFileTooBigDialog(int existingFileSizeInKB) {
        // Integer division turns KB into whole MB, rounding down: 15360 KB gives 15 and 1500 KB
        // gives 1. 10 is formatted into the placeholder string before the size. SuppressLint
        // silences lint's check of the format arguments.
        String message = getActivity().getString(R.string.shake_sdk_attachment_dialog_file_size_placeholder, 10, existingFileSizeInKB / 1024);
        new ListDialogBuilder(getActivity())
                .setIcon(R.drawable.shake_sdk_ic_not_attacheed_icon)
                .setTitle(getActivity().getString(R.string.shake_sdk_file_too_big))
                .setMessage(message)
                .setPrimaryButton(R.string.shake_sdk_ok, null).setButtonOrientation(ButtonOrientation.VERTICAL).show();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void showAttachmentLimitDialog() {
        // Only the value 10 is formatted into the limit placeholder string.
        String message = getActivity().getString(R.string.shake_sdk_attachment_dialog_limit_placeholder, 10);
        new ListDialogBuilder(getActivity())
                .setIcon(R.drawable.shake_sdk_ic_not_attacheed_icon)
                .setTitle(getActivity().getString(R.string.shake_sdk_limit_reached))
                .setMessage(message)
                .setPrimaryButton(R.string.shake_sdk_ok, null).setButtonOrientation(ButtonOrientation.VERTICAL).show();
    }

    @Override
    public void setPendingReportsIndicatorVisible(boolean shouldShow) {
        pendingReportsIcon.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only lowers the alpha to 0.2. The click listener stays attached, so taps still reach
     * onSubmitClicked.
     */
    @Override
    public void disableSubmitButton() {
        ((TextView) submitButton).setAlpha(0.2F);
    }

    @Override
    public void enableSubmitButton() {
        ((TextView) submitButton).setAlpha(1F);
    }

    @Override
    public void startDrawing() {
        // drawingHandler exists only after onViewCreated has run.
        drawingHandler.start();
    }

    @Override
    public void onInspectOpened() {
        presenter.onInspectOpened();
    }

    @Override
    public void onInspectClosed() {
        presenter.onInspectClosed();
    }

    @Override
    public void onInspectConfirmed() {
        presenter.onInspectConfirmed();
    }

    @Override
    public void onInspectCanceled() {
        presenter.onInspectCanceled();
    }

    public void disableInspectMode() {
        presenter.setInspectMode(false, false);
    }

    // Animates the attachments container in or out when it gains its first child or loses its last one.
    @Override
    public void updateAttachmentsVisibility() {
        // Animates only on a change of state. Adding a first row while the container is GONE
        // expands it, adding a second does nothing, and removing the last collapses it.
        boolean attachmentsVisible = attachmentsContainer.getChildCount() > 0;
        boolean containerVisible = attachmentsContainer.getVisibility() == View.VISIBLE;

        if (!containerVisible && attachmentsVisible) {
            ViewVisibilityAnimator.expand(attachmentsContainer);

        } else if (containerVisible && !attachmentsVisible) {
            ViewVisibilityAnimator.collapse(attachmentsContainer);
        }
    }

    private void showReportingDisabledDialog() {
        new ListDialogBuilder(getActivity())
                .setIcon(R.drawable.shake_sdk_ic_reporting_disabled_icon)
                .setTitle(getActivity().getString(R.string.shake_sdk_reporting_disabled_title))
                .setMessage(getActivity().getString(R.string.shake_sdk_reporting_disabled_message))
                .setSecondaryButton(R.string.shake_sdk_reporting_disabled_dismiss, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // bugMarkListener is the host activity, so this finishes the screen whenever the
                // dialog goes away, including through its dismiss button.
                if (bugMarkListener != null) {
                    ((Activity) bugMarkListener).finish();
                }
            }
        }).setButtonOrientation(ButtonOrientation.VERTICAL).show();
    }

}
