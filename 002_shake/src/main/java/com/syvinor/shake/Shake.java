/*
 * The public static facade of the SDK: start() builds the whole object graph once, stores each
 * component in ComponentRegistry and global settings in SdkState, and then starts the background
 * sync work. Almost every other public method fetches one component from ComponentRegistry and
 * forwards the call to it, or reads or writes one SdkState flag. Calls that need a component log a
 * warning and return when the registry gives back null, so they do nothing until start() has
 * registered that component. The order is fixed: start() must run before the component-backed
 * calls. The private methods at the end are entry points that replay activity lifecycle events and
 * pass prebuilt events to the recorders.
 */
package com.syvinor.shake;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.Keep;
import androidx.lifecycle.ViewModelStore;

import com.syvinor.shake.chat.ChatNotification;
import com.syvinor.shake.chat.UnreadChatMessagesListener;
import com.syvinor.shake.internal.InitializeAppUseCase;
import com.syvinor.shake.internal.TextFileStore;
import com.syvinor.shake.internal.VideoMuxer;
import com.syvinor.shake.internal.ShakeInvocationData;
import com.syvinor.shake.internal.SyncUserUseCase;
import com.syvinor.shake.internal.ChatMessageMapper;
import com.syvinor.shake.internal.CrashCollector;
import com.syvinor.shake.internal.TicketSyncUseCase;
import com.syvinor.shake.internal.AppInitializer;
import com.syvinor.shake.internal.ActivityHistoryLoader;
import com.syvinor.shake.internal.ReportFileStore;
import com.syvinor.shake.internal.ChatMessagesUseCase;
import com.syvinor.shake.internal.RegisterUserUseCase;
import com.syvinor.shake.internal.AutoRecordingController;
import com.syvinor.shake.internal.ShakeLifecycleManager;
import com.syvinor.shake.internal.BackgroundSubscriber;
import com.syvinor.shake.internal.ReportManager;
import com.syvinor.shake.internal.ParticipantRepository;
import com.syvinor.shake.internal.ShakeTouchTracker;
import com.syvinor.shake.internal.domain.models.NetworkRequest;
import com.syvinor.shake.internal.domain.models.NotificationEvent;
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo;
import com.syvinor.shake.internal.ChatNotificationTapHandler;
import com.syvinor.shake.internal.LogEventReporter;
import com.syvinor.shake.internal.ReportsUseCase;
import com.syvinor.shake.internal.VideoStorage;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.SystemEventReporter;
import com.syvinor.shake.internal.TouchEventHandler;
import com.syvinor.shake.internal.SocketReconnectListener;
import com.syvinor.shake.internal.FetchTicketUseCase;
import com.syvinor.shake.internal.ReportDataBuilder;
import com.syvinor.shake.internal.UnregisterUserUseCase;
import com.syvinor.shake.internal.GetTicketsUseCase;
import com.syvinor.shake.internal.MetadataStore;
import com.syvinor.shake.internal.UpdateUserIdUseCase;
import com.syvinor.shake.internal.MetadataManager;
import com.syvinor.shake.internal.UserFlowUseCase;
import com.syvinor.shake.internal.ShakeReportGenerator;
import com.syvinor.shake.internal.UpdateUserMetadataUseCase;
import com.syvinor.shake.internal.helpers.BackgroundObserver;
import com.syvinor.shake.internal.ShakeApiProvider;
import com.syvinor.shake.internal.ReportSender;
import com.syvinor.shake.internal.ShakeController;
import com.syvinor.shake.internal.TimestampProvider;
import com.syvinor.shake.internal.TicketSyncService;
import com.syvinor.shake.internal.ReportTicketMapper;
import com.syvinor.shake.internal.ScreenshotHandler;
import com.syvinor.shake.internal.ReportEnricher;
import com.syvinor.shake.internal.ChatWebSocket;
import com.syvinor.shake.internal.FileDirectories;
import com.syvinor.shake.internal.CrashReportCreator;
import com.syvinor.shake.internal.NetworkTypeMapper;
import com.syvinor.shake.internal.ReportChangeSignal;
import com.syvinor.shake.internal.TicketListItemMapper;
import com.syvinor.shake.internal.UserMapper;
import com.syvinor.shake.internal.ChatNotificationCanceler;
import com.syvinor.shake.internal.CrashHandler;
import com.syvinor.shake.internal.NetworkRequestRecorder;
import com.syvinor.shake.internal.ReportStorage;
import com.syvinor.shake.internal.ScreenCaptureObserver;
import com.syvinor.shake.internal.ScreenshotCapturer;
import com.syvinor.shake.internal.TicketNotificationCanceler;
import com.syvinor.shake.internal.DbObservables;
import com.syvinor.shake.internal.ScreenshotObfuscator;
import com.syvinor.shake.internal.TicketDataMapper;
import com.syvinor.shake.internal.UserRepositoryImpl;
import com.syvinor.shake.internal.SdkLogFileWriter;
import com.syvinor.shake.internal.NetworkBodySanitizer;
import com.syvinor.shake.internal.ContextHolder;
import com.syvinor.shake.internal.ShakePromptController;
import com.syvinor.shake.internal.NetworkUtils;
import com.syvinor.shake.internal.SubmitTicketMessage;
import com.syvinor.shake.internal.UserSyncManager;
import com.syvinor.shake.internal.AppRegistrar;
import com.syvinor.shake.internal.AssignTicketUseCase;
import com.syvinor.shake.internal.AttachmentFactory;
import com.syvinor.shake.internal.DisconnectChatUseCase;
import com.syvinor.shake.internal.ReportSubmitter;
import com.syvinor.shake.internal.FetchUserUseCase;
import com.syvinor.shake.internal.ActivityLifecycleTracker;
import com.syvinor.shake.internal.PendingReportItemMapper;
import com.syvinor.shake.internal.SensitiveDataRedactor;
import com.syvinor.shake.internal.ChatNotificationHandler;
import com.syvinor.shake.internal.TicketRepositoryImpl;
import com.syvinor.shake.internal.SdkState;
import com.syvinor.shake.internal.HasUnreadTicketMessagesUseCase;
import com.syvinor.shake.internal.BaseActivityCallbacks;
import com.syvinor.shake.internal.SilentReportSender;
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader;
import com.syvinor.shake.internal.FeatureFlagsImpl;
import com.syvinor.shake.internal.FetchTicketsOnEventListener;
import com.syvinor.shake.internal.TimeAgoFormatter;
import com.syvinor.shake.internal.ConnectChatSocketUseCase;
import com.syvinor.shake.internal.ActivityStartRecorder;
import com.syvinor.shake.internal.ComponentRegistry;
import com.syvinor.shake.internal.ShakeDatabase;
import com.syvinor.shake.internal.UsageMonitor;
import com.syvinor.shake.internal.FetchTicketsUseCase;
import com.syvinor.shake.internal.ActivityTracker;
import com.syvinor.shake.internal.TokenUpdater;
import com.syvinor.shake.internal.ChatReportSubmitter;
import com.syvinor.shake.internal.ReportPreviewGenerator;
import com.syvinor.shake.internal.ResumedActivityTracker;
import com.syvinor.shake.internal.ShakeApi;
import com.syvinor.shake.internal.StringUtils;
import com.syvinor.shake.internal.ConsoleLogger;
import com.syvinor.shake.internal.UnreadChatMessagesObserver;
import com.syvinor.shake.internal.PreferenceStore;
import com.syvinor.shake.internal.ScreenProvider;
import com.syvinor.shake.internal.ReportDataUpdater;
import com.syvinor.shake.internal.AgentMessageMapper;
import com.syvinor.shake.internal.ShakeUncaughtExceptionHandler;
import com.syvinor.shake.internal.NotificationEventMapper;
import com.syvinor.shake.internal.PrivacyFilters;
import com.syvinor.shake.internal.ActivityHistoryLogWriter;
import com.syvinor.shake.internal.CrashReportHandler;
import com.syvinor.shake.internal.FileLocator;
import com.syvinor.shake.internal.NotificationEventRecorder;
import com.syvinor.shake.internal.ScreenRecordingManager;
import com.syvinor.shake.internal.MessageReadReceiptUseCase;
import com.syvinor.shake.network.NetworkRequestBuilder;
import com.syvinor.shake.privacy.NetworkRequestsFilter;
import com.syvinor.shake.privacy.NotificationEventsFilter;
import com.syvinor.shake.report.ShakeReportData;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.Unit;

