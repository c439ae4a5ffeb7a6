/*
 * Provides the static entry point an app uses to boot the SDK and then drive it. start checks its
 * inputs, reconciles the stored key with the new one, builds the internal components by hand in
 * dependency order, registers most of them in ServiceLocator and starts the ones that run
 * continuously. Most other public methods fetch their collaborator from ServiceLocator on each
 * call and log a warning and return when it is missing; the flag setters and getters go straight
 * to AppContextHolder. AppContextHolder and ServiceLocator hold all the shared state. Private
 * bridges at the end give wrapper layers the same start, network and notification paths, plus a
 * replay of activity lifecycle callbacks.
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
import com.syvinor.shake.internal.ActivityHistoryTracker;
import com.syvinor.shake.internal.ActivityTracker;
import com.syvinor.shake.internal.ApiFactory;
import com.syvinor.shake.internal.ApiKeyNormalizer;
import com.syvinor.shake.internal.AppContextHolder;
import com.syvinor.shake.internal.AppInfoCollector;
import com.syvinor.shake.internal.AppLifecycleObserver;
import com.syvinor.shake.internal.AppRegistrar;
import com.syvinor.shake.internal.AppRegistrationListener;
import com.syvinor.shake.internal.AppRegistrationService;
import com.syvinor.shake.internal.AppSettingsStore;
import com.syvinor.shake.internal.AppStateManager;
import com.syvinor.shake.internal.AppStateStore;
import com.syvinor.shake.internal.BackgroundEventCollector;
import com.syvinor.shake.internal.ChatEventCollector;
import com.syvinor.shake.internal.ChatMessageCollector;
import com.syvinor.shake.internal.ChatMessageSender;
import com.syvinor.shake.internal.ChatNotificationCollector;
import com.syvinor.shake.internal.ChatNotificationManager;
import com.syvinor.shake.internal.ChatSessionManager;
import com.syvinor.shake.internal.ChatSocketAuthenticator;
import com.syvinor.shake.internal.ChatSocketFactory;
import com.syvinor.shake.internal.ChatStateCollector;
import com.syvinor.shake.internal.ChatSyncCoordinator;
import com.syvinor.shake.internal.ChatSyncManager;
import com.syvinor.shake.internal.ChatSyncScheduler;
import com.syvinor.shake.internal.ChatUpdateService;
import com.syvinor.shake.internal.ChatWebSocket;
import com.syvinor.shake.internal.ConnectChatUseCase;
import com.syvinor.shake.internal.ConsoleLogBuffer;
import com.syvinor.shake.internal.ConsoleLogCollector;
import com.syvinor.shake.internal.ConsoleLogFileWriter;
import com.syvinor.shake.internal.ConsoleLogMonitor;
import com.syvinor.shake.internal.CrashHandler;
import com.syvinor.shake.internal.CurrentTimeProvider;
import com.syvinor.shake.internal.CustomLogSender;
import com.syvinor.shake.internal.DbObservables;
import com.syvinor.shake.internal.DeviceIdHolder;
import com.syvinor.shake.internal.DeviceIdManager;
import com.syvinor.shake.internal.DeviceIdProvider;
import com.syvinor.shake.internal.DeviceInfoProvider;
import com.syvinor.shake.internal.EventStore;
import com.syvinor.shake.internal.FeedbackCoordinator;
import com.syvinor.shake.internal.FeedbackScreenController;
import com.syvinor.shake.internal.ForegroundSyncer;
import com.syvinor.shake.internal.HeadersConverter;
import com.syvinor.shake.internal.LifecycleListener;
import com.syvinor.shake.internal.LogFileCollector;
import com.syvinor.shake.internal.LogFileFactory;
import com.syvinor.shake.internal.LogFileWriter;
import com.syvinor.shake.internal.NetworkEventCollector;
import com.syvinor.shake.internal.NetworkRequestStore;
import com.syvinor.shake.internal.NotificationEventCollector;
import com.syvinor.shake.internal.NotificationEventDispatcher;
import com.syvinor.shake.internal.NotificationEventMapper;
import com.syvinor.shake.internal.PackageInfoProvider;
import com.syvinor.shake.internal.PreferenceStore;
import com.syvinor.shake.internal.PrivacyFilterManager;
import com.syvinor.shake.internal.PushTokenManager;
import com.syvinor.shake.internal.ReportBuilder;
import com.syvinor.shake.internal.ReportCleanupScheduler;
import com.syvinor.shake.internal.ReportContextFactory;
import com.syvinor.shake.internal.ReportDataRepository;
import com.syvinor.shake.internal.ReportDefaults;
import com.syvinor.shake.internal.ReportEnricher;
import com.syvinor.shake.internal.ReportFileFactory;
import com.syvinor.shake.internal.ReportLifecycleCollector;
import com.syvinor.shake.internal.ReportManager;
import com.syvinor.shake.internal.ReportOptions;
import com.syvinor.shake.internal.ReportSubmitter;
import com.syvinor.shake.internal.ReportTicketStore;
import com.syvinor.shake.internal.ReportUploadScheduler;
import com.syvinor.shake.internal.RequestBodyStore;
import com.syvinor.shake.internal.ResourceProvider;
import com.syvinor.shake.internal.ScreenRecordingService;
import com.syvinor.shake.internal.ScreenStateCollector;
import com.syvinor.shake.internal.ScreenStateHolder;
import com.syvinor.shake.internal.ScreenStateStore;
import com.syvinor.shake.internal.ScreenStateTracker;
import com.syvinor.shake.internal.ScreenshotRequestQueue;
import com.syvinor.shake.internal.ScreenshotStore;
import com.syvinor.shake.internal.ScreenshotUploader;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.SessionCleanup;
import com.syvinor.shake.internal.SessionDataStore;
import com.syvinor.shake.internal.SessionDeviceIds;
import com.syvinor.shake.internal.SessionEventCollector;
import com.syvinor.shake.internal.SessionEventStore;
import com.syvinor.shake.internal.SessionIdGenerator;
import com.syvinor.shake.internal.SessionLifecycle;
import com.syvinor.shake.internal.SessionManager;
import com.syvinor.shake.internal.SessionMapper;
import com.syvinor.shake.internal.SessionRepositoryImpl;
import com.syvinor.shake.internal.SessionStateCollector;
import com.syvinor.shake.internal.SessionStore;
import com.syvinor.shake.internal.SessionTracker;
import com.syvinor.shake.internal.ShakeApi;
import com.syvinor.shake.internal.ShakeConfigWatcher;
import com.syvinor.shake.internal.ShakeDatabaseHelper;
import com.syvinor.shake.internal.ShakeLifecycleHook;
import com.syvinor.shake.internal.ShakeNotificationListener;
import com.syvinor.shake.internal.ShakeReporter;
import com.syvinor.shake.internal.ShakeScreenController;
import com.syvinor.shake.internal.ShakeScreenFlow;
import com.syvinor.shake.internal.ShakeStateManager;
import com.syvinor.shake.internal.ShakeUiState;
import com.syvinor.shake.internal.SilentReportSender;
import com.syvinor.shake.internal.StringUtils;
import com.syvinor.shake.internal.SyncUserUseCase;
import com.syvinor.shake.internal.SystemClock;
import com.syvinor.shake.internal.SystemEventCollector;
import com.syvinor.shake.internal.TicketCollector;
import com.syvinor.shake.internal.TouchEventTracker;
import com.syvinor.shake.internal.TouchTracker;
import com.syvinor.shake.internal.UnreadChatCountObserver;
import com.syvinor.shake.internal.UnreadMessageTracker;
import com.syvinor.shake.internal.UpdateUserIdUseCase;
import com.syvinor.shake.internal.UpdateUserMetadataUseCase;
import com.syvinor.shake.internal.UserManager;
import com.syvinor.shake.internal.UserMetadataCollector;
import com.syvinor.shake.internal.UserRegistrationUseCase;
import com.syvinor.shake.internal.ViewTracker;
import com.syvinor.shake.internal.domain.models.NetworkRequest;
import com.syvinor.shake.internal.domain.models.NotificationEvent;
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo;
import com.syvinor.shake.internal.helpers.BackgroundObserver;
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader;
import com.syvinor.shake.network.NetworkRequestBuilder;
import com.syvinor.shake.privacy.NetworkRequestsFilter;
import com.syvinor.shake.privacy.NotificationEventsFilter;
import com.syvinor.shake.report.ShakeReportData;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.Unit;

/**
 * Static-only facade: the private constructor blocks instances, and the state used here lives in
 * AppContextHolder and ServiceLocator rather than in fields of this class. Every method works
 * against whatever start last put there.
 */
