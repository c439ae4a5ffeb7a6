/*
 * Keeps one process-wide reference per SDK component in static fields, each written by its setter
 * and read by its getter, so any code that can see this class can reach a component once some
 * setup code has stored it. Nothing here constructs or wires components, so the setup order is
 * left entirely to the callers, and each getter returns null until its setter has run. A later set
 * simply replaces the earlier value, and code that already read the old reference keeps using it.
 */
package com.syvinor.shake.internal;

import androidx.lifecycle.ViewModelStore;

import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader;

/**
 * Static holder for the SDK's shared components.
 */
public final class ComponentRegistry {
    /**
     * Created eagerly when the class loads, and the private constructor stops other code from
     * making more. Every other member is static, so calls through this reference and calls through
     * the class name reach the same fields.
     */
    public static final ComponentRegistry instance = new ComponentRegistry();
    /**
     * Each component field below starts null and stays null until its setter runs; nothing is
     * created or loaded lazily here.
     */
    private static ShakeDao shakeDao;
    private static ServiceLocator serviceLocator;
    private static AppRegistrationApi appRegistrationApi;
    private static UserRepository userRepository;
    private static TicketRepository ticketRepository;
    private static ReportSender reportSender;
    private static CrashHandler crashHandler;
    private static SystemEventReporter systemEventReporter;
    private static TouchEventHandler touchEventHandler;
    private static ShakeTouchTracker shakeTouchTracker;
    private static NetworkRequestRecorder networkRequestRecorder;
    private static ActivityStartRecorder activityStartRecorder;
    private static NotificationEventRecorder notificationEventRecorder;
    private static ShakeLifecycleManager shakeLifecycleManager;
    private static SilentReportSender silentReportSender;
    private static ShakeInvocationData shakeInvocationData;
    private static ShakeReportGenerator reportBuilder;
    private static UsageMonitor usageMonitor;
    private static LogEventReporter logEventReporter;
    private static ConsoleLogger consoleLogger;
    private static TimestampSupplier timestampSupplier;
    private static FeatureFlagProvider featureFlagProvider;
    private static ActivityLifecycleTracker activityLifecycleTracker;
    private static ScreenCaptureObserver screenCaptureObserver;
    private static ResumedActivityTracker resumedActivityTracker;
    private static BackgroundSubscriber backgroundSubscriber;
    private static ActivityTracker activityTracker;
    private static MetadataStore metadataStore;
    private static SdkLogFileWriter sdkLogFileWriter;
    private static PrivacyFilters privacyFilters;
    private static SensitiveDataRedactor sensitiveDataRedactor;
    private static ScreenshotObfuscator screenshotObfuscator;
    private static ScreenProvider screenProvider;
    private static ReportManager reportManager;
    private static CrashReportHandler crashReportHandler;
    private static ScreenRecordingManager screenRecordingManager;
    private static AutoRecordingController autoRecordingController;
    private static ShakeController shakeController;
    private static ReportEnricher reportEnricher;
    private static AttachmentFactory attachmentFactory;
    /**
     * The one slot typed with a library class rather than a type from this package or its
     * subpackages.
     */
    private static ViewModelStore viewModelStore;
    private static ContextHolder contextHolder;
    private static NetworkTypeMapper networkTypeMapper;
    private static TicketDataMapper ticketDataMapper;
    private static ReportTicketMapper reportTicketMapper;
    private static ChatMessageMapper chatMessageMapper;
    private static AgentMessageMapper agentMessageMapper;
    private static TimeAgoFormatter timeAgoFormatter;
    private static PendingReportItemMapper pendingReportItemMapper;
    private static TicketListItemMapper ticketListItemMapper;
    private static FetchTicketsUseCase fetchTicketsUseCase;
    private static ReportSubmitter reportSubmitter;
    private static ChatReportSubmitter chatReportSubmitter;
    private static TicketNotificationCanceler ticketNotificationCanceler;
    private static AppInitializer appInitializer;
    private static SubmitTicketMessage submitTicketMessage;
    private static MessageReadReceiptUseCase messageReadReceiptUseCase;
    private static AssignTicketUseCase assignTicketUseCase;
    private static HasUnreadTicketMessagesUseCase hasUnreadTicketMessagesUseCase;
    private static ChatNotificationTapHandler chatNotificationTapHandler;
    private static ChatNotificationHandler chatNotificationHandler;
    private static ChatMessagesUseCase chatMessagesUseCase;
    private static FetchUserUseCase fetchUserUseCase;
    private static FetchTicketUseCase fetchTicketUseCase;
    private static GetTicketsUseCase getTicketsUseCase;
    private static ReportsUseCase reportsUseCase;
    private static ParticipantRepository participantRepository;
    private static UserFlowUseCase userFlowUseCase;
    private static RegisterUserUseCase registerUserUseCase;
    private static UnregisterUserUseCase unregisterUserUseCase;
    private static UpdateUserIdUseCase updateUserIdUseCase;
    private static UpdateUserMetadataUseCase updateUserMetadataUseCase;
    private static UserSyncManager userSyncManager;
    private static TokenUpdater tokenUpdater;
    private static SyncUserUseCase syncUserUseCase;
    private static ReportDataUpdater reportDataUpdater;
    private static ActivityHistoryLogWriter activityHistoryLogWriter;
    private static ReportPreviewGenerator reportPreviewGenerator;
    private static UnreadChatMessagesObserver unreadChatMessagesObserver;
    private static ShakeThemeLoader shakeThemeLoader;

