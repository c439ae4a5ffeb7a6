/*
 * Runs the reporting screens as a stack of fragments in one container. onCreate pushes either a
 * disabled screen or a description screen, and callbacks from the fragments push bug-mark and
 * inspect screens on top of it. Each push and each back press calls onBackPressed on the current
 * top fragment as a pause hook, and onPresenterReady on whatever is on top afterwards to resume
 * it. Every exit path clears inspect mode in ShakeCore and finishes the activity. saveReport and
 * loadReport carry the draft, email and feedback type across runs through PrefsUtils.
 */
package com.syvinor.shake.presentation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.google.gson.Gson;
import com.syvinor.shake.R;
import com.syvinor.shake.ShakeGlobalReportConfiguration;
import com.syvinor.shake.internal.ShakeCore;
import com.syvinor.shake.internal.ShakeServiceLocator;
import com.syvinor.shake.internal.ReportSession;
import com.syvinor.shake.internal.TouchTracker;
import com.syvinor.shake.internal.data.FeedbackType;
import com.syvinor.shake.internal.data.LocalBranding;
import com.syvinor.shake.internal.data.ShakeReport;
import com.syvinor.shake.internal.data.TouchEvent;
import com.syvinor.shake.internal.BugMarkListener;
import com.syvinor.shake.internal.utils.ReportUtils;
import com.syvinor.shake.internal.utils.FeedbackTypeUtils;
import com.syvinor.shake.internal.utils.Logger;
import com.syvinor.shake.internal.utils.PrefsUtils;
import com.syvinor.shake.internal.utils.EmailUtils;
import com.syvinor.shake.internal.utils.StringUtils;

import java.util.List;

public class ShakeActivity extends LoggerActivity implements BugMarkListener, HostActivity {

    /**
     * Stays null when reporting is disabled, because onCreate then skips the locator lookup;
     * touchTracker stays null in the same case.
     */
    private ReportSession session;
    private TouchTracker touchTracker;
    private LocalBranding localBranding;
    /**
     * Starts as an empty draft and is replaced by saveReport or by a stored draft read in
     * loadReport.
     */
    private ReportDraft report = new ReportDraft();

    /**
     * Runs only from onBackPressed when the last screen is being closed. For a reportable report
     * it appends the latest touch to the report log and, if the wrap-up fragment is found, marks
     * the report unsent and leaves inspect mode; otherwise it clears the touch tracker.
     */
    private void finishWrapUpFragment() {
        // The disabled screen takes no session, so there is no report to finish.
        if (session == null) {
            return;
        }
        if (ReportUtils.isReportable(session.getReport())) {
            // Can be null when no touch was recorded, so the log append is guarded.
            TouchEvent lastTouch = touchTracker.getTouchEvent();
            if (lastTouch != null) {
                session.getReport().getLog().addTouchEvent(lastTouch);
            }
            WrapUpFragment wrapUpFragment = (WrapUpFragment) getFragmentManager()
                    .findFragmentByTag(WrapUpFragment.class.getSimpleName());
            if (wrapUpFragment != null) {
                session.setReportSent(false);
                wrapUpFragment.disableInspectMode();
            }
        } else {
            touchTracker.reset();
        }
    }

    private void pauseTopFragment() {
        // With an empty stack the count is 0, so the index is -1 and nothing is paused; this is
        // the case for the first screen pushed in onCreate.
        int currentFragment = getFragmentManager().getBackStackEntryCount() - 1;

        if (currentFragment >= 0) {
            String fragmentName = getFragmentManager().getBackStackEntryAt(currentFragment)
                    .getName();

            // Looks the fragment up by its back-stack name, which works because each show method
            // uses the same class simple name as both tag and back-stack name; the cast expects
            // every hosted fragment to implement InspectActions.
            InspectActions current = (InspectActions) getFragmentManager().findFragmentByTag
                    (fragmentName);
            current.onBackPressed();
        }
    }

