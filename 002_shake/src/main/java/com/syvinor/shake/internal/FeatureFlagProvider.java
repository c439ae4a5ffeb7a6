package com.syvinor.shake.internal;

/**
 * The name most components know the SDK switches by, with the second names some of them call.
 */
public interface FeatureFlagProvider extends FeatureFlags {

    /**
     * Same value as isSdkInitialized, under the name most callers use.
     */
    default boolean isInitialized() {
        return isSdkInitialized();
    }
}