    /**
     * Private and empty: no state is per-instance, so there is nothing to initialize.
     */
    private ComponentRegistry() {
    }

    /**
     * Each setter is a bare assignment: it does not check for null, does not guard against a
     * second call and does not notify anything that read the old value.
     */
    public static final void setShakeDao(ShakeDao shakeDao) {
        ComponentRegistry.shakeDao = shakeDao;
    }

    /**
     * Returns whatever the last setServiceLocator call stored, or null if none has run yet, so
     * callers that can run before setup must handle null.
     */
    public static final ServiceLocator getServiceLocator() {
        return serviceLocator;
    }

    /**
     * Replaces any earlier locator; objects that were already handed the old one keep it.
     */
    public static final void setServiceLocator(ServiceLocator serviceLocator) {
        ComponentRegistry.serviceLocator = serviceLocator;
    }

    /**
     * Only stores the reference; nothing in this class calls into it.
     */
    public static final void setAppRegistrationApi(AppRegistrationApi appRegistrationApi) {
        ComponentRegistry.appRegistrationApi = appRegistrationApi;
    }

    /**
     * Only stores the reference; nothing in this class calls into it.
     */
    public static final void setUserRepository(UserRepository userRepository) {
        ComponentRegistry.userRepository = userRepository;
    }

    /**
     * Null until setTicketRepository runs; there is no default repository.
     */
    public static final TicketRepository getTicketRepository() {
        return ticketRepository;
    }

    /**
     * Last call wins; passing null clears the slot, and later reads then see null.
     */
    public static final void setTicketRepository(TicketRepository ticketRepository) {
        ComponentRegistry.ticketRepository = ticketRepository;
    }

    /**
     * Null until setReportSender runs; there is no fallback sender.
     */
    public static final ReportSender getReportSender() {
        return reportSender;
    }

    /**
     * Overwrites without comparing, so setting the same object twice changes nothing.
     */
    public static final void setReportSender(ReportSender reportSender) {
        ComponentRegistry.reportSender = reportSender;
    }

    /**
     * Only stores the handler; nothing here installs or invokes it.
     */
    public static final void setCrashHandler(CrashHandler crashHandler) {
        ComponentRegistry.crashHandler = crashHandler;
    }

    /**
     * Null until setSystemEventReporter runs.
     */
    public static final SystemEventReporter getSystemEventReporter() {
        return systemEventReporter;
    }