    private void resumeTopFragment() {
        int currentFragment = getFragmentManager().getBackStackEntryCount() - 1;

        if (currentFragment >= 0) {
            String fragmentName = getFragmentManager().getBackStackEntryAt(currentFragment)
                    .getName();

            InspectActions current = (InspectActions) getFragmentManager().findFragmentByTag
                    (fragmentName);
            // The mirror of pauseTopFragment: the same lookup, but it calls onPresenterReady
            // instead of onBackPressed.
            current.onPresenterReady();
        }
    }

    // Use this listener to resume top fragment when the top fragment is popped from inner fragment
    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                // Fires once on the next back-stack change of any kind, then removes itself, so
                // each show method that registers it gets a single resume.
                @Override
                public void onBackStackChanged() {
                    // Un-register this listener
                    getFragmentManager().removeOnBackStackChangedListener(backStackListener);
                    // Resume current fragment
                    resumeTopFragment();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.fragment_wrapper, the container that every show method adds
        // its fragment to.
        setContentView(R.layout.shake_sdk_activity);
        localBranding = ShakeCore.getBranding();

        if (ShakeCore.isReportingDisabled()) {
            showDisabledScreen();
        } else {
            session = ShakeServiceLocator.getSession();
            touchTracker = ShakeServiceLocator.getTouchTracker();

            String screenshotPath = session.getScreenshotFilePath();
            String videoPath = session.getVideoFilePath();

            // This first push makes the back-stack count 1, which onBackPressed treats as the
            // signal to close the activity instead of popping.
            showDescriptionScreen(screenshotPath, videoPath, session.getReport());
        }
    }

    @Override
    public void showBugMarkScreen(String screenShotId) {
        Logger.log("Bug mark screen displayed");

        Bundle args = new Bundle();
        args.putParcelable("KEY_LOCAL_BRANDING", localBranding);
        args.putString("KEY_ATTACHMENT_ID", screenShotId);

        BugMarkFragment fragment = new BugMarkFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.fragment_wrapper, fragment,
                BugMarkFragment.class
                        .getSimpleName());
        // The back-stack name must equal the tag above, or the lookups in pauseTopFragment and
        // resumeTopFragment find nothing.
        fragmentTransaction.addToBackStack(BugMarkFragment.class.getSimpleName());
        fragmentTransaction.commit();

        // commit only schedules the transaction, so this call still sees the entry that was on top
        // before the bug-mark screen.
        pauseTopFragment();
        // The listener resumes the top fragment after the next change to the back stack.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    public void showDescriptionScreen(String screenshot, String video, ShakeReport report) {
        Logger.log("Description screen displayed");

        Bundle args = new Bundle();
        args.putString("KEY_SCREENSHOT_FILE_PATH", screenshot);
        args.putString("KEY_VIDEO_FILE_PATH", video);
        args.putSerializable("KEY_SHAKE_REPORT", report);
        args.putParcelable("KEY_LOCAL_BRANDING", localBranding);

        WrapUpFragment fragment = new WrapUpFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_wrapper, fragment,
                WrapUpFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(WrapUpFragment.class.getSimpleName());
        fragmentTransaction.commit();

        pauseTopFragment();
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void showInspectScreen(ShakeReport report) {
        Logger.log("Inspect screen displayed");

        Bundle args = new Bundle();
        args.putSerializable("KEY_SHAKE_REPORT", report);
        args.putParcelable("KEY_LOCAL_BRANDING", localBranding);

        InspectFragment fragment = new InspectFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.fragment_wrapper, fragment,
                InspectFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(InspectFragment.class.getSimpleName());
        fragmentTransaction.commit();

        // Unlike the bug-mark and description screens, no back-stack listener is added here, so
        // resuming after a pop relies on onBackPressed.
        pauseTopFragment();
    }

    public void showDisabledScreen() {
        Logger.log("Disabled screen displayed");

        Bundle args = new Bundle();
        args.putBoolean("KEY_REPORTING_DISABLED", true);
        args.putParcelable("KEY_LOCAL_BRANDING", localBranding);

        WrapUpFragment fragment = new WrapUpFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.fragment_wrapper, fragment,
                WrapUpFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(WrapUpFragment.class.getSimpleName());
        fragmentTransaction.commit();

        // Shown with an empty stack from onCreate, so there is nothing to pause and the disabled
        // screen becomes the single entry.
        pauseTopFragment();
    }

