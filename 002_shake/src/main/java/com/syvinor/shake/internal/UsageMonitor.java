/*
 * Keeps rolling one-minute histories of device readings, restored from SharedPrefsStore at
 * construction under the same keys each record method writes back to. updateSamplers starts or
 * cancels two fixed-rate tasks on a shared executor according to the feature flag: one samples
 * memory, app memory and disk every 500 ms, the other battery, network and orientation every 2 s.
 * Each tick appends to a capped CopyOnWriteArrayList and persists a copy. buildBlackBox later
 * snapshots and trims all six lists, so sampler threads and the caller use these lists at the same
 * time.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import com.syvinor.shake.internal.domain.models.AppMemoryUsage;
import com.syvinor.shake.internal.domain.models.BatteryUsage;
import com.syvinor.shake.internal.domain.models.BlackBox;
import com.syvinor.shake.internal.domain.models.DiskUsage;
import com.syvinor.shake.internal.domain.models.MemoryUsage;
import com.syvinor.shake.internal.domain.models.NetworkUsage;
import com.syvinor.shake.internal.domain.models.Orientation;
import com.syvinor.shake.internal.domain.models.TimeOccurred;
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Periodically samples device usage values (memory, disk, battery, network, orientation)
 * and builds a {@link BlackBox} from the samples of the last minute.
 * <p>
 * Sampling runs only while the feature flag provider reports it as enabled.
 */
public class UsageMonitor {
    private final Context context;
    private final DeviceInfo deviceInfo;
    private final FeatureFlagProvider featureGate;
    /**
     * The pool has six core threads, but only two periodic tasks are scheduled on it, and a
     * fixed-rate task never overlaps its own runs.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(6);

    /**
     * CopyOnWriteArrayList lets buildBlackBox iterate while sampler threads append or remove
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<MemoryUsage> memoryUsages;
    private final CopyOnWriteArrayList<AppMemoryUsage> appMemoryUsages;
    private final CopyOnWriteArrayList<DiskUsage> diskUsages;
    private final CopyOnWriteArrayList<BatteryUsage> batteryUsages;
    private final CopyOnWriteArrayList<NetworkUsage> networkUsages;
    private final CopyOnWriteArrayList<Orientation> orientations;

    /**
     * Null before the first start. A cancelled future is treated like null, so a stopped sampler
     * can be scheduled again.
     */
    private ScheduledFuture fastSamplerFuture;
    private ScheduledFuture slowSamplerFuture;

    public UsageMonitor(Context context, FeatureFlagProvider featureGate) {
        this.context = context;
        this.featureGate = featureGate;
        this.deviceInfo = new DeviceInfo(context);

        this.memoryUsages = SharedPrefsStore.loadList(
                context, "KEY_MEMORY_USAGES", MemoryUsage.class
        );
        this.appMemoryUsages = SharedPrefsStore.loadList(
                context, "KEY_APP_MEMORY_USAGES", AppMemoryUsage.class
        );
        this.diskUsages = SharedPrefsStore.loadList(
                context, "KEY_DISK_USAGES", DiskUsage.class
        );
        this.batteryUsages = SharedPrefsStore.loadList(
                context, "KEY_BATTERY_USAGES", BatteryUsage.class
        );
        this.networkUsages = SharedPrefsStore.loadList(
                context, "KEY_NETWORK_USAGES", NetworkUsage.class
        );
        this.orientations = SharedPrefsStore.loadList(
                context, "KEY_ORIENTATIONS", Orientation.class
        );
    }

    /**
     * Starts only the samplers that are absent or cancelled, so repeated calls while enabled do
     * not stack duplicate tasks.
     */
    private void ensureSamplersRunning() {
        if (fastSamplerFuture == null || fastSamplerFuture.isCancelled()) {
            startFastSampler();
        }
        if (slowSamplerFuture == null || slowSamplerFuture.isCancelled()) {
            startSlowSampler();
        }
    }

    /**
     * cancel(false) lets a tick already in progress finish. The futures stay assigned, and their
     * cancelled state is what lets ensureSamplersRunning schedule fresh ones later.
     */
    private void stopSamplers() {
        if (slowSamplerFuture != null && !slowSamplerFuture.isCancelled()) {
            slowSamplerFuture.cancel(false);
        }
        if (fastSamplerFuture != null && !fastSamplerFuture.isCancelled()) {
            fastSamplerFuture.cancel(false);
        }
    }