/**
 * Main Shake class, used to trigger the feedback screen and set up the
 * SDK in your app routines.
 * Use of this class requires you to have the Application or Activity context.
 */
@Keep
public final class Shake {
    /**
     * Log tag used by every warning and info message this class writes through android.util.Log.
     */
    private static final String TAG = "Shake";

    /**
     * The private constructor keeps the class from being instantiated, so all access goes through
     * the static methods.
     */
    private Shake() {
        // Utility class
    }

    /**
     * Initializes Shake SDK with your API key.
     *
     * @param application your Application context to grab system resources and current app information
     * @param apiKey      your Shake API Key
     */
    public static void start(Application application, String apiKey) {
        // Each guard returns before any state is touched, so a rejected call leaves nothing
        // registered and a later valid call can still start the SDK.
        if (application == null) {
            Log.w(TAG, "Shake not started. Application is null.");
            return;
        }

        // Null and empty keys are treated the same here; the key is stored in SdkState only after
        // this check passes.
        if (StringUtils.isNullOrEmpty(apiKey)) {
            Log.w(TAG, "Shake not started. Api key is empty.");
            return;
        }

        // This makes start() idempotent. The flag is set partway through the body, so any second
        // call, from either overload or from startFromWrapper, returns here.
        if (SdkState.isInitialized()) {
            Log.i(TAG, "Shake already started. Skipping the start method.");
            return;
        }

        Log.i(TAG, "Shake started.");

        // ShakeInfo is filled in only when none exists, so a value set earlier through the private
        // setShakeInfo entry point is kept rather than overwritten.
        if (SdkState.getShakeInfo() == null) {
            ShakeInfo shakeInfo = new ShakeInfo();
            shakeInfo.setPlatform("Android");
            shakeInfo.setVersionName("17.2.2");
            shakeInfo.setVersionCode("1702021692");
            SdkState.setShakeInfo(shakeInfo);
        }

        // This one TextFileStore is shared by the SDK log file writer below and by
        // ActivityHistoryLogWriter, so both write through the same store.
        TextFileStore textFileStore = new TextFileStore();
        File reportFilesDir = FileLocator.locate(application);
        // The SDK log file writer and crash handler are registered before anything else is built,
        // so a crash thrown while the rest of start() runs can already be written to disk.
        ComponentRegistry.setSdkLogFileWriter(new SdkLogFileWriter(reportFilesDir, textFileStore));
        // CrashReportCreator builds its own DeviceInfo; a second DeviceInfo is made later for
        // ReportDataBuilder, so the two do not share an instance.
        CrashReportCreator crashReportCreator = new CrashReportCreator(application, new DeviceInfo(application));
        CrashHandler crashHandler = new CrashHandler(application, crashReportCreator);
        ComponentRegistry.setCrashHandler(crashHandler);
        // The initialized flag is set here, before most components exist. From this point a
        // repeated start() call returns at the early check even while the rest of this method is
        // still wiring components.
        SdkState.setInitialized(true);
        SdkState.setApplication(application);
        SdkState.setBundleId(application.getPackageName());
        SdkState.setApiKey(apiKey);
        // The app UUID is created only when the stored value is empty and is then persisted, so
        // later launches reuse the same identifier instead of making a new one.
        if (PreferenceStore.getString(application, "app_uuid").equals("")) {
            PreferenceStore.putString(application, "app_uuid", UUID.randomUUID().toString());
        }
        FileDirectories dirs = new FileDirectories(application);
        // Temporary directories are cleared on every start, before the recorders, capturers and
        // attachment factory that write into them are created.
        dirs.clearTempDirs();
        // One formatter instance is handed to both TicketDataMapper and ReportTicketMapper, so
        // both mappers format relative times the same way.
        TimeAgoFormatter timeAgoFormatter = new TimeAgoFormatter();
        ComponentRegistry.setTimeAgoFormatter(timeAgoFormatter);
        // This single feature-flag object is passed to nearly every recorder and controller below,
        // so they all read the same flags.
        FeatureFlagsImpl featureFlags = new FeatureFlagsImpl();
        ComponentRegistry.setFeatureFlagProvider(featureFlags);
        // The same signal object goes into the static ReportSender.syncState field and into
        // ReportsUseCase later, which links the sender and the reports use case through one shared
        // instance.
        ReportChangeSignal reportChangeSignal = new ReportChangeSignal();
        ReportSender.syncState = reportChangeSignal;
        ShakeInvocationData invocationData = new ShakeInvocationData();
        ComponentRegistry.setShakeInvocationData(invocationData);
        ScreenProvider screenProvider = new ScreenProvider();
        ComponentRegistry.setScreenProvider(screenProvider);
        ComponentRegistry.setShakeThemeLoader(new ShakeThemeLoader(application));
        // The database doubles as the registered DAO and is passed directly to the repositories,
        // the recorders and ActivityHistoryLoader.
        ShakeDatabase database = new ShakeDatabase(application, new DbObservables());
        ComponentRegistry.setShakeDao(database);
        ServiceLocator serviceLocator = new ServiceLocator(application);
        ComponentRegistry.setServiceLocator(serviceLocator);
        // One API instance from the provider backs the ticket repository, the app registrar and
        // the user repository.
        ShakeApi shakeApi = ShakeApiProvider.getApi();
        TicketDataMapper ticketDataMapper = new TicketDataMapper(timeAgoFormatter);
        ComponentRegistry.setTicketDataMapper(ticketDataMapper);
        ReportTicketMapper reportTicketMapper = new ReportTicketMapper(timeAgoFormatter);
        ComponentRegistry.setReportTicketMapper(reportTicketMapper);
        UserMapper userMapper = new UserMapper();
        ComponentRegistry.setChatMessageMapper(new ChatMessageMapper());
        ComponentRegistry.setAgentMessageMapper(new AgentMessageMapper());
        ComponentRegistry.setPendingReportItemMapper(new PendingReportItemMapper());
        ComponentRegistry.setTicketListItemMapper(new TicketListItemMapper());
        NetworkTypeMapper networkTypeMapper = new NetworkTypeMapper(application);
        ComponentRegistry.setNetworkTypeMapper(networkTypeMapper);
        ComponentRegistry.setContextHolder(new ContextHolder(application));
        TicketRepositoryImpl ticketRepository = new TicketRepositoryImpl(database, shakeApi, ticketDataMapper);
        ComponentRegistry.setTicketRepository(ticketRepository);
        AppRegistrar appRegistrar = new AppRegistrar(shakeApi);
        ComponentRegistry.setAppRegistrationApi(appRegistrar);
        UserRepositoryImpl userRepository = new UserRepositoryImpl(database, shakeApi, userMapper, serviceLocator);
        ComponentRegistry.setUserRepository(userRepository);
        ReportSender reportSender = new ReportSender(application);
        ComponentRegistry.setReportSender(reportSender);
        // This handler is used only by FetchTicketsUseCase; a separate ChatNotificationHandler is
        // created and registered further down for the public showChatNotification call.
        ChatNotificationHandler chatNotificationHandler =
                new ChatNotificationHandler(application, userRepository);
        ChatNotificationCanceler chatNotificationCanceler = new ChatNotificationCanceler(application);
        ComponentRegistry.setTicketNotificationCanceler(new TicketNotificationCanceler(application));
        // FetchTicketsUseCase is the hub for ticket refreshes: the chat report submitter, ticket
        // sync, both socket listeners and SyncUserUseCase all receive this same instance.
        FetchTicketsUseCase fetchTicketsUseCase =
                new FetchTicketsUseCase(serviceLocator, ticketRepository, userRepository, chatNotificationHandler);
        ComponentRegistry.setFetchTicketsUseCase(fetchTicketsUseCase);
        ReportSubmitter reportSubmitter = new ReportSubmitter(reportSender);
        ComponentRegistry.setReportSubmitter(reportSubmitter);
        ComponentRegistry.setChatReportSubmitter(new ChatReportSubmitter(ticketRepository, reportSubmitter, fetchTicketsUseCase));
        // The ticket sync use case is not registered; it is run only once, at the end of start().
        TicketSyncUseCase ticketSyncUseCase = new TicketSyncUseCase(fetchTicketsUseCase, ticketRepository);

        // chat web socket and its connection use cases
        FetchTicketsOnEventListener fetchTicketsOnEventListener =
                new FetchTicketsOnEventListener(fetchTicketsUseCase);
        SocketReconnectListener socketReconnectListener =
                new SocketReconnectListener(fetchTicketsUseCase);
        // The socket URL comes from the system property shake.chat.url, or from the built-in
        // default when that property is unset. Socket events and reconnects both trigger a ticket
        // fetch through the two listeners.
        ChatWebSocket chatWebSocket =
                new ChatWebSocket(System.getProperty("shake.chat.url", "https://ws.chat.example/"),
                        fetchTicketsOnEventListener, socketReconnectListener);

        // The connect and disconnect use cases share the one socket instance, so unregistering a
        // user closes the same connection that syncing opened.
        ConnectChatSocketUseCase connectChatSocketUseCase = new ConnectChatSocketUseCase(chatWebSocket, userRepository, serviceLocator);
        DisconnectChatUseCase disconnectChatUseCase = new DisconnectChatUseCase(chatWebSocket, userRepository);

        ComponentRegistry.setUserFlowUseCase(new UserFlowUseCase(userRepository));

        // Unregister must be built before register, because RegisterUserUseCase takes it as a
        // dependency. It also disconnects chat and cancels chat notifications.
        UnregisterUserUseCase unregisterUserUseCase = new UnregisterUserUseCase(userRepository,
                ticketRepository, serviceLocator, disconnectChatUseCase, chatNotificationCanceler);
        ComponentRegistry.setUnregisterUserUseCase(unregisterUserUseCase);

        // The sync use case connects the chat socket and fetches tickets. Register, update-id,
        // update-metadata and the token updater all depend on it, so it is built before them.
        SyncUserUseCase syncUserUseCase = new SyncUserUseCase(userRepository,
                connectChatSocketUseCase, fetchTicketsUseCase);
        ComponentRegistry.setSyncUserUseCase(syncUserUseCase);

        RegisterUserUseCase registerUserUseCase = new RegisterUserUseCase(userRepository,
                unregisterUserUseCase, syncUserUseCase);
        ComponentRegistry.setRegisterUserUseCase(registerUserUseCase);

        UpdateUserIdUseCase updateUserIdUseCase = new UpdateUserIdUseCase(userRepository, syncUserUseCase);
        ComponentRegistry.setUpdateUserIdUseCase(updateUserIdUseCase);

        UpdateUserMetadataUseCase updateUserMetadataUseCase =
                new UpdateUserMetadataUseCase(userRepository, syncUserUseCase);
        ComponentRegistry.setUpdateUserMetadataUseCase(updateUserMetadataUseCase);

        // UserSyncManager bundles the five user use cases; every public user method below reaches
        // them only through this manager.
        UserSyncManager userSyncManager = new UserSyncManager(
                registerUserUseCase,
                updateUserMetadataUseCase,
                updateUserIdUseCase,
                syncUserUseCase,
                unregisterUserUseCase);
        ComponentRegistry.setUserSyncManager(userSyncManager);
        ComponentRegistry.setTokenUpdater(new TokenUpdater(serviceLocator, syncUserUseCase));

        ComponentRegistry.setSubmitTicketMessage(new SubmitTicketMessage(ticketRepository, userRepository));
        ComponentRegistry.setMessageReadReceiptUseCase(new MessageReadReceiptUseCase(ticketRepository, userRepository));
        ComponentRegistry.setAssignTicketUseCase(new AssignTicketUseCase(ticketRepository, userRepository));
        ComponentRegistry.setHasUnreadTicketMessagesUseCase(new HasUnreadTicketMessagesUseCase(ticketRepository, userRepository));
        ComponentRegistry.setFetchUserUseCase(new FetchUserUseCase(userRepository));
        ComponentRegistry.setChatMessagesUseCase(new ChatMessagesUseCase(ticketRepository, userRepository));
        ComponentRegistry.setParticipantRepository(new ParticipantRepository(ticketRepository, userRepository));
        ComponentRegistry.setFetchTicketUseCase(new FetchTicketUseCase(ticketRepository, userRepository));
        ComponentRegistry.setGetTicketsUseCase(new GetTicketsUseCase(ticketRepository));
        ComponentRegistry.setReportsUseCase(new ReportsUseCase(reportSender, reportTicketMapper, reportChangeSignal));

        ComponentRegistry.setActivityHistoryLogWriter(new ActivityHistoryLogWriter(application, textFileStore));

        ComponentRegistry.setReportPreviewGenerator(new ReportPreviewGenerator(application, networkTypeMapper));

        // AppInitializer pairs app registration with user sync. The same instance is also handed
        // to ShakeController.
        AppInitializer appInitializer = new AppInitializer(
                appRegistrar,
                userSyncManager);
        ComponentRegistry.setAppInitializer(appInitializer);

        // The observer is registered here, but observation only begins with the observeUnreadCount
        // call at the end of start().
        UnreadChatMessagesObserver unreadChatMessagesObserver =
                new UnreadChatMessagesObserver(ticketRepository);
        ComponentRegistry.setUnreadChatMessagesObserver(unreadChatMessagesObserver);

        // The use case takes no input here.
        new InitializeAppUseCase().execute(Unit.INSTANCE);

        // Once this is registered, the public private-view and filter methods stop logging
        // warnings and begin changing these filters.
        PrivacyFilters privacyFilters = new PrivacyFilters();
        ComponentRegistry.setPrivacyFilters(privacyFilters);

        // The redactor is shared by the network request recorder and the notification event
        // recorder.
        SensitiveDataRedactor dataRedactor = new SensitiveDataRedactor();
        ComponentRegistry.setSensitiveDataRedactor(dataRedactor);
        TouchEventHandler touchEventHandler = new TouchEventHandler(database, featureFlags, privacyFilters);
        ComponentRegistry.setTouchEventHandler(touchEventHandler);
        // register() is called before the tracker is stored in the registry. startFromWrapper
        // later reads it back to replay lifecycle events.
        ShakeTouchTracker touchTracker = new ShakeTouchTracker(application, touchEventHandler);
        touchTracker.register();
        ComponentRegistry.setShakeTouchTracker(touchTracker);

        NetworkBodySanitizer sanitizer = new NetworkBodySanitizer();
        ComponentRegistry.setNetworkRequestRecorder(new NetworkRequestRecorder(database, featureFlags, privacyFilters, sanitizer, dataRedactor));

        TimestampProvider timestampProvider = new TimestampProvider();
        ComponentRegistry.setTimestampSupplier(timestampProvider);
        NotificationEventMapper notificationEventMapper = new NotificationEventMapper(timestampProvider);
        // NotificationEventRecorder, LogEventReporter and SystemEventReporter each get their own
        // new cached thread pool, so three separate pools exist after start().
        ComponentRegistry.setNotificationEventRecorder(new NotificationEventRecorder(database, timestampProvider, featureFlags, privacyFilters,
                Executors.newCachedThreadPool(), dataRedactor, notificationEventMapper));

        ComponentRegistry.setLogEventReporter(new LogEventReporter(database, timestampProvider, featureFlags, Executors.newCachedThreadPool()));

        ConsoleLogger consoleLogger = new ConsoleLogger(database);
        ComponentRegistry.setConsoleLogger(consoleLogger);
        // The console logger is always registered but started only if the global configuration
        // enables console logs at the moment start() runs.
        if (SdkState.getGlobalReportConfiguration().isConsoleLogsEnabled()) {
            consoleLogger.start();
        }

        SystemEventReporter systemEventReporter = new SystemEventReporter(featureFlags, database, Executors.newCachedThreadPool());
        ComponentRegistry.setSystemEventReporter(systemEventReporter);
        // The launch event is recorded right after the reporter is built, so it appears before any
        // background or foreground events.
        systemEventReporter.onAppLaunched();

        // This BackgroundObserver is one of three separate instances: one here, one for auto
        // recording and one for ticket sync.
        BackgroundSubscriber backgroundSubscriber = new BackgroundSubscriber(systemEventReporter, new BackgroundObserver());
        backgroundSubscriber.startObserving();
        ComponentRegistry.setBackgroundSubscriber(backgroundSubscriber);

        ActivityStartRecorder activityStartRecorder = new ActivityStartRecorder(database, featureFlags);
        ComponentRegistry.setActivityStartRecorder(activityStartRecorder);
        // registerCallbacks() is called before the tracker is stored; the tracker records activity
        // starts through ActivityStartRecorder.
        ActivityTracker activityTracker = new ActivityTracker(application, activityStartRecorder);
        activityTracker.registerCallbacks();
        ComponentRegistry.setActivityTracker(activityTracker);

        MetadataStore metadataStore = new MetadataStore();
        ComponentRegistry.setMetadataStore(metadataStore);
        ScreenshotObfuscator screenshotObfuscator = new ScreenshotObfuscator(application.getApplicationContext(), privacyFilters);
        ComponentRegistry.setScreenshotObfuscator(screenshotObfuscator);

        UsageMonitor usageMonitor = new UsageMonitor(application, featureFlags);
        ComponentRegistry.setUsageMonitor(usageMonitor);
        // Samplers are updated once here; ReportDataBuilder later reads this same monitor when
        // building report data.
        usageMonitor.updateSamplers();

        ResumedActivityTracker resumedActivityTracker = new ResumedActivityTracker(application, screenProvider);
        ComponentRegistry.setResumedActivityTracker(resumedActivityTracker);
        // The resumed-activity tracker feeds the shared ScreenProvider, which the report
        // generator, the controller, the lifecycle manager and the silent sender all read.
        resumedActivityTracker.start();

        DeviceInfo deviceInfo = new DeviceInfo(application);

        // This reads back the ShakeInfo stored at the top of start(), or the one set earlier
        // through setShakeInfo. ReportDataBuilder keeps this object, so calling setShakeInfo after
        // start() does not reach it.
        ShakeInfo shakeInfo = SdkState.getShakeInfo();

        // Auto recordings and in-app recordings use separate directories. The muxer works only on
        // the auto-recording storage and is used by CrashReportHandler.
        VideoStorage autoRecordingStorage = new VideoStorage(dirs.getAutoRecordingDir());
        VideoStorage inAppRecordingStorage = new VideoStorage(dirs.getInappRecordingDir());
        VideoMuxer muxer = new VideoMuxer(autoRecordingStorage);
        ScreenRecordingManager screenRecordingManager =
                new ScreenRecordingManager(application, featureFlags, inAppRecordingStorage, autoRecordingStorage);
        ComponentRegistry.setScreenRecordingManager(screenRecordingManager);

        AutoRecordingController autoRecordingController = new AutoRecordingController(application, screenRecordingManager,
                featureFlags, new BackgroundObserver());
        // The controller starts immediately with its own BackgroundObserver, so auto recording
        // begins at SDK start rather than waiting for a report.
        autoRecordingController.start();
        ComponentRegistry.setAutoRecordingController(autoRecordingController);

        ScreenshotCapturer screenshotCapturer = new ScreenshotCapturer(dirs, screenshotObfuscator);

        BackgroundObserver backgroundObserver = new BackgroundObserver();
        // The ticket sync service is started but never stored in the registry, so no other code
        // here can reach it after start() returns.
        new TicketSyncService(backgroundObserver, ticketRepository, userRepository).startObserving();

        ActivityHistoryLoader activityHistoryLoader = new ActivityHistoryLoader(database);
        // One ReportDataBuilder is shared by ShakeReportGenerator and ReportManager, so
        // user-initiated reports and crash reports gather data the same way.
        ReportDataBuilder reportDataBuilder = new ReportDataBuilder(
                featureFlags,
                shakeInfo,
                deviceInfo,
                usageMonitor,
                activityHistoryLoader,
                screenProvider,
                metadataStore,
                userRepository
        );

        ShakeReportGenerator shakeReportGenerator = new ShakeReportGenerator(screenProvider, screenshotCapturer,
                screenRecordingManager, reportDataBuilder);
        ComponentRegistry.setReportBuilder(shakeReportGenerator);

        // The controller and ShakeLifecycleManager depend on each other. The controller is built
        // first, and the manager is attached afterwards through setLifecycleManager.
        ShakeController shakeController = new ShakeController(
                screenProvider,
                featureFlags,
                touchEventHandler,
                screenRecordingManager,
                invocationData,
                shakeReportGenerator,
                appInitializer,
                userRepository);
        ComponentRegistry.setShakeController(shakeController);

        // One ScreenshotHandler is shared by the lifecycle manager and, on newer API levels, by
        // the screen capture observer.
        ScreenshotHandler screenshotHandler = new ScreenshotHandler(featureFlags, shakeController);

        ShakeLifecycleManager shakeLifecycleManager = new ShakeLifecycleManager(
                application,
                screenProvider,
                featureFlags,
                screenRecordingManager,
                shakeController,
                SdkState.getGlobalReportConfiguration(),
                screenshotHandler
        );
        ComponentRegistry.setShakeLifecycleManager(shakeLifecycleManager);

        ComponentRegistry.setChatNotificationTapHandler(new ChatNotificationTapHandler(featureFlags, userRepository, shakeController));

        ComponentRegistry.setChatNotificationHandler(new ChatNotificationHandler(application, userRepository));

        // This setter closes the cycle between the controller and the lifecycle manager; calls on
        // the controller that need the manager should come after this line.
        shakeController.setLifecycleManager(shakeLifecycleManager);

        ReportEnricher reportEnricher = new ReportEnricher(touchEventHandler, reportSender);
        ComponentRegistry.setReportEnricher(reportEnricher);

        // The prompt controller is built before CrashReportHandler, which needs it. The handler is
        // then handed back to the prompt controller through setPendingDialog, which resolves the
        // second dependency cycle.
        ShakePromptController promptController = new ShakePromptController(featureFlags, invocationData, shakeLifecycleManager);

        ComponentRegistry.setSilentReportSender(new SilentReportSender(screenProvider, featureFlags, reportSender, promptController,
                shakeReportGenerator, screenRecordingManager));

        // One ReportFileStore is shared by CrashReportHandler and ReportManager.
        ReportFileStore reportFileStore = new ReportFileStore(application, new ReportStorage());
        CrashReportHandler crashReportHandler = new CrashReportHandler(reportFileStore, muxer, featureFlags,
                promptController, shakeController, reportEnricher);
        ComponentRegistry.setCrashReportHandler(crashReportHandler);

        ReportManager reportManager = new ReportManager(application, screenProvider, featureFlags, touchEventHandler,
                screenshotCapturer, reportDataBuilder, reportSender, new ShakeUncaughtExceptionHandler(),
                new CrashCollector(application), reportFileStore, crashReportHandler, screenRecordingManager);
        // The uncaught exception handler is installed before the lifecycle callbacks are
        // registered and before the manager is stored; handleError works only once the manager is
        // in the registry.
        reportManager.installUncaughtHandler();
        reportManager.registerLifecycleCallbacks();
        ComponentRegistry.setReportManager(reportManager);

        // This completes the prompt controller's wiring; it runs after ReportManager is set up.
        promptController.setPendingDialog(crashReportHandler);

        ActivityLifecycleTracker activityLifecycleTracker =
                new ActivityLifecycleTracker(application, promptController);
        ComponentRegistry.setActivityLifecycleTracker(activityLifecycleTracker);
        activityLifecycleTracker.register();

        // The screen capture observer exists only on API 34 (UPSIDE_DOWN_CAKE) and above. On older
        // devices it is never set here, so its registry lookup is expected to be null, and
        // emitLifecycleEvents checks for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenCaptureObserver screenCaptureObserver =
                    new ScreenCaptureObserver(application, screenshotHandler);
            ComponentRegistry.setScreenCaptureObserver(screenCaptureObserver);
            screenCaptureObserver.register();
        }