@Keep
public final class Shake {

    /**
     * Log tag for every warning and info message this class writes.
     */
    private static final String TAG = "Shake";

    private Shake() {
        // Prevent instantiation
    }

    /**
     * Initialize Shake SDK.
     *
     * @param application application context
     * @param apiKey      secret key
     */
    public static void start(Application application, String apiKey) {
        // The guards run in a fixed order, and each one only logs and returns: a null application,
        // then an empty key, then an SDK that is already started. Because of this, a repeated call
        // never rebuilds the component graph or replaces services that are already registered.
        if (application == null) {
            Log.w(TAG, "Shake not started. Application is null.");
            return;
        }
        if (StringUtils.isEmpty(apiKey)) {
            Log.w(TAG, "Shake not started. Api key is empty.");
            return;
        }
        if (AppContextHolder.isStarted()) {
            Log.i(TAG, "Shake already started. Skipping the start method.");
            return;
        }

        // Check if api key has changed
        String oldApiKey = PreferenceStore.getString(application, "api_key");
        // The stored key is compared in normalized form, so two spellings that normalize to the
        // same value count as unchanged. For example, a stored key k1 and a new key that
        // normalizes to k2 trigger the reset below. An empty stored value, meaning nothing was
        // saved yet, skips it.
        String normalizedApiKey = ApiKeyNormalizer.normalize(apiKey);
        // On a changed key, the invalid, archived and registered flags are cleared and the local
        // database is deleted. This happens before ShakeDatabaseHelper is constructed further
        // down, so nothing recorded under the previous key is carried over.
        if (!oldApiKey.isEmpty() && !oldApiKey.equals(normalizedApiKey)) {
            PreferenceStore.putBoolean(application, "is_api_key_invalid", false);
            PreferenceStore.putBoolean(application, "is_archived", false);
            PreferenceStore.putBoolean(application, "app_is_registered", false);
            ShakeDatabaseHelper.deleteDatabase(application);
        }

        // Preferences keep the normalized key, while AppContextHolder receives the key exactly as
        // it was passed in. Both are written on every start that gets past the guards.
        PreferenceStore.putString(application, "api_key", normalizedApiKey);

        // Wrappers may already have set their own ShakeInfo
        ShakeInfo shakeInfo = AppContextHolder.getShakeInfo();
        // A ShakeInfo set earlier by a wrapper is kept as is. Only when none exists is a native
        // one built and published through setShakeInfo. The current value is read back later for
        // ReportContextFactory, so either source reaches reports.
        if (shakeInfo == null) {
            shakeInfo = new ShakeInfo();
            shakeInfo.setPlatform("Android");
            shakeInfo.setVersionName("18.0.0");
            shakeInfo.setVersionCode("1800001709");
            setShakeInfo(shakeInfo);
        }

        // One ConsoleLogBuffer is shared by the file writer registered next and by
        // LogFileCollector and LogFileWriter further down, so all three work on the same buffered
        // console output.
        ConsoleLogBuffer consoleLogBuffer = new ConsoleLogBuffer();
        File logFile = LogFileFactory.createLogFile(application);

        ServiceLocator.register(new ConsoleLogFileWriter(logFile, consoleLogBuffer));

        // AppStateManager is registered now but started only at the very end of this method, after
        // everything else is registered.
        DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(application, new DeviceInfo(application));
        AppStateManager appStateManager = new AppStateManager(application, deviceInfoProvider);
        ServiceLocator.register(appStateManager);

        // Set up global state
        AppContextHolder.setStarted(true);
        // From here on isStarted reports true, so any later call to start returns at the guard
        // above, even though the rest of the graph is still being built in this call.
        AppContextHolder.setApplication(application);
        AppContextHolder.setPackageName(application.getPackageName());
        AppContextHolder.setApiKey(apiKey);

        // The app UUID is created once and persisted. The first start stores a random UUID, and
        // every later start reads back that same value instead of making a new one.
        String uuid = PreferenceStore.getString(application, "app_uuid");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            PreferenceStore.putString(application, "app_uuid", uuid);
        }