    /**
     * Replaces any earlier reporter; holders of the previous one are not told.
     */
    public static final void setSystemEventReporter(SystemEventReporter systemEventReporter) {
        ComponentRegistry.systemEventReporter = systemEventReporter;
    }

    /**
     * Null until setTouchEventHandler runs; this slot is separate from the touch tracker below.
     */
    public static final TouchEventHandler getTouchEventHandler() {
        return touchEventHandler;
    }

    public static final void setTouchEventHandler(TouchEventHandler touchEventHandler) {
        ComponentRegistry.touchEventHandler = touchEventHandler;
    }

    /**
     * Distinct slot from the touch handler above; each must be set on its own.
     */
    public static final ShakeTouchTracker getShakeTouchTracker() {
        return shakeTouchTracker;
    }

    public static final void setShakeTouchTracker(ShakeTouchTracker shakeTouchTracker) {
        ComponentRegistry.shakeTouchTracker = shakeTouchTracker;
    }

    /**
     * Null until setNetworkRequestRecorder runs.
     */
    public static final NetworkRequestRecorder getNetworkRequestRecorder() {
        return networkRequestRecorder;
    }

    public static final void setNetworkRequestRecorder(
            NetworkRequestRecorder networkRequestRecorder) {
        ComponentRegistry.networkRequestRecorder = networkRequestRecorder;
    }

    /**
     * ActivityTracker receives its recorder through its constructor and keeps it in a final field,
     * so setting a new one here leaves an existing tracker's recorder unchanged.
     */
    public static final void setActivityStartRecorder(
            ActivityStartRecorder activityStartRecorder) {
        ComponentRegistry.activityStartRecorder = activityStartRecorder;
    }

    /**
     * Null until setNotificationEventRecorder runs.
     */
    public static final NotificationEventRecorder getNotificationEventRecorder() {
        return notificationEventRecorder;
    }

    public static final void setNotificationEventRecorder(
            NotificationEventRecorder notificationEventRecorder) {
        ComponentRegistry.notificationEventRecorder = notificationEventRecorder;
    }

    /**
     * Null until setShakeLifecycleManager runs.
     */
    public static final ShakeLifecycleManager getShakeLifecycleManager() {
        return shakeLifecycleManager;
    }

    public static final void setShakeLifecycleManager(
            ShakeLifecycleManager shakeLifecycleManager) {
        ComponentRegistry.shakeLifecycleManager = shakeLifecycleManager;
    }

    /**
     * Null until setSilentReportSender runs; this slot is separate from the report sender above.
     */
    public static final SilentReportSender getSilentReportSender() {
        return silentReportSender;
    }

    public static final void setSilentReportSender(
            SilentReportSender silentReportSender) {
        ComponentRegistry.silentReportSender = silentReportSender;
    }

    /**
     * Null until setShakeInvocationData runs; a later set replaces the whole object rather than
     * merging into it.
     */
    public static final ShakeInvocationData getShakeInvocationData() {
        return shakeInvocationData;
    }

    public static final void setShakeInvocationData(
            ShakeInvocationData shakeInvocationData) {
        ComponentRegistry.shakeInvocationData = shakeInvocationData;
    }

    /**
     * The field and setter are named reportBuilder although the type is ShakeReportGenerator, so
     * searches need both names.
     */
    public static final void setReportBuilder(ShakeReportGenerator reportBuilder) {
        ComponentRegistry.reportBuilder = reportBuilder;
    }

    /**
     * Fetching the monitor starts nothing: its samplers run only after its updateSamplers call
     * finds the black-box flag enabled, and its buildBlackBox returns null while the flag is off.
     */
    public static final UsageMonitor getUsageMonitor() {
        return usageMonitor;
    }

    public static final void setUsageMonitor(UsageMonitor usageMonitor) {
        ComponentRegistry.usageMonitor = usageMonitor;
    }

    /**
     * Null until setLogEventReporter runs.
     */
    public static final LogEventReporter getLogEventReporter() {
        return logEventReporter;
    }