        ComponentRegistry.setAttachmentFactory(new AttachmentFactory(application, dirs));

        // A new ViewModelStore is created for each SDK start and stored in the registry.
        ComponentRegistry.setViewModelStore(new ViewModelStore());
        ComponentRegistry.setReportDataUpdater(new ReportDataUpdater(shakeReportGenerator, invocationData));

        NetworkUtils.registerConnectivityReceiver(application);

        // These kick-off calls run only after every component is registered: upload stored
        // crashes, resend pending reports, start watching the unread count, sync tickets, connect
        // the chat socket and sync the user. The null arguments go to use cases that take no
        // input.
        crashHandler.uploadStoredCrashes();
        reportSender.resendPendingReports();
        unreadChatMessagesObserver.observeUnreadCount(null);
        ticketSyncUseCase.execute(null);
        connectChatSocketUseCase.invoke(null);
        userSyncManager.syncUser();
    }

    /**
     * Initializes Shake SDK with your API key given an Activity.
     *
     * @param activity your Activity context to grab the Application for resources and current app information
     * @param apiKey   your Shake API Key
     */
    public static void start(Activity activity, String apiKey) {
        // A null Activity logs and returns. Otherwise the call goes to the Application overload,
        // which repeats the null, key and already-started checks.
        if (activity == null) {
            Log.w(TAG, "Shake not started. Activity is null.");
        } else {
            start(activity.getApplication(), apiKey);
        }
    }

    /**
     * Returns Shake global report configuration.
     */
    public static ShakeGlobalReportConfiguration getReportConfiguration() {
        // This returns the configuration object held in SdkState without checking the registry, so
        // it works before start(); the same object is later passed to ShakeLifecycleManager.
        return SdkState.getGlobalReportConfiguration();
    }

    /**
     * Sets the custom data used when a report is prepared.
     *
     * @param customData Custom data configuration for {@link ShakeReportData}
     */
    public static void onPrepareData(final ShakeReportData customData) {
        // The stored data is read back by silentReport through MetadataManager.getReportData and
        // passed on to every silent report.
        MetadataManager.setReportData(customData);
    }

    /**
     * Sets metadata for user.
     *
     * @param key   Metadata key
     * @param value Metadata value
     */
    public static void setMetadata(final String key, final String value) {
        // Metadata goes straight to MetadataManager without a registry check, so it can be set
        // before start().
        MetadataManager.setMetadata(key, value);
    }

    /**
     * Clears all metadata.
     */
    public static void clearMetadata() {
        MetadataManager.clearMetadata();
    }

    /**
     * Views are only hidden once start() has run; before that the call logs a warning and does
     * nothing.
     */
    public static void addPrivateView(View... views) {
        // Like the other privacy calls, this works only after start() has registered the
        // PrivacyFilters.
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not add private view. Please start Shake SDK before usage." );
            return;
        }

        // The whole varargs array is added as one entry to the hidden-views collection; calling
        // with no arguments adds an empty array.
        privacyFilters.getHiddenViews().add(views);
    }

    /**
     * For each activity, the window's decor view is wrapped in a one-element array and added to
     * the excluded views. Activities without a window are skipped.
     */
    public static void addPrivateView(Activity... activities) {
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not add private view. Please start Shake SDK before usage." );
            return;
        }

        // A null element inside the varargs array would throw here when getWindow is called on it.
        for (Activity activity : activities) {
            Window window = activity.getWindow();
            if (window != null) {
                privacyFilters.getExcludedViews().add(new View[]{window.getDecorView()});
            }
        }
    }

    /**
     * Removes the given views, each matched on its own; before start() the call only logs.
     */
    public static void removePrivateView(View... views) {
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not remove private view. Please start Shake SDK before usage." );
            return;
        }

        // The same varargs array shape used by addPrivateView is passed to remove on the
        // hidden-views collection.
        privacyFilters.getHiddenViews().remove(views);
    }

    public static void removePrivateView(Activity... activities) {
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not remove private view. Please start Shake SDK before usage." );
            return;
        }

        for (Activity activity : activities) {
            Window window = activity.getWindow();
            if (window != null) {
                // Here the decor view itself, not a one-element array, is passed to remove on the
                // excluded-views collection.
                privacyFilters.getExcludedViews().remove(window.getDecorView());
            }
        }
    }

    public static void clearPrivateViews() {
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not clear private views. Please start Shake SDK before usage." );
            return;
        }

        // Both the hidden-views and excluded-views collections are emptied, so this undoes every
        // View and Activity registration at once.
        privacyFilters.getHiddenViews().clear();
        privacyFilters.getExcludedViews().clear();
    }

    public static void setNetworkRequestsFilter(NetworkRequestsFilter filter) {
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not set network requests filter. Please start Shake SDK before usage." );
            return;
        }

        // Both filter setters route through getFilterConfig().setFilter, so network request and
        // notification event filters are stored on the same config object.
        privacyFilters.getFilterConfig().setFilter(filter);
    }

    public static void setNotificationEventsFilter(NotificationEventsFilter filter) {
        PrivacyFilters privacyFilters = ComponentRegistry.getPrivacyFilters();

        if (privacyFilters == null) {
            Log.w(TAG, "Can not set notification events filter. Please start Shake SDK before usage." );
            return;
        }

        privacyFilters.getFilterConfig().setFilter(filter);
    }

    public static void setUnreadChatMessagesListener(UnreadChatMessagesListener listener) {
        // The listener is kept in SdkState without a registry check, so it can be set before
        // start().
        SdkState.setUnreadChatMessagesListener(listener);
    }

    /**
     * Sets whether the chat intro message is shown.
     */
    public static void setShowIntroMessage(boolean value) {
        // This flag and the ones below live in SdkState and need no started SDK; show, handleError
        // and silentReport read them as gates.
        SdkState.setIntroMessageShown(value);
    }

    public static boolean getShowIntroMessage() {
        return SdkState.isIntroMessageShown();
    }

    public static boolean isUserFeedbackEnabled() {
        return SdkState.isUserFeedbackEnabled();
    }

    public static void setUserFeedbackEnabled(boolean value) {
        SdkState.setUserFeedbackEnabled(value);
    }

    public static boolean isCrashReportingEnabled() {
        return SdkState.isCrashReportingEnabled();
    }

    public static void setCrashReportingEnabled(boolean isCrashReportingEnabled) {
        SdkState.setCrashReportingEnabled(isCrashReportingEnabled);
    }

    public static void setAskForCrashDescription(boolean askForCrashDescription) {
        SdkState.setCrashDescriptionRequested(askForCrashDescription);
    }

    public static boolean isAskForCrashDescription() {
        return SdkState.isCrashDescriptionRequested();
    }

    public static void show(ShakeScreen screen) {
        // Disabled feedback and either one-time flag make show return silently, with no warning;
        // only a missing controller is logged.
        if (!SdkState.isUserFeedbackEnabled()) return;

        if (SdkState.isOneTimeRecording()) {
            return;
        }

        if (SdkState.isOneTimeScreenshot()) {
            return;
        }

        ShakeController shakeController = ComponentRegistry.getShakeController();

        if (shakeController == null) {
            Log.w(TAG, "Can not show Shake screen. Please start Shake SDK before usage." );
            return;
        }

        // Switching on a null screen throws NullPointerException. Values not listed in the cases
        // do nothing.
        switch (screen) {
            case NEW:
                // The NEW screen includes a screenshot only when the global configuration says so;
                // the two other arguments are fixed to true.
                shakeController.openNew(
                        SdkState.getGlobalReportConfiguration().isScreenshotIncluded(),
                        true,
                        true);
                break;
            case CHAT:
                shakeController.openChat();
                break;
            case HOME:
                shakeController.openHome();
                break;
        }
    }

    /**
     * Shows Shake reporting screen.
     */
    public static void show() {
        // The no-argument form always opens the NEW screen through the same gates.
        show(ShakeScreen.NEW);
    }

    /**
     * Sends error report.
     *
     * @param error     The error object captured.
     * @param clusterId String which defines the cluster for the error.
     */
    public static void handleError(Throwable error, String clusterId) {
        // Disabled crash reporting drops the error silently, before the started check, so no
        // warning is logged in that case.
        if (!SdkState.isCrashReportingEnabled()) return;

        ReportManager reportManager = ComponentRegistry.getReportManager();

        if (reportManager == null) {
            Log.w(TAG, "Can not handle error. Please start Shake SDK before usage." );
            return;
        }

        // The error goes to ReportManager as a non-fatal crash, grouped by the given cluster id.
        reportManager.reportNonFatalCrash(error, clusterId);
    }

    /**
     * Processes {@link MotionEvent} in your app for display in Shake's reporting screen as
     * a set of steps performed on device.
     *
     * @param event    Touch event to be shown in reporting screen.
     * @param activity Activity where touch event occurred.
     * @deprecated Touch events are collected automatically.
     */
    @Deprecated
    public static void handleTouchEvent(MotionEvent event, Activity activity) {
        // Although deprecated, this still forwards touches to the handler when the SDK is started.
        TouchEventHandler touchEventHandler = ComponentRegistry.getTouchEventHandler();

        if (touchEventHandler == null) {
            Log.w(TAG, "Can not handle touch event. Please start Shake SDK before usage." );
            return;
        }

        touchEventHandler.handleTouch(event, activity);
    }

    /**
     * Processes properties of a completed {@link HttpURLConnection} and logs data of the request and
     * response.
     *
     * @param connection  HttpURLConnection.
     * @param requestBody request body.
     * @param response    response body.
     */
    public static void handleNetworkRequest(
            HttpURLConnection connection,
            String requestBody,
            String response) {

        NetworkRequestRecorder networkRequestRecorder =
                ComponentRegistry.getNetworkRequestRecorder();

        if (networkRequestRecorder == null) {
            Log.w(TAG, "Can not handle network request. Please start Shake SDK before usage." );
            return;
        }

        // The connection and both bodies are passed unchanged to the recorder.
        networkRequestRecorder.record(connection, requestBody, response);
    }

    /**
     * Logs a notification event.
     *
     * @param notificationTitle       Notification's title.
     * @param notificationDescription Notification's description.
     */
    public static void insertNotificationEvent(
            String notificationTitle,
            String notificationDescription) {

        NotificationEventRecorder notificationEventRecorder =
                ComponentRegistry.getNotificationEventRecorder();

        if (notificationEventRecorder == null) {
            Log.w(TAG, "Can not insert notification event. Please start Shake SDK before usage." );
            return;
        }

        // The public path builds the event with -1 as its first field and calls record; the
        // private overload below calls store with a prebuilt event instead.
        notificationEventRecorder.record(new NotificationEvent(
                -1,
                notificationTitle,
                notificationDescription));
    }

    /**
     * Logs a network request.
     *
     * @param networkRequestBuilder NetworkRequestBuilder.
     */
    public static void insertNetworkRequest(NetworkRequestBuilder networkRequestBuilder) {
        NetworkRequestRecorder networkRequestRecorder =
                ComponentRegistry.getNetworkRequestRecorder();

        if (networkRequestRecorder == null) {
            Log.w(TAG, "Can not insert network request. Please start Shake SDK before usage." );
            return;
        }

        // The builder is built here, and true is passed as the second argument; the private
        // NetworkRequest overload passes false for the same parameter.
        networkRequestRecorder.record(networkRequestBuilder.build(), true);
    }

    /**
     * Sends a silent report.
     *
     * @param description Description of a report.
     * @param reportData Custom data for {@link ShakeReportData}.
     * @param config Shake report configuration.
     */
    public static void silentReport(String description, ShakeReportData reportData,
                                    ShakeReportConfiguration config) {
        // Silent reports are gated by the user-feedback flag, checked before the started check, so
        // a disabled flag drops them without a warning.
        if (!SdkState.isUserFeedbackEnabled()) return;

        SilentReportSender silentReportSender = ComponentRegistry.getSilentReportSender();

        if (silentReportSender == null) {
            Log.w(TAG, "Can not send silent report. Please start Shake SDK before usage." );
            return;
        }

        // Both the data passed in this call and the data stored earlier through onPrepareData are
        // passed to the sender.
        silentReportSender.sendSilentReport(description, reportData, MetadataManager.getReportData(),
                config);
    }

    /**
     * Logs custom log event.
     *
     * @param logLevel   Log's level.
     * @param logMessage Log's message.
     */
    public static void log(LogLevel logLevel, String logMessage) {
        LogEventReporter logEventReporter = ComponentRegistry.getLogEventReporter();

        if (logEventReporter == null) {
            Log.w(TAG, "Can not insert custom log event. Please start Shake SDK before usage." );
            return;
        }

        // The reporter uses its own thread pool created in start().
        logEventReporter.log(logLevel, logMessage);
    }

    /**
     * Registers the current user.
     *
     * @param userId Should be {@link String} unique identifier for current user
     */
    public static void registerUser(String userId) {
        UserSyncManager userSyncManager = ComponentRegistry.getUserSyncManager();

        if (userSyncManager == null) {
            Log.w(TAG, "Cannot register user. Please start Shake SDK before usage." );
            return;
        }

        // The user id is wrapped in the register use case's params; the manager decides how it
        // combines with the sync and unregister use cases.
        userSyncManager.registerUser(new RegisterUserUseCase.RegisterUserParams(userId));
    }

    /**
     * Updates user metadata.
     *
     * @param userMetadata A dictionary of additional fields to update.
     */
    public static void updateUserMetadata(Map<String, String> userMetadata) {
        UserSyncManager userSyncManager = ComponentRegistry.getUserSyncManager();

        if (userSyncManager == null) {
            Log.w(TAG, "Cannot update user metadata. Please start Shake SDK before usage." );
            return;
        }

        // The metadata map is wrapped in the update use case's params and handed to the manager as
        // is.
        userSyncManager.updateUserMetadata(
                new UpdateUserMetadataUseCase.Params(userMetadata));
    }

    /**
     * Updates the user identifier.
     *
     * @param userId Should be {@link String} unique identifier for current user.
     */
    public static void updateUserId(String userId) {
        UserSyncManager userSyncManager = ComponentRegistry.getUserSyncManager();

        if (userSyncManager == null) {
            Log.w(TAG, "Cannot update user id. Please start Shake SDK before usage." );
            return;
        }

        // The new id goes through UserSyncManager, which holds the update-id use case built on
        // SyncUserUseCase.
        userSyncManager.updateUserId(new UpdateUserIdUseCase.Params(userId));
    }

    /**
     * Clear all user and session info.
     */
    public static void unregisterUser() {
        UserSyncManager userSyncManager = ComponentRegistry.getUserSyncManager();

        if (userSyncManager == null) {
            Log.w(TAG, "Cannot unregister user. Please start Shake SDK before usage." );
            return;
        }

        // Unregistering goes through the use case that also disconnects the chat socket and
        // cancels chat notifications.
        userSyncManager.unregisterUser();
    }

    /**
     * Set a push notifications token for the user.
     *
     * @param pushNotificationsToken push notifications token for the user.
     */
    public static void setPushNotificationsToken(String pushNotificationsToken) {
        TokenUpdater tokenUpdater = ComponentRegistry.getTokenUpdater();

        if (tokenUpdater == null) {
            Log.w(TAG, "Cannot update firebase token. Please start Shake SDK before usage." );
            return;
        }

        // The token is wrapped in TokenUpdater params; TokenUpdater was built with
        // SyncUserUseCase.
        tokenUpdater.execute(
                new TokenUpdater.Params(pushNotificationsToken));
    }

    /**
     * Show Shake chat notification.
     *
     * @param notification {@link ChatNotification} with data to display.
     */
    public static void showChatNotification(ChatNotification notification) {
        ChatNotificationHandler chatNotificationHandler =
                ComponentRegistry.getChatNotificationHandler();

        if (chatNotificationHandler == null) {
            Log.w(TAG, "Cannot show notification. Please start Shake SDK before usage." );
            return;
        }

        // This uses the ChatNotificationHandler registered near the end of start(), not the one
        // held by FetchTicketsUseCase.
        chatNotificationHandler.showChatNotification(
                new ChatNotificationHandler.Params(notification));
    }

    // Private entry points for wrapper SDKs, which invoke them by name.
    // emitLifecycleEvents replays start/resume for an activity that was already running
    // when Shake started.
    private static void startFromWrapper(Activity activity, String apiKey) {
        // Lifecycle events are replayed only on the call that actually starts the SDK; if it was
        // already initialized, nothing is replayed.
        if (SdkState.isInitialized()) return;

        start(activity, apiKey);

        // Each replay target is read back from the registry. Any target that start() did not
        // register, such as the screen capture observer below API 34, is skipped by the null
        // check.
        emitLifecycleEvents(activity, ComponentRegistry.getShakeTouchTracker());
        emitLifecycleEvents(activity, ComponentRegistry.getActivityTracker());
        emitLifecycleEvents(activity, ComponentRegistry.getResumedActivityTracker());
        emitLifecycleEvents(activity, ComponentRegistry.getCrashReportHandler());
        emitLifecycleEvents(activity, ComponentRegistry.getActivityLifecycleTracker());
        emitLifecycleEvents(activity, ComponentRegistry.getScreenCaptureObserver());
    }

    /**
     * The replay calls onActivityStarted before onActivityResumed, the same order the platform
     * uses, and does nothing for a null listener.
     */
    private static void emitLifecycleEvents(Activity activity, BaseActivityCallbacks listener) {
        if (listener != null) {
            listener.onActivityStarted(activity);
            listener.onActivityResumed(activity);
        }
    }

    private static void setShakeInfo(ShakeInfo shakeInfo) {
        // This has an effect on the SDK only if called before start(): start() keeps an existing
        // ShakeInfo and hands it to ReportDataBuilder once.
        SdkState.setShakeInfo(shakeInfo);
    }

    private static void insertNetworkRequest(NetworkRequest networkRequest) {
        NetworkRequestRecorder networkRequestRecorder =
                ComponentRegistry.getNetworkRequestRecorder();

        if (networkRequestRecorder == null) {
            Log.w(TAG, "Can not insert network request. Please start Shake SDK before usage." );
            return;
        }

        // A prebuilt NetworkRequest is recorded with false as the second argument, unlike the
        // public builder overload, which passes true.
        networkRequestRecorder.record(networkRequest, false);
    }

    private static void insertNotificationEvent(NotificationEvent notification) {
        NotificationEventRecorder notificationEventRecorder =
                ComponentRegistry.getNotificationEventRecorder();

        if (notificationEventRecorder == null) {
            Log.w(TAG, "Can not insert notification event. Please start Shake SDK before usage." );
            return;
        }

        // This calls store rather than record, which the public title-and-description overload
        // uses.
        notificationEventRecorder.store(notification);
    }
}