    /**
     * An initial delay of 0 takes a sample at once, then one every 500 ms; the three readings in
     * one tick share a single timestamp.
     */
    private void startFastSampler() {
        fastSamplerFuture = executor.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        String nowTimestamp = DateUtils.currentTimestamp();
                        recordMemoryUsage(nowTimestamp);
                        recordAppMemoryUsage(nowTimestamp);
                        recordDiskUsage(nowTimestamp);
                    }
                },
                0,
                500L,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Same pattern as the fast sampler, with an interval of 2000 ms.
     */
    private void startSlowSampler() {
        slowSamplerFuture = executor.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        String nowTimestamp = DateUtils.currentTimestamp();
                        recordBatteryUsage(nowTimestamp);
                        recordNetworkUsage(nowTimestamp);
                        recordOrientation(nowTimestamp);
                    }
                },
                0,
                2000L,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Caps the buffer at 120 entries: at 119 or fewer it just appends, and at 120 it drops the
     * oldest before appending. 120 × 500 ms covers 60 s.
     */
    private void recordMemoryUsage(String timestamp) {
        // buffer of 60 seconds (500 ms interval)
        if (memoryUsages.size() >= 120) {
            memoryUsages.remove(0);
        }
        MemoryUsage usage = new MemoryUsage(deviceInfo.getUsedMemory(), timestamp);
        memoryUsages.add(usage);
        // Persists a plain ArrayList snapshot of the whole buffer on every tick, not just the new
        // entry.
        SharedPrefsStore.saveList(context, new ArrayList<>(memoryUsages), "KEY_MEMORY_USAGES");
    }

    private void recordAppMemoryUsage(String timestamp) {
        // buffer of 60 seconds (500 ms interval)
        if (appMemoryUsages.size() >= 120) {
            appMemoryUsages.remove(0);
        }
        AppMemoryUsage usage = new AppMemoryUsage(deviceInfo.getAppUsedMemory(), timestamp);
        appMemoryUsages.add(usage);
        SharedPrefsStore.saveList(context, new ArrayList<>(appMemoryUsages), "KEY_APP_MEMORY_USAGES");
    }

    private void recordDiskUsage(String timestamp) {
        // buffer of 60 seconds (500 ms interval)
        if (diskUsages.size() >= 120) {
            diskUsages.remove(0);
        }
        DiskUsage usage = new DiskUsage(deviceInfo.getUsedDiskSpace(), timestamp);
        diskUsages.add(usage);
        SharedPrefsStore.saveList(context, new ArrayList<>(diskUsages), "KEY_DISK_USAGES");
    }

    /**
     * 30 entries × 2000 ms covers 60 s, matching the 120 × 500 ms of the fast buffers.
     */
    private void recordBatteryUsage(String timestamp) {
        // buffer of 60 seconds (2000 ms interval)
        if (batteryUsages.size() >= 30) {
            batteryUsages.remove(0);
        }
        BatteryUsage usage = new BatteryUsage(deviceInfo.getBatteryStatus(), deviceInfo.getBatteryLevel(), timestamp);
        batteryUsages.add(usage);
        SharedPrefsStore.saveList(context, new ArrayList<>(batteryUsages), "KEY_BATTERY_USAGES");
    }

    private void recordNetworkUsage(String timestamp) {
        // buffer of 60 seconds (2000 ms interval)
        if (networkUsages.size() >= 30) {
            networkUsages.remove(0);
        }
        // The SSID is sampled together with the network type, so each entry records both at one
        // timestamp.
        NetworkUsage usage = new NetworkUsage(
                deviceInfo.getNetworkType(), deviceInfo.getSSID(), timestamp
        );
        networkUsages.add(usage);
        SharedPrefsStore.saveList(context, new ArrayList<>(networkUsages), "KEY_NETWORK_USAGES");
    }

    /**
     * Uses the same 30-entry cap as the other 2-second buffers.
     */
    private void recordOrientation(String timestamp) {
        if (orientations.size() >= 30) {
            orientations.remove(0);
        }
        Orientation orientation = new Orientation(deviceInfo.getOrientation(), timestamp);
        orientations.add(orientation);
        SharedPrefsStore.saveList(context, new ArrayList<>(orientations), "KEY_ORIENTATIONS");
    }

    /**
     * Keeps events within one minute of the newest one, measured from the last element's timestamp
     * and not the current time. An empty list gives an empty list.
     */
    private <T extends TimeOccurred> List<T> filterLastMinute(List<T> events) {
        // Copies first, so the newest element and the loop both come from one snapshot even if a
        // sampler appends in between.
        List<T> copy = new ArrayList<>(events);
        List<T> result = new ArrayList<>();
        if (copy.isEmpty()) return result;

        String lastTimestamp = copy.get(copy.size() - 1).getTimeOccurred();
        long lastMillis = DateUtils.parseToMillis(lastTimestamp);

        for (T ev : copy) {
            long millis = DateUtils.parseToMillis(ev.getTimeOccurred());
            // With lastMillis 100000 the cutoff is 40000: an event at 40000 is kept and one at
            // 39999 is dropped.
            if (millis >= (lastMillis - TimeUnit.MINUTES.toMillis(1))) {
                result.add(ev);
            }
        }
        return result;
    }

    /**
     * Returns null when the black box is disabled. A buffer with no sample yet gives an empty
     * history.
     */
    public BlackBox buildBlackBox() {
        // The flag is checked on every call, so it can return null even while samplers are still
        // running until updateSamplers stops them.
        if (!featureGate.isBlackBoxEnabled()) {
            return null;
        }
        // Each list is trimmed against its own newest sample, so the six windows can end at
        // different times.
        List<MemoryUsage> lastMinuteMemoryUsages = filterLastMinute(memoryUsages);
        List<AppMemoryUsage> lastMinuteAppMemoryUsages = filterLastMinute(appMemoryUsages);
        List<DiskUsage> lastMinuteDiskUsages = filterLastMinute(diskUsages);
        List<BatteryUsage> lastMinuteBatteryUsages = filterLastMinute(batteryUsages);
        List<NetworkUsage> lastMinuteNetworkUsages = filterLastMinute(networkUsages);
        List<Orientation> lastMinuteOrientations = filterLastMinute(orientations);

        return new BlackBox(
                lastMinuteMemoryUsages,
                lastMinuteAppMemoryUsages,
                lastMinuteDiskUsages,
                lastMinuteBatteryUsages,
                lastMinuteNetworkUsages,
                lastMinuteOrientations
        );
    }

    /**
     * Sampling starts and stops only through this method; a change to the flag has no effect until
     * it is called again.
     */
    public void updateSamplers() {
        if (featureGate.isBlackBoxEnabled()) {
            ensureSamplersRunning();
            return;
        }
        stopSamplers();
    }
}