    public static final void setLogEventReporter(LogEventReporter logEventReporter) {
        ComponentRegistry.logEventReporter = logEventReporter;
    }

    /**
     * Null until setConsoleLogger runs.
     */
    public static final ConsoleLogger getConsoleLogger() {
        return consoleLogger;
    }

    public static final void setConsoleLogger(ConsoleLogger consoleLogger) {
        ComponentRegistry.consoleLogger = consoleLogger;
    }

    /**
     * Only stores the reference; nothing in this class calls into it.
     */
    public static final void setTimestampSupplier(TimestampSupplier timestampSupplier) {
        ComponentRegistry.timestampSupplier = timestampSupplier;
    }

    /**
     * UsageMonitor keeps the provider passed to its constructor, so replacing this slot later does
     * not change which gate an existing monitor consults.
     */
    public static final FeatureFlagProvider getFeatureFlagProvider() {
        return featureFlagProvider;
    }

    public static final void setFeatureFlagProvider(FeatureFlagProvider featureFlagProvider) {
        ComponentRegistry.featureFlagProvider = featureFlagProvider;
    }

    /**
     * Null until setActivityLifecycleTracker runs; this slot is separate from the resumed and
     * started activity trackers.
     */
    public static final ActivityLifecycleTracker getActivityLifecycleTracker() {
        return activityLifecycleTracker;
    }

    public static final void setActivityLifecycleTracker(
            ActivityLifecycleTracker activityLifecycleTracker) {
        ComponentRegistry.activityLifecycleTracker = activityLifecycleTracker;
    }

    /**
     * Null until setScreenCaptureObserver runs.
     */
    public static final ScreenCaptureObserver getScreenCaptureObserver() {
        return screenCaptureObserver;
    }

    public static final void setScreenCaptureObserver(ScreenCaptureObserver screenCaptureObserver) {
        ComponentRegistry.screenCaptureObserver = screenCaptureObserver;
    }

    /**
     * Null until setResumedActivityTracker runs.
     */
    public static final ResumedActivityTracker getResumedActivityTracker() {
        return resumedActivityTracker;
    }

    public static final void setResumedActivityTracker(
            ResumedActivityTracker resumedActivityTracker) {
        ComponentRegistry.resumedActivityTracker = resumedActivityTracker;
    }

    /**
     * Only stores the reference; nothing in this class calls into it.
     */
    public static final void setBackgroundSubscriber(
            BackgroundSubscriber backgroundSubscriber) {
        ComponentRegistry.backgroundSubscriber = backgroundSubscriber;
    }

    /**
     * A stored tracker receives no lifecycle events until its registerCallbacks has been called;
     * storing it here does not register it.
     */
    public static final ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Replacing the tracker does not unregister the previous one from the Application, so if it
     * was registered it keeps forwarding activity starts.
     */
    public static final void setActivityTracker(ActivityTracker activityTracker) {
        ComponentRegistry.activityTracker = activityTracker;
    }

    public static final void setMetadataStore(MetadataStore metadataStore) {
        ComponentRegistry.metadataStore = metadataStore;
    }

    /**
     * Null until setSdkLogFileWriter runs.
     */
    public static final SdkLogFileWriter getSdkLogFileWriter() {
        return sdkLogFileWriter;
    }

    public static final void setSdkLogFileWriter(SdkLogFileWriter sdkLogFileWriter) {
        ComponentRegistry.sdkLogFileWriter = sdkLogFileWriter;
    }

    /**
     * Null until setPrivacyFilters runs.
     */
    public static final PrivacyFilters getPrivacyFilters() {
        return privacyFilters;
    }

    public static final void setPrivacyFilters(PrivacyFilters privacyFilters) {
        ComponentRegistry.privacyFilters = privacyFilters;
    }

    /**
     * Null until setSensitiveDataRedactor runs.
     */
    public static final SensitiveDataRedactor getSensitiveDataRedactor() {
        return sensitiveDataRedactor;
    }