    @Override
    public void onReportFinished(boolean reportSent) {
        Logger.log("Report finished");

        // Uses the session field, which onCreate sets only when reporting is enabled.
        session.setReportSent(reportSent);
        ShakeCore.setInspectMode(false);
        finish();
    }

    @Override
    public void onGrabScreenshot() {
        Logger.log("Grab screenshot pressed");

        // The screenshot request is stored as ShakeCore state rather than handled here, and the
        // activity then closes.
        ShakeCore.setInspectMode(false);
        ShakeCore.setScreenshotRequested(true);
        finish();
    }

    @Override
    public void onRecordVideo() {
        Logger.log("Record video pressed");

        ShakeCore.setInspectMode(false);
        // Same pattern as onGrabScreenshot, but it sets the video request flag.
        ShakeCore.setVideoRequested(true);
        finish();
    }

    @Override
    public void onBackButtonPressed() {
        Logger.log("Back button pressed");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the first screen is left. For example, with the stack [WrapUp,
        // BugMark] the count is 2, so BugMark is paused, popped by the framework's back handling,
        // and WrapUp is resumed.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finishWrapUpFragment();
            ShakeCore.setInspectMode(false);
            finish();
        } else {
            pauseTopFragment();
            super.onBackPressed();
            resumeTopFragment();
        }
    }

    @Override
    public void saveReport(ReportDraft report) {
        // Save report (only if current report is draft)
        if (report.isDraft()) {
            PrefsUtils.put(this, "report_draft", new Gson().toJson(report));
        }

        // Save email address and feedback type
        PrefsUtils.put(this, "KEY_REPORTER_EMAIL", report.getEmail());

        if (report.getFeedbackType() != null) {
            // Stores the type's tag, or an empty string when there is no type, so loadReport's
            // lookup can fall back to the default.
            PrefsUtils.put(this, "KEY_FEEDBACK_TYPE", report.getFeedbackType().getTag());
        } else {
            PrefsUtils.put(this, "KEY_FEEDBACK_TYPE", "");
        }

        // Assigned last, so a later loadReport with no stored draft returns this object.
        this.report = report;
    }

    @Override
    public ReportDraft loadReport() {
        ShakeGlobalReportConfiguration configuration = ShakeCore.getConfiguration();
        // Read from the locator instead of the session field.
        ReportSession session = ShakeServiceLocator.getSession();

        // get report
        String reportDraftJson = PrefsUtils.get(this, "report_draft");

        // A stored draft is used once: the key is cleared right after parsing, so later loads use
        // the in-memory report until saveReport stores another draft.
        if (!reportDraftJson.equals("")) {
            this.report = new Gson().fromJson(reportDraftJson, ReportDraft.class);
            PrefsUtils.put(this, "report_draft", "");
        }

        // Fill email address
        String reporterEmail = PrefsUtils.get(this, "KEY_REPORTER_EMAIL");

        // Clears a stored email only when the email field is disabled and the value is non-blank
        // but invalid. For example, a stored "abc" becomes empty, while a blank value or any value
        // with the field enabled is kept.
        if (!configuration.isEnableEmailField() && !EmailUtils.isValid(reporterEmail) && !StringUtils.isBlank(reporterEmail)) {
            reporterEmail = "";
        }
        this.report.setEmail(reporterEmail);

        // Fill feedback type
        FeedbackType type = null;

        // A type is picked only when feedback types are enabled and the session report is not
        // reportable. In every other case type stays null and overwrites any type in the restored
        // draft.
        if (configuration.isFeedbackTypeEnabled() && !ReportUtils.isReportable(session.getReport())) {
            String feedbackTypeTag = PrefsUtils.get(this, "KEY_FEEDBACK_TYPE");
            List<FeedbackType> feedbackTypes = configuration.getFeedbackTypes();
            type = FeedbackTypeUtils.find(feedbackTypeTag, feedbackTypes);

            if (type == null) {
                // Falls back to the configured default when the stored tag matches none of the
                // configured types.
                type = FeedbackTypeUtils.getDefault(feedbackTypes);
            }
        }

        this.report.setFeedbackType(type);

        return this.report;
    }

}