        // Device and install ids
        DeviceIdManager deviceIdManager = new DeviceIdManager(application);
        // The id manager is started here, well before getDeviceId and getInstallId are read for
        // the DeviceIdHolder objects. The same manager is later handed to ReportFileFactory and
        // SessionCleanup.
        deviceIdManager.start();

        ScreenStateStore screenStateStore = new ScreenStateStore();
        ServiceLocator.register(screenStateStore);

        SessionStore sessionStore = new SessionStore();
        ServiceLocator.register(sessionStore);

        ReportTicketStore ticketStore = new ReportTicketStore();
        // The ticket store is set on a static field of ReportManager instead of in the locator.
        // The same instance also goes to UserMetadataCollector, so both work on one store.
        ReportManager.ticketStore = ticketStore;

        ShakeUiState shakeUiState = new ShakeUiState();
        ServiceLocator.register(shakeUiState);

        AppStateStore appStateStore = new AppStateStore();
        ServiceLocator.register(appStateStore);

        ServiceLocator.register(new ShakeThemeLoader(application));

        // This single database instance is passed to the session, touch, network, notification,
        // custom log, console log, chat, event and session repository components built below.
        ShakeDatabaseHelper database = new ShakeDatabaseHelper(application, new DbObservables());
        ServiceLocator.register(database);

        AppSettingsStore appSettings = new AppSettingsStore(application);
        ServiceLocator.register(appSettings);

        // One API client is created and passed to SessionManager, AppRegistrar, SessionDataStore
        // and SessionRepositoryImpl. It is not registered in the locator here.
        ShakeApi shakeApi = ApiFactory.createApi();

        ScreenStateCollector screenStateHelper = new ScreenStateCollector(screenStateStore);
        ServiceLocator.register(screenStateHelper);

        ScreenStateTracker screenStateTracker = new ScreenStateTracker(screenStateStore);
        ServiceLocator.register(screenStateTracker);

        SessionIdGenerator sessionIdHelper = new SessionIdGenerator();

        ServiceLocator.register(new AppLifecycleObserver());
        ServiceLocator.register(new ScreenStateHolder());
        ServiceLocator.register(new ViewTracker());
        ServiceLocator.register(new ShakeLifecycleHook());

        PackageInfoProvider packageInfoProvider = new PackageInfoProvider(application);
        ServiceLocator.register(packageInfoProvider);

        ServiceLocator.register(new CrashHandler(application));

        // From here on, each constructor takes only objects created above it. Reordering these
        // blocks means checking that every constructor argument still exists at that point. The
        // two cycles in the graph are closed later with setters.
        SessionManager sessionManager = new SessionManager(database, shakeApi, screenStateHelper);
        ServiceLocator.register(sessionManager);

        AppRegistrar appRegistrar = new AppRegistrar(shakeApi);
        ServiceLocator.register(appRegistrar);

        // SessionDataStore combines the database, the API, the session id generator and the app
        // settings. Most chat, user and collector components below receive this same instance.
        SessionDataStore sessionDataStore = new SessionDataStore(database, shakeApi, sessionIdHelper, appSettings);
        ServiceLocator.register(sessionDataStore);

        ReportManager reportManager = new ReportManager(application);
        ServiceLocator.register(reportManager);

        // This ChatNotificationManager is held only by ChatSyncManager. The instance that
        // showChatNotification finds in the locator is a separate one, registered further down.
        ChatNotificationManager notificationsHelper = new ChatNotificationManager(application, sessionDataStore);

        SessionEventStore sessionEventStore = new SessionEventStore(application);

        ServiceLocator.register(new ShakeNotificationListener(application));

        ChatSyncManager chatsHelper = new ChatSyncManager(appSettings, sessionManager, sessionDataStore, notificationsHelper);
        ServiceLocator.register(chatsHelper);

        ScreenshotStore screenshotStore = new ScreenshotStore(reportManager);
        ServiceLocator.register(screenshotStore);

        ServiceLocator.register(new NotificationEventCollector(sessionManager, screenshotStore, chatsHelper));

        ChatSyncScheduler syncManager = new ChatSyncScheduler(chatsHelper, sessionManager);
        ServiceLocator.register(syncManager);

        ChatSocketFactory socketFactory = new ChatSocketFactory(chatsHelper);
        ChatSocketAuthenticator socketAuthenticator = new ChatSocketAuthenticator(chatsHelper);
        // One socket is shared by ChatSessionManager and ConnectChatUseCase, so both use the same
        // connection object. Its factory and authenticator both depend on ChatSyncManager.
        ChatWebSocket socket = new ChatWebSocket(
                "https://ws.syvinor.com/",
                socketFactory,
                socketAuthenticator);

        ChatSessionManager connectionManager = new ChatSessionManager(socket, sessionDataStore, appSettings);
        ServiceLocator.register(connectionManager);

        ConnectChatUseCase connectChatUseCase = new ConnectChatUseCase(socket, sessionDataStore);

        ServiceLocator.register(new ChatStateCollector(sessionDataStore));

        ChatMessageSender sendMessageHelper = new ChatMessageSender(sessionDataStore, sessionManager, appSettings, connectChatUseCase, sessionEventStore);
        ServiceLocator.register(sendMessageHelper);

        // SyncUserUseCase is built before the registration, id and metadata use cases because each
        // of them takes it. UserManager then wraps all of them together with the message sender.
        SyncUserUseCase syncUserUseCase = new SyncUserUseCase(sessionDataStore, connectionManager, chatsHelper);
        ServiceLocator.register(syncUserUseCase);

        UserRegistrationUseCase userRegistrationUseCase = new UserRegistrationUseCase(sessionDataStore, sendMessageHelper, syncUserUseCase);
        ServiceLocator.register(userRegistrationUseCase);

        UpdateUserIdUseCase updateUserIdUseCase = new UpdateUserIdUseCase(sessionDataStore, syncUserUseCase);
        ServiceLocator.register(updateUserIdUseCase);

        UpdateUserMetadataUseCase updateUserMetadataUseCase = new UpdateUserMetadataUseCase(sessionDataStore, syncUserUseCase);
        ServiceLocator.register(updateUserMetadataUseCase);