    public static final void setSensitiveDataRedactor(
            SensitiveDataRedactor sensitiveDataRedactor) {
        ComponentRegistry.sensitiveDataRedactor = sensitiveDataRedactor;
    }

    /**
     * Only stores the reference; nothing in this class calls into it.
     */
    public static final void setScreenshotObfuscator(ScreenshotObfuscator screenshotObfuscator) {
        ComponentRegistry.screenshotObfuscator = screenshotObfuscator;
    }

    public static final void setScreenProvider(ScreenProvider screenProvider) {
        ComponentRegistry.screenProvider = screenProvider;
    }

    /**
     * Null until setReportManager runs.
     */
    public static final ReportManager getReportManager() {
        return reportManager;
    }

    public static final void setReportManager(ReportManager reportManager) {
        ComponentRegistry.reportManager = reportManager;
    }

    /**
     * Null until setCrashReportHandler runs; this slot is separate from the crash handler above.
     */
    public static final CrashReportHandler getCrashReportHandler() {
        return crashReportHandler;
    }

    public static final void setCrashReportHandler(CrashReportHandler crashReportHandler) {
        ComponentRegistry.crashReportHandler = crashReportHandler;
    }

    /**
     * Null until setScreenRecordingManager runs.
     */
    public static final ScreenRecordingManager getScreenRecordingManager() {
        return screenRecordingManager;
    }

    public static final void setScreenRecordingManager(
            ScreenRecordingManager screenRecordingManager) {
        ComponentRegistry.screenRecordingManager = screenRecordingManager;
    }

    /**
     * Null until setAutoRecordingController runs; this slot is separate from the recording
     * manager.
     */
    public static final AutoRecordingController getAutoRecordingController() {
        return autoRecordingController;
    }

    public static final void setAutoRecordingController(
            AutoRecordingController autoRecordingController) {
        ComponentRegistry.autoRecordingController = autoRecordingController;
    }

    /**
     * Null until setShakeController runs.
     */
    public static final ShakeController getShakeController() {
        return shakeController;
    }

    public static final void setShakeController(ShakeController shakeController) {
        ComponentRegistry.shakeController = shakeController;
    }

    /**
     * Null until setReportEnricher runs.
     */
    public static final ReportEnricher getReportEnricher() {
        return reportEnricher;
    }

    public static final void setReportEnricher(ReportEnricher reportEnricher) {
        ComponentRegistry.reportEnricher = reportEnricher;
    }

    /**
     * Null until setAttachmentFactory runs.
     */
    public static final AttachmentFactory getAttachmentFactory() {
        return attachmentFactory;
    }

    public static final void setAttachmentFactory(AttachmentFactory attachmentFactory) {
        ComponentRegistry.attachmentFactory = attachmentFactory;
    }

    /**
     * The store, not this registry, owns the ViewModels in it. Replacing this slot drops only the
     * reference, and the previous store's ViewModels stay until its clear() is called.
     */
    public static final ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * Swapping stores here does not move ViewModels between them; the next getViewModelStore
     * simply returns the new, separate store.
     */
    public static final void setViewModelStore(ViewModelStore viewModelStore) {
        ComponentRegistry.viewModelStore = viewModelStore;
    }

    public static final void setContextHolder(ContextHolder contextHolder) {
        ComponentRegistry.contextHolder = contextHolder;
    }

    public static final void setNetworkTypeMapper(NetworkTypeMapper networkTypeMapper) {
        ComponentRegistry.networkTypeMapper = networkTypeMapper;
    }

    public static final void setTicketDataMapper(TicketDataMapper ticketDataMapper) {
        ComponentRegistry.ticketDataMapper = ticketDataMapper;
    }

    public static final void setReportTicketMapper(ReportTicketMapper reportTicketMapper) {
        ComponentRegistry.reportTicketMapper = reportTicketMapper;
    }