        UserManager userManager = new UserManager(userRegistrationUseCase, updateUserMetadataUseCase, updateUserIdUseCase, syncUserUseCase, sendMessageHelper);
        ServiceLocator.register(userManager);

        ServiceLocator.register(new PushTokenManager(appSettings, syncUserUseCase));

        // These collectors share the SessionManager and SessionDataStore built above. They are
        // only registered here, not started.
        ServiceLocator.register(new NetworkEventCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new ReportLifecycleCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new ChatEventCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new SessionEventCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new ChatNotificationCollector(sessionDataStore));
        ServiceLocator.register(new ConsoleLogCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new SystemEventCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new SessionStateCollector(sessionManager, sessionDataStore));
        ServiceLocator.register(new TicketCollector(sessionManager));
        ServiceLocator.register(new UserMetadataCollector(reportManager, screenStateTracker, ticketStore));
        ServiceLocator.register(new LogFileCollector(consoleLogBuffer));
        ServiceLocator.register(new LogFileWriter(application, consoleLogBuffer));
        ServiceLocator.register(new AppInfoCollector(application, packageInfoProvider));

        AppRegistrationService appRegistrationService = new AppRegistrationService(appRegistrar, userManager);
        ServiceLocator.register(appRegistrationService);

        // observeUnreadCount is called with a null Unit argument before the observer is registered
        // in the locator.
        UnreadChatCountObserver unreadChatCountObserver = new UnreadChatCountObserver(sessionManager);

        unreadChatCountObserver.observeUnreadCount((Unit) null);

        ServiceLocator.register(unreadChatCountObserver);

        new AppRegistrationListener(appRegistrationService);

        // Registered here and fetched from the locator by the public private-view and filter
        // methods. The same object is given to TouchTracker, NetworkRequestStore,
        // NotificationEventDispatcher and ScreenshotUploader, so views and filters added after
        // start reach each of them.
        PrivacyFilterManager privacyFilterManager = new PrivacyFilterManager();
        ServiceLocator.register(privacyFilterManager);

        SessionLifecycle sessionLifecycle = new SessionLifecycle();
        ServiceLocator.register(sessionLifecycle);

        TouchTracker touchTracker = new TouchTracker(database, sessionStore, privacyFilterManager);
        ServiceLocator.register(touchTracker);

        // The touch event tracker holds the TouchTracker created above and is started at once,
        // before it is registered.
        TouchEventTracker touchEventTracker = new TouchEventTracker(application, touchTracker);
        touchEventTracker.start();
        ServiceLocator.register(touchEventTracker);

        RequestBodyStore requestBodyStore = new RequestBodyStore();
        ServiceLocator.register(new NetworkRequestStore(database, sessionStore, privacyFilterManager, requestBodyStore, sessionLifecycle));

        SystemClock systemClock = new SystemClock();
        ServiceLocator.register(systemClock);

        NotificationEventMapper notificationEventMapper = new NotificationEventMapper(systemClock);
        // NotificationEventDispatcher, CustomLogSender and ChatUpdateService each get their own
        // new cached thread pool rather than sharing one executor.
        ServiceLocator.register(new NotificationEventDispatcher(
                database,
                systemClock,
                sessionStore,
                privacyFilterManager,
                Executors.newCachedThreadPool(),
                sessionLifecycle,
                notificationEventMapper));

        ServiceLocator.register(new CustomLogSender(database, systemClock, sessionStore, Executors.newCachedThreadPool()));

        ConsoleLogMonitor consoleLogMonitor = new ConsoleLogMonitor(database);
        ServiceLocator.register(consoleLogMonitor);

        // Console log monitoring starts only if the global report configuration has it enabled at
        // this moment. This method does not start it if the flag is changed after start returns.
        if (AppContextHolder.getReportConfiguration().isConsoleLogsEnabled()) {
            consoleLogMonitor.start();
        }

        // ChatUpdateService is started here and then wrapped by ForegroundSyncer together with a
        // BackgroundObserver. ForegroundSyncer, ReportUploadScheduler and BackgroundEventCollector
        // each get a separate BackgroundObserver instance.
        ChatUpdateService chatUpdateService = new ChatUpdateService(sessionStore, database, Executors.newCachedThreadPool());
        ServiceLocator.register(chatUpdateService);
        chatUpdateService.start();

        ForegroundSyncer foregroundSyncer = new ForegroundSyncer(chatUpdateService, new BackgroundObserver());
        foregroundSyncer.start();
        ServiceLocator.register(foregroundSyncer);

        ChatSyncCoordinator chatSyncCoordinator = new ChatSyncCoordinator(database, sessionStore);
        ServiceLocator.register(chatSyncCoordinator);

        UnreadMessageTracker unreadMessageTracker = new UnreadMessageTracker(application, chatSyncCoordinator);
        unreadMessageTracker.start();
        ServiceLocator.register(unreadMessageTracker);

        ActivityHistoryTracker activityHistoryTracker = new ActivityHistoryTracker();
        ServiceLocator.register(activityHistoryTracker);

        ScreenshotUploader screenshotUploader = new ScreenshotUploader(application.getApplicationContext(), privacyFilterManager);
        ServiceLocator.register(screenshotUploader);

        ActivityTracker activityTrackerHelper = new ActivityTracker(application, sessionStore);
        ServiceLocator.register(activityTrackerHelper);
        activityTrackerHelper.start();

        ShakeConfigWatcher shakeConfigHelper = new ShakeConfigWatcher(application, appStateStore);
        ServiceLocator.register(shakeConfigHelper);
        shakeConfigHelper.start();

        // A new DeviceInfo is built for the report context and the session tracker instead of
        // reusing the one inside DeviceInfoProvider. ShakeInfo is read back from AppContextHolder,
        // so a wrapper-provided value is the one used.
        DeviceInfo deviceInfo = new DeviceInfo(application);
        ShakeInfo shakeInfoCurr = AppContextHolder.getShakeInfo();

        // Device and install ids come from the manager started earlier. The device id holder is
        // shared by DeviceIdProvider and ReportDataRepository; the install id holder goes only to
        // the repository.
        DeviceIdHolder deviceIdHolder = new DeviceIdHolder(deviceIdManager.getDeviceId());
        DeviceIdHolder installIdHolder = new DeviceIdHolder(deviceIdManager.getInstallId());
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(deviceIdHolder);