    /**
     * Null until setChatMessageMapper runs; this slot is separate from the agent message mapper.
     */
    public static final ChatMessageMapper getChatMessageMapper() {
        return chatMessageMapper;
    }

    public static final void setChatMessageMapper(ChatMessageMapper chatMessageMapper) {
        ComponentRegistry.chatMessageMapper = chatMessageMapper;
    }

    /**
     * Null until setAgentMessageMapper runs.
     */
    public static final AgentMessageMapper getAgentMessageMapper() {
        return agentMessageMapper;
    }

    public static final void setAgentMessageMapper(
            AgentMessageMapper agentMessageMapper) {
        ComponentRegistry.agentMessageMapper = agentMessageMapper;
    }

    public static final void setTimeAgoFormatter(TimeAgoFormatter timeAgoFormatter) {
        ComponentRegistry.timeAgoFormatter = timeAgoFormatter;
    }

    /**
     * Null until setPendingReportItemMapper runs.
     */
    public static final PendingReportItemMapper getPendingReportItemMapper() {
        return pendingReportItemMapper;
    }

    public static final void setPendingReportItemMapper(PendingReportItemMapper pendingReportItemMapper) {
        ComponentRegistry.pendingReportItemMapper = pendingReportItemMapper;
    }

    /**
     * Null until setTicketListItemMapper runs.
     */
    public static final TicketListItemMapper getTicketListItemMapper() {
        return ticketListItemMapper;
    }

    public static final void setTicketListItemMapper(TicketListItemMapper ticketListItemMapper) {
        ComponentRegistry.ticketListItemMapper = ticketListItemMapper;
    }

    /**
     * Separate from getFetchTicketUseCase (singular) and getGetTicketsUseCase: these are three
     * independent slots with near-identical names.
     */
    public static final FetchTicketsUseCase getFetchTicketsUseCase() {
        return fetchTicketsUseCase;
    }

    public static final void setFetchTicketsUseCase(
            FetchTicketsUseCase fetchTicketsUseCase) {
        ComponentRegistry.fetchTicketsUseCase = fetchTicketsUseCase;
    }

    public static final void setReportSubmitter(ReportSubmitter reportSubmitter) {
        ComponentRegistry.reportSubmitter = reportSubmitter;
    }

    /**
     * Null until setChatReportSubmitter runs.
     */
    public static final ChatReportSubmitter getChatReportSubmitter() {
        return chatReportSubmitter;
    }

    public static final void setChatReportSubmitter(
            ChatReportSubmitter chatReportSubmitter) {
        ComponentRegistry.chatReportSubmitter = chatReportSubmitter;
    }

    /**
     * Null until setTicketNotificationCanceler runs.
     */
    public static final TicketNotificationCanceler getTicketNotificationCanceler() {
        return ticketNotificationCanceler;
    }

    public static final void setTicketNotificationCanceler(
            TicketNotificationCanceler ticketNotificationCanceler) {
        ComponentRegistry.ticketNotificationCanceler = ticketNotificationCanceler;
    }

    /**
     * Null until setAppInitializer runs.
     */
    public static final AppInitializer getAppInitializer() {
        return appInitializer;
    }

    public static final void setAppInitializer(AppInitializer appInitializer) {
        ComponentRegistry.appInitializer = appInitializer;
    }

    /**
     * Null until setSubmitTicketMessage runs.
     */
    public static final SubmitTicketMessage getSubmitTicketMessage() {
        return submitTicketMessage;
    }

    public static final void setSubmitTicketMessage(
            SubmitTicketMessage submitTicketMessage) {
        ComponentRegistry.submitTicketMessage = submitTicketMessage;
    }

    /**
     * Null until setMessageReadReceiptUseCase runs.
     */
    public static final MessageReadReceiptUseCase getMessageReadReceiptUseCase() {
        return messageReadReceiptUseCase;
    }

    public static final void setMessageReadReceiptUseCase(
            MessageReadReceiptUseCase messageReadReceiptUseCase) {
        ComponentRegistry.messageReadReceiptUseCase = messageReadReceiptUseCase;
    }

    /**
     * Null until setAssignTicketUseCase runs.
     */
    public static final AssignTicketUseCase getAssignTicketUseCase() {
        return assignTicketUseCase;
    }

    public static final void setAssignTicketUseCase(
            AssignTicketUseCase assignTicketUseCase) {
        ComponentRegistry.assignTicketUseCase = assignTicketUseCase;
    }

    /**
     * Null until setHasUnreadTicketMessagesUseCase runs.
     */
    public static final HasUnreadTicketMessagesUseCase getHasUnreadTicketMessagesUseCase() {
        return hasUnreadTicketMessagesUseCase;
    }

    public static final void setHasUnreadTicketMessagesUseCase(
                                                HasUnreadTicketMessagesUseCase hasUnreadTicketMessagesUseCase) {
        ComponentRegistry.hasUnreadTicketMessagesUseCase = hasUnreadTicketMessagesUseCase;
    }

    /**
     * Separate from getChatNotificationHandler below; setting one does not fill the other.
     */
    public static final ChatNotificationTapHandler getChatNotificationTapHandler() {
        return chatNotificationTapHandler;
    }

    public static final void setChatNotificationTapHandler(
            ChatNotificationTapHandler chatNotificationTapHandler) {
        ComponentRegistry.chatNotificationTapHandler = chatNotificationTapHandler;
    }

    /**
     * Null until setChatNotificationHandler runs.
     */
    public static final ChatNotificationHandler getChatNotificationHandler() {
        return chatNotificationHandler;
    }

    public static final void setChatNotificationHandler(
            ChatNotificationHandler chatNotificationHandler) {
        ComponentRegistry.chatNotificationHandler = chatNotificationHandler;
    }

    /**
     * Null until setChatMessagesUseCase runs.
     */
    public static final ChatMessagesUseCase getChatMessagesUseCase() {
        return chatMessagesUseCase;
    }

    public static final void setChatMessagesUseCase(ChatMessagesUseCase chatMessagesUseCase) {
        ComponentRegistry.chatMessagesUseCase = chatMessagesUseCase;
    }

    /**
     * Null until setFetchUserUseCase runs.
     */
    public static final FetchUserUseCase getFetchUserUseCase() {
        return fetchUserUseCase;
    }

    public static final void setFetchUserUseCase(FetchUserUseCase fetchUserUseCase) {
        ComponentRegistry.fetchUserUseCase = fetchUserUseCase;
    }

    /**
     * The singular ticket slot, separate from the plural fetch and get slots.
     */
    public static final FetchTicketUseCase getFetchTicketUseCase() {
        return fetchTicketUseCase;
    }

    public static final void setFetchTicketUseCase(FetchTicketUseCase fetchTicketUseCase) {
        ComponentRegistry.fetchTicketUseCase = fetchTicketUseCase;
    }

    /**
     * The accessor repeats "get" because the field itself is named getTicketsUseCase.
     */
    public static final GetTicketsUseCase getGetTicketsUseCase() {
        return getTicketsUseCase;
    }

    public static final void setGetTicketsUseCase(GetTicketsUseCase getTicketsUseCase) {
        ComponentRegistry.getTicketsUseCase = getTicketsUseCase;
    }

    /**
     * Null until setReportsUseCase runs.
     */
    public static final ReportsUseCase getReportsUseCase() {
        return reportsUseCase;
    }

    public static final void setReportsUseCase(ReportsUseCase reportsUseCase) {
        ComponentRegistry.reportsUseCase = reportsUseCase;
    }

    /**
     * Null until setParticipantRepository runs.
     */
    public static final ParticipantRepository getParticipantRepository() {
        return participantRepository;
    }

    public static final void setParticipantRepository(
            ParticipantRepository participantRepository) {
        ComponentRegistry.participantRepository = participantRepository;
    }