        ReportDataRepository reportDataRepo = new ReportDataRepository(application, sessionStore, installIdHolder, deviceIdHolder);
        ServiceLocator.register(reportDataRepo);

        ReportUploadScheduler reportUploadMgr = new ReportUploadScheduler(application, reportDataRepo, sessionStore, new BackgroundObserver());
        reportUploadMgr.start();
        ServiceLocator.register(reportUploadMgr);

        // The file factory combines the device id manager with the screenshot uploader and is
        // shared by ReportBuilder and ShakeReporter.
        ReportFileFactory shakeFileFactoryEx = new ReportFileFactory(deviceIdManager, screenshotUploader);

        BackgroundObserver backgroundObserver = new BackgroundObserver();
        new BackgroundEventCollector(backgroundObserver, sessionManager, sessionDataStore).start();

        EventStore eventStore = new EventStore(database);

        ReportContextFactory shakeContextFactory = new ReportContextFactory(sessionStore, shakeInfoCurr, deviceInfo, activityTrackerHelper, eventStore, appStateStore, activityHistoryTracker, sessionDataStore);

        ReportBuilder reportBuilder = new ReportBuilder(appStateStore, shakeFileFactoryEx, reportDataRepo, shakeContextFactory);
        ServiceLocator.register(reportBuilder);

        // ShakeScreenController and ShakeScreenFlow depend on each other. The controller is built
        // first, the flow takes it together with the screenshot request queue, and setFlow below
        // closes the loop.
        ShakeScreenController shakeScreenController = new ShakeScreenController(appStateStore, sessionStore, touchTracker, reportDataRepo, shakeUiState, reportBuilder, appRegistrationService, sessionDataStore);
        ServiceLocator.register(shakeScreenController);

        ScreenshotRequestQueue shakeScreenshotRequestHolder = new ScreenshotRequestQueue(sessionStore, shakeScreenController);

        ShakeScreenFlow shakeFlow = new ShakeScreenFlow(
                application,
                appStateStore,
                sessionStore,
                reportDataRepo,
                shakeScreenController,
                AppContextHolder.getReportConfiguration(),
                shakeScreenshotRequestHolder
        );
        ServiceLocator.register(shakeFlow);

        ServiceLocator.register(new ChatMessageCollector(sessionStore, sessionDataStore, shakeScreenController));

        ServiceLocator.register(new ChatNotificationManager(application, sessionDataStore));

        // The controller is given its flow only here. This call must come after the flow exists
        // and before anything can open the Shake screen.
        shakeScreenController.setFlow(shakeFlow);

        ReportEnricher reportEnricher = new ReportEnricher(touchTracker, reportManager);
        ServiceLocator.register(reportEnricher);

        // ShakeStateManager is created without its submitter because ReportSubmitter itself needs
        // the state manager. setReportSubmitter fills it in once the submitter exists.
        ShakeStateManager shakeStateManager = new ShakeStateManager(sessionStore, shakeUiState, shakeFlow);

        ServiceLocator.register(new SilentReportSender(appStateStore, sessionStore, reportManager, shakeStateManager, reportBuilder, reportDataRepo));

        new ReportDefaults(application);

        SessionMapper sessionMapper = new SessionMapper();
        // Session tracking is built on a repository over the API, the database and the session
        // store, then registered. It is started last of all in this method.
        SessionRepositoryImpl sessionRepo = new SessionRepositoryImpl(shakeApi, database, sessionMapper, sessionStore);
        SessionTracker sessionTracker = new SessionTracker(application, deviceInfo, sessionRepo, sessionStore, sessionDataStore);
        ServiceLocator.register(sessionTracker);

        FeedbackCoordinator feedbackController = new FeedbackCoordinator(
                application,
                new CurrentTimeProvider()
        );

        // The submitter joins feedback timing, device ids, session state, the state manager, the
        // screen controller and the report enricher. ShakeReporter and ShakeStateManager both
        // receive it.
        ReportSubmitter feedbackSubmitter = new ReportSubmitter(
                feedbackController,
                deviceIdProvider,
                sessionStore,
                shakeStateManager,
                shakeScreenController,
                reportEnricher
        );
        ServiceLocator.register(feedbackSubmitter);

        // ShakeReporter is initialized and then started before it is registered. handleError
        // fetches it from the locator and warns when it is missing.
        ShakeReporter shakeReporter = new ShakeReporter(application, appStateStore, sessionStore, touchTracker, shakeFileFactoryEx, shakeContextFactory, reportManager, new ReportOptions(), new ResourceProvider(application), feedbackController, feedbackSubmitter, reportDataRepo);
        shakeReporter.init();
        shakeReporter.start();
        ServiceLocator.register(shakeReporter);

        shakeStateManager.setReportSubmitter(feedbackSubmitter);

        // The cleanup scheduler is registered and then started, using the state manager after its
        // submitter has been set.
        ReportCleanupScheduler retention = new ReportCleanupScheduler(application, shakeStateManager);
        ServiceLocator.register(retention);
        retention.start();