    /**
     * Null until setUserFlowUseCase runs.
     */
    public static final UserFlowUseCase getUserFlowUseCase() {
        return userFlowUseCase;
    }

    public static final void setUserFlowUseCase(UserFlowUseCase userFlowUseCase) {
        ComponentRegistry.userFlowUseCase = userFlowUseCase;
    }

    /**
     * The register, unregister, update-ID, update-metadata and sync use cases below are only
     * stored by this class.
     */
    public static final void setRegisterUserUseCase(RegisterUserUseCase registerUserUseCase) {
        ComponentRegistry.registerUserUseCase = registerUserUseCase;
    }

    public static final void setUnregisterUserUseCase(
            UnregisterUserUseCase unregisterUserUseCase) {
        ComponentRegistry.unregisterUserUseCase = unregisterUserUseCase;
    }

    public static final void setUpdateUserIdUseCase(UpdateUserIdUseCase updateUserIdUseCase) {
        ComponentRegistry.updateUserIdUseCase = updateUserIdUseCase;
    }

    public static final void setUpdateUserMetadataUseCase(UpdateUserMetadataUseCase updateUserMetadataUseCase) {
        ComponentRegistry.updateUserMetadataUseCase = updateUserMetadataUseCase;
    }

    /**
     * Null until setUserSyncManager runs.
     */
    public static final UserSyncManager getUserSyncManager() {
        return userSyncManager;
    }

    public static final void setUserSyncManager(UserSyncManager userSyncManager) {
        ComponentRegistry.userSyncManager = userSyncManager;
    }

    /**
     * Null until setTokenUpdater runs.
     */
    public static final TokenUpdater getTokenUpdater() {
        return tokenUpdater;
    }

    public static final void setTokenUpdater(TokenUpdater tokenUpdater) {
        ComponentRegistry.tokenUpdater = tokenUpdater;
    }

    public static final void setSyncUserUseCase(SyncUserUseCase syncUserUseCase) {
        ComponentRegistry.syncUserUseCase = syncUserUseCase;
    }

    /**
     * Null until setReportDataUpdater runs.
     */
    public static final ReportDataUpdater getReportDataUpdater() {
        return reportDataUpdater;
    }

    public static final void setReportDataUpdater(ReportDataUpdater reportDataUpdater) {
        ComponentRegistry.reportDataUpdater = reportDataUpdater;
    }

    /**
     * Null until setActivityHistoryLogWriter runs.
     */
    public static final ActivityHistoryLogWriter getActivityHistoryLogWriter() {
        return activityHistoryLogWriter;
    }

    public static final void setActivityHistoryLogWriter(
            ActivityHistoryLogWriter activityHistoryLogWriter) {
        ComponentRegistry.activityHistoryLogWriter = activityHistoryLogWriter;
    }

    /**
     * Null until setReportPreviewGenerator runs.
     */
    public static final ReportPreviewGenerator getReportPreviewGenerator() {
        return reportPreviewGenerator;
    }

    public static final void setReportPreviewGenerator(
            ReportPreviewGenerator reportPreviewGenerator) {
        ComponentRegistry.reportPreviewGenerator = reportPreviewGenerator;
    }

    /**
     * Null until setUnreadChatMessagesObserver runs.
     */
    public static final UnreadChatMessagesObserver getUnreadChatMessagesObserver() {
        return unreadChatMessagesObserver;
    }

    public static final void setUnreadChatMessagesObserver(
            UnreadChatMessagesObserver unreadChatMessagesObserver) {
        ComponentRegistry.unreadChatMessagesObserver = unreadChatMessagesObserver;
    }

    /**
     * Null until setShakeThemeLoader runs.
     */
    public static final ShakeThemeLoader getShakeThemeLoader() {
        return shakeThemeLoader;
    }

    /**
     * The parameter is named loader, unlike the other setters, but it is assigned the same way.
     */
    public static final void setShakeThemeLoader(ShakeThemeLoader loader) {
        ComponentRegistry.shakeThemeLoader = loader;
    }
}