        // Screen recording support is created only from the UPSIDE_DOWN_CAKE API level upward. On
        // older versions no ScreenRecordingService is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenRecordingService shakeMediaProjection = new ScreenRecordingService(application, shakeScreenshotRequestHolder);
            ServiceLocator.register(shakeMediaProjection);
            shakeMediaProjection.start();
        }

        ServiceLocator.register(new SessionCleanup(application, deviceIdManager));

        ServiceLocator.register(new ViewModelStore());

        ServiceLocator.register(new FeedbackScreenController(reportBuilder, shakeUiState));

        // HeadersConverter is set up statically with the application, outside the locator.
        HeadersConverter.init(application);

        // The final starts run only after every component is registered. Users, the chat socket
        // connection, chat sync, the report manager, app state and session tracking begin in that
        // order. connect and start receive null arguments here.
        userManager.start();

        connectionManager.connect(null);
        syncManager.start((Unit) null);

        reportManager.init();

        appStateManager.start();
        sessionTracker.start();

        Log.i(TAG, "Shake started.");
    }

    /**
     * Initialize Shake SDK.
     *
     * @param activity activity
     * @param apiKey   secret key
     */
    public static void start(Activity activity, String apiKey) {
        // Resolves the Activity to its Application and hands off to the Application overload,
        // which repeats all of its own checks.
        if (activity == null) {
            Log.w(TAG, "Shake not started. Activity is null.");
            return;
        }

        Application application = activity.getApplication();
        start(application, apiKey);
    }

    /**
     * Unlike most methods here, it has no started check and returns whatever AppContextHolder
     * holds. start reads this same configuration for console logs and for ShakeScreenFlow.
     */
    public static ShakeGlobalReportConfiguration getReportConfiguration() {
        return AppContextHolder.getReportConfiguration();
    }

    /**
     * Prepare data.
     */
    public static void onPrepareData(ShakeReportData shakeReportData) {
        // Delegates to SessionDeviceIds with no started check, as setMetadata and clearMetadata
        // below also do.
        SessionDeviceIds.prepareData(shakeReportData);
    }

    /**
     * Set custom metadata.
     */
    public static void setMetadata(String key, String value) {
        SessionDeviceIds.setMetadata(key, value);
    }

    /**
     * Clear current metadata.
     */
    public static void clearMetadata() {
        SessionDeviceIds.clearMetadata();
    }

    /**
     * Ignore views during touch and screen recording.
     */
    public static void addPrivateView(View... view) {
        // The manager is fetched from the locator on each call, so before start these private-view
        // methods only warn and nothing is queued for later.
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not add private view. Please start Shake SDK before usage.");
            return;
        }

        // The whole varargs array is stored as one entry, so removal must pass the same views in
        // the same order. After addPrivateView(a, b), removePrivateView(a) leaves the entry in
        // place, while removePrivateView(a, b) removes it.
        privacyFilterManager.getIgnoredViews().add(view);
    }

    /**
     * Ignore Activity window during touch and screen recording.
     */
    public static void addPrivateView(Activity... activity) {
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not add private view. Please start Shake SDK before usage.");
            return;
        }

        // Each activity's decor view is stored as its own one-element tree entry, in a list
        // separate from plain views. Activities whose window is null are skipped.
        for (Activity item : activity) {
            Window window = item.getWindow();
            if (window != null) {
                privacyFilterManager.getIgnoredViewTrees().add(new View[]{window.getDecorView()});
            }
        }
    }

    /**
     * Remove ignored views from subsequent touch and screen recording.
     */
    public static void removePrivateView(View... view) {
        // Only the plain view list is searched, so decor views added through the Activity overload
        // stay ignored.
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not remove private view. Please start Shake SDK before usage.");
            return;
        }

        // Stored entries are whole arrays, so the one holding the same views is removed.
        privacyFilterManager.getIgnoredViews().removeIf(stored -> Arrays.equals(stored, view));
    }

    /**
     * Remove ignored Activity windows from subsequent touch and screen recording.
     */
    public static void removePrivateView(Activity... activity) {
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not remove private view. Please start Shake SDK before usage.");
            return;
        }

        // Only the tree list is searched, so entries added through the View overload are left
        // alone.
        for (Activity item : activity) {
            Window window = item.getWindow();
            if (window != null) {
                // Only the decor view of an activity whose window is non-null is removed; it was
                // stored as a one-element tree array.
                View decorView = window.getDecorView();
                privacyFilterManager.getIgnoredViewTrees().removeIf(tree -> Arrays.equals(tree, new View[]{decorView}));
            }

        }
    }

    /**
     * Remove ignored views.
     */
    public static void clearPrivateViews() {
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not clear private views. Please start Shake SDK before usage.");
            return;
        }

        // Both lists are emptied, which covers entries from the View and the Activity overloads
        // alike.
        privacyFilterManager.getIgnoredViews().clear();
        privacyFilterManager.getIgnoredViewTrees().clear();
    }


    /**
     * Sets a listener which contains logic to filter out user's sensitive data.
     *
     * @param filter filter for NetworkRequest
     */
    public static void setNetworkRequestsFilter(NetworkRequestsFilter filter) {
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not set network requests filter. Please start Shake SDK before usage.");
            return;
        }

        // The filter is passed to the privacy filters of the manager shared with the recording
        // components in start. Without a started SDK the filter is dropped with a warning, not
        // kept for later.
        privacyFilterManager.getPrivacyFilters().setFilter(filter);
    }

    /**
     * Sets a listener which contains logic to filter out user's sensitive data.
     *
     * @param filter filter for NotificationEvent
     */
    public static void setNotificationEventsFilter(NotificationEventsFilter filter) {
        PrivacyFilterManager privacyFilterManager = ServiceLocator.getPrivacyFilterManager();
        if (privacyFilterManager == null) {
            Log.w(TAG, "Can not set notification events filter. Please start Shake SDK before usage.");
            return;
        }

        // Same path as setNetworkRequestsFilter, only with a notification event filter. It too is
        // dropped with a warning before start.
        privacyFilterManager.getPrivacyFilters().setFilter(filter);
    }

    /**
     * Sets a listener with logic that gets triggered every time there is a new unread chat message.
     *
     * @param unreadChatMessagesListener contains logic that gets triggered once there is a new unread chat message
     */
    public static void setUnreadChatMessagesListener(UnreadChatMessagesListener unreadChatMessagesListener) {
        // From here down to isAskForCrashDescription, the setters and getters go straight to
        // AppContextHolder with no started check.
        AppContextHolder.setUnreadChatMessagesListener(unreadChatMessagesListener);
    }

    /**
     * Sets whether the intro message is shown.
     */
    public static void setShowIntroMessage(boolean showIntroMessage) {
        AppContextHolder.setShowIntroMessage(showIntroMessage);
    }

    /**
     * Returns whether the intro message is shown.
     */
    public static boolean getShowIntroMessage() {
        return AppContextHolder.getShowIntroMessage();
    }

    /**
     * Returns whether user feedback is set enabled or not.
     */
    public static boolean isUserFeedbackEnabled() {
        return AppContextHolder.isUserFeedbackEnabled();
    }

    /**
     * Sets whether user feedback should be enabled or disabled.
     *
     * @param userFeedbackEnabled Set true to enable feedback, or false to disable
     */
    public static void setUserFeedbackEnabled(boolean userFeedbackEnabled) {
        AppContextHolder.setUserFeedbackEnabled(userFeedbackEnabled);
    }

    /**
     * Returns whether crash reporting is set enabled or not.
     */
    public static boolean isCrashReportingEnabled() {
        return AppContextHolder.isCrashReportingEnabled();
    }

    /**
     * Sets whether crash reporting should be enabled or disabled.
     *
     * @param crashReportingEnabled Set true to enable crash reporting, or false to disable
     */
    public static void setCrashReportingEnabled(boolean crashReportingEnabled) {
        AppContextHolder.setCrashReportingEnabled(crashReportingEnabled);
    }

    /**
     * Sets whether user should input error description on crash.
     */
    public static void setAskForCrashDescription(boolean askForCrashDescription) {
        AppContextHolder.setAskForCrashDescription(askForCrashDescription);
    }

    public static boolean isAskForCrashDescription() {
        return AppContextHolder.isAskForCrashDescription();
    }

    /**
     * Shows Shake screen over current Activity.
     *
     * @param shakeScreen Show Shake home screen, new feedback screen, or existing feedback screen
     */
    public static void show(ShakeScreen shakeScreen) {
        // Three silent guards come first: feedback disabled, a Shake screen already showing, or a
        // report in progress. Each returns without a log. Only a missing controller logs a
        // warning.
        boolean isDisabled = !AppContextHolder.isUserFeedbackEnabled();
        if (isDisabled)
            return;

        boolean isScreenShowing = AppContextHolder.isShakeScreenShowing();
        if (isScreenShowing)
            return;

        boolean isInProgress = AppContextHolder.isReportInProgress();
        if (isInProgress)
            return;

        ShakeScreenController shakeScreenController = ServiceLocator.getShakeScreenController();
        if (shakeScreenController == null) {
            Log.w(TAG, "Can not show Shake screen. Please start Shake SDK before usage.");
            return;
        }

        // shakeScreen must not be null, since a switch on a null enum reference throws
        // NullPointerException. NEW takes whether to include a screenshot from the global report
        // configuration; HOME and REPORTS open their own screens.
        switch (shakeScreen) {
            case NEW: {
                shakeScreenController.open(AppContextHolder.getReportConfiguration().isScreenshotIncluded(), true, true);
                break;
            }

            case HOME: {
                shakeScreenController.openHome();
                break;
            }

            case REPORTS: {
                shakeScreenController.openReport();
                break;
            }
        }
    }

    /**
     * Shows Shake screen over current Activity. Shows the one with description input.
     */
    public static void show() {
        // Shortcut for the NEW screen, so it passes through the same guards as show(ShakeScreen).
        Shake.show(ShakeScreen.NEW);
    }

    /**
     * Manually report error.
     *
     * @param e         throwable to send
     * @param clusterId optional cluster identifier
     */
    public static void handleError(Throwable e, String clusterId) {
        // With crash reporting disabled, the error is dropped silently; the warning is logged only
        // when the reporter is missing. clusterId is passed through unchanged.
        boolean isDisabled = !AppContextHolder.isCrashReportingEnabled();
        if (isDisabled)
            return;

        ShakeReporter shakeReporter = ServiceLocator.getShakeReporter();
        if (shakeReporter == null) {
            Log.w(TAG, "Can not handle error. Please start Shake SDK before usage.");
            return;
        }

        shakeReporter.reportError(e, clusterId);
    }

    /**
     * Forwards a touch event to the touch tracker.
     */
    @Deprecated
    public static void handleTouchEvent(MotionEvent event, Activity activity) {
        // Forwards the event and the activity to the TouchTracker built in start. Before start it
        // only warns.
        TouchTracker touchTracker = ServiceLocator.getTouchTracker();
        if (touchTracker == null) {
            Log.w(TAG, "Can not handle touch event. Please start Shake SDK before usage.");
            return;
        }

        touchTracker.trackTouch(event, activity);
    }

    /**
     * Add a HttpURLConnection instance and bodies to the tracked history
     */
    public static void handleNetworkRequest(HttpURLConnection connection, String requestBody, String responseBody) {
        // Records a connection together with the caller-supplied body strings through the store
        // registered in start.
        NetworkRequestStore requestStore = ServiceLocator.getNetworkRequestStore();
        if (requestStore == null) {
            Log.w(TAG, "Can not handle network request. Please start Shake SDK before usage.");
            return;
        }
        requestStore.recordRequest(connection, requestBody, responseBody);
    }

    public static void insertNotificationEvent(String notificationTitle, String notificationDescription) {
        NotificationEventDispatcher notificationEventDispatcher = ServiceLocator.getNotificationEventDispatcher();
        if (notificationEventDispatcher == null) {
            Log.w(TAG, "Can not insert notification event. Please start Shake SDK before usage.");
            return;
        }
        // This public variant builds the event from a title and description and calls handleEvent.
        // The private bridge below hands a ready event to dispatchEvent.
        NotificationEvent notificationEvent = new NotificationEvent(-1, notificationTitle, notificationDescription);
        notificationEventDispatcher.handleEvent(notificationEvent);
    }

    public static void insertNetworkRequest(NetworkRequestBuilder networkRequestBuilder) {
        NetworkRequestStore requestStore = ServiceLocator.getNetworkRequestStore();
        SessionTracker sessionTracker = ServiceLocator.getSessionTracker();
        // Both the request store and the session tracker must be registered. If either is missing,
        // nothing is recorded in either one.
        if (requestStore == null || sessionTracker == null) {
            Log.w(TAG, "Can not insert network request. Please start Shake SDK before usage.");
            return;
        }
        // build() is called once per destination, so the store and the session tracker each
        // receive their own built request. This public path passes true to recordRequest; the
        // private bridge passes false.
        requestStore.recordRequest(networkRequestBuilder.build(), true);
        sessionTracker.recordNetworkRequest(networkRequestBuilder.build());
    }

    public static void silentReport(String description, ShakeReportData reportData, ShakeReportConfiguration configuration) {
        // Gated by the user feedback flag, not the crash reporting flag, and returns silently when
        // that flag is off. Device ids are read from SessionDeviceIds at the moment of the call.
        boolean isDisabled = !AppContextHolder.isUserFeedbackEnabled();
        if (isDisabled)
            return;

        SilentReportSender silentSender = ServiceLocator.getSilentReportSender();
        if (silentSender == null) {
            Log.w(TAG, "Can not send silent report. Please start Shake SDK before usage.");
            return;
        }

        silentSender.send(description, reportData, SessionDeviceIds.getDeviceIds(), configuration);
    }

    public static void log(LogLevel level, String message) {
        // Sends a custom log entry with its level through the CustomLogSender, which start gave
        // the database, the clock, the session store and its own thread pool.
        CustomLogSender customLogSender = ServiceLocator.getCustomLogSender();
        if (customLogSender == null) {
            Log.w(TAG, "Can not insert custom log event. Please start Shake SDK before usage.");
            return;
        }

        customLogSender.send(level, message);
    }

    // Chats

    /**
     * Register user details.
     */
    public static void registerUser(String id) {
        // registerUser, updateUserMetadata and updateUserId all call register on the same
        // UserManager and differ only in the Params type they pass.
        UserManager userManager = ServiceLocator.getUserManager();
        if (userManager == null) {
            Log.w(TAG, "Cannot register user. Please start Shake SDK before usage.");
            return;
        }

        UserRegistrationUseCase.Params params = new UserRegistrationUseCase.Params(id);
        userManager.register(params);
    }

    /**
     * Update user metadata.
     */
    public static void updateUserMetadata(Map<String, String> metadata) {
        UserManager userManager = ServiceLocator.getUserManager();
        if (userManager == null) {
            Log.w(TAG, "Cannot update user metadata. Please start Shake SDK before usage.");
            return;
        }

        UpdateUserMetadataUseCase.UpdateMetadataParams params = new UpdateUserMetadataUseCase.UpdateMetadataParams(metadata);
        userManager.register(params);
    }

    /**
     * Update user id.
     */
    public static void updateUserId(String id) {
        UserManager userManager = ServiceLocator.getUserManager();
        if (userManager == null) {
            Log.w(TAG, "Cannot update user id. Please start Shake SDK before usage.");
            return;
        }

        UpdateUserIdUseCase.Params params = new UpdateUserIdUseCase.Params(id);
        userManager.register(params);
    }

    /**
     * Unregistering takes no parameters and goes through the same UserManager, with the same
     * started check.
     */
    public static void unregisterUser() {
        UserManager userManager = ServiceLocator.getUserManager();
        if (userManager == null) {
            Log.w(TAG, "Cannot unregister user. Please start Shake SDK before usage.");
            return;
        }

        userManager.unregister();
    }

    /**
     * Set push notifications token.
     */
    public static void setPushNotificationsToken(String token) {
        PushTokenManager tokenManager = ServiceLocator.getPushTokenManager();
        if (tokenManager == null) {
            Log.w(TAG, "Cannot update firebase token. Please start Shake SDK before usage.");
            return;
        }

        // The token is wrapped in Params and passed to the manager, which start gave the app
        // settings and SyncUserUseCase.
        PushTokenManager.Params params = new PushTokenManager.Params(token);
        tokenManager.update(params);
    }

    /**
     * Show notification.
     */
    public static void showChatNotification(ChatNotification chatNotification) {
        // Uses the ChatNotificationManager registered in the locator, which is a different
        // instance from the one held by ChatSyncManager.
        ChatNotificationManager notificationsHelper = ServiceLocator.getChatNotificationManager();
        if (notificationsHelper == null) {
            Log.w(TAG, "Cannot show notification. Please start Shake SDK before usage.");
            return;
        }

        ChatNotificationManager.Params params = new ChatNotificationManager.Params(chatNotification);
        notificationsHelper.show(params);
    }

    /**
     * Bridges for wrapper SDKs.
     */

    private static void startFromWrapper(Activity activity, String apiKey) {
        // This check makes a repeat call do nothing. Without it, start would return early, but the
        // lifecycle events below would still be replayed to listeners that already saw them.
        if (AppContextHolder.isStarted()) {
            return;
        }

        Shake.start(activity, apiKey);
        // The activity's started and resumed callbacks happened before these listeners were
        // created, so they are replayed here in that order for each of the seven listeners.
        emitLifecycleEvents(activity, ServiceLocator.getSessionLifecycleListener());
        emitLifecycleEvents(activity, ServiceLocator.getScreenStateListener());
        emitLifecycleEvents(activity, ServiceLocator.getTouchLifecycleListener());
        emitLifecycleEvents(activity, ServiceLocator.getReportLifecycleListener());
        emitLifecycleEvents(activity, ServiceLocator.getChatLifecycleListener());
        emitLifecycleEvents(activity, ServiceLocator.getAppStateListener());
        emitLifecycleEvents(activity, ServiceLocator.getNotificationLifecycleListener());
    }

    /**
     * Calls onActivityStarted before onActivityResumed, the order Android delivers them. A null
     * listener is skipped.
     */
    private static void emitLifecycleEvents(Activity activity, LifecycleListener lifecycleListener) {
        if (lifecycleListener != null) {
            lifecycleListener.onActivityStarted(activity);
            lifecycleListener.onActivityResumed(activity);
        }
    }


    /**
     * Publishes ShakeInfo to AppContextHolder. start calls it only when no value was set
     * beforehand.
     */
    private static void setShakeInfo(ShakeInfo shakeInfo) {
        AppContextHolder.setShakeInfo(shakeInfo);
    }

    /**
     * Wrapper variant of insertNetworkRequest: the same ready request object goes to both
     * destinations, and recordRequest gets false instead of the true used by the builder path.
     */
    private static void insertNetworkRequest(NetworkRequest networkRequest) {
        NetworkRequestStore requestStore = ServiceLocator.getNetworkRequestStore();
        SessionTracker sessionTracker = ServiceLocator.getSessionTracker();
        if (requestStore == null || sessionTracker == null) {
            Log.w(TAG, "Can not insert network request. Please start Shake SDK before usage.");
            return;
        }
        requestStore.recordRequest(networkRequest, false);
        sessionTracker.recordNetworkRequest(networkRequest);
    }

    /**
     * Wrapper variant that dispatches a ready event with dispatchEvent, instead of building one
     * and calling handleEvent.
     */
    private static void insertNotificationEvent(NotificationEvent notificationEvent) {
        NotificationEventDispatcher notificationEventDispatcher = ServiceLocator.getNotificationEventDispatcher();
        if (notificationEventDispatcher == null) {
            Log.w(TAG, "Can not insert notification event. Please start Shake SDK before usage.");
            return;
        }
        notificationEventDispatcher.dispatchEvent(notificationEvent);
    }
}
