/*
 * Holds a set of mutable settings, each with a default, read back through getters and written
 * through setters. Each nested *Config class only groups a Builder; global(), javaCrash(),
 * nativeCrash(), anr(), error() and bigImage() are the shown code's only creators of those
 * builders. Every builder method forwards straight to a setter on this same instance. There is no
 * build step, so a value takes effect as soon as it is set and the last write to a field wins.
 * Most setters store input unchanged, but setDeviceId, setBigImageThreshold,
 * setBigImageMinAllocationBytes and setContext change what they store.
 */
package com.common.apm.option;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.common.apm.interfaces.BigImageSourceProvider;
import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;

import java.util.UUID;

@Keep
public class OptionConfig {

    /**
     * The private constructor keeps this class from being instantiated outside OptionConfig; it
     * exists only to group its Builder.
     */
    @Keep
    public static final class GlobalConfig {
        private GlobalConfig() {
        }

        @Keep
        public static final class Builder {
            /**
             * Target of every call on this builder; writes land here at once, so nothing is
             * applied later and the builder needs no terminal method.
             */
            private final OptionConfig optionConfig;

            /**
             * Private, so within the shown code only global() creates this builder, always bound
             * to the OptionConfig it was called on.
             */
            private Builder(OptionConfig optionConfig) {
                this.optionConfig = optionConfig;
            }

            public Builder setDebugMode(boolean debugMode) {
                optionConfig.setDebugMode(debugMode);
                return this;
            }

            /**
             * A null or empty id is replaced by a random UUID inside OptionConfig.setDeviceId, not
             * kept as given.
             */
            public Builder setDeviceId(String deviceId) {
                optionConfig.setDeviceId(deviceId);
                return this;
            }

            public Builder setEventDataExtInterface(EventDataExtInterface edei) {
                optionConfig.setEventDataExtInterface(edei);
                return this;
            }

            public Builder setEventDataReportListener(EventDataReportInterface edri) {
                optionConfig.setEventDataReportListener(edri);
                return this;
            }

            /**
             * Stored as passed, with no range check; the same holds for setLogcatMaxSize below.
             */
            public Builder setEventLogMaxSize(int maxSize) {
                optionConfig.setEventLogMaxSize(maxSize);
                return this;
            }

            public Builder setLogcatMaxSize(int maxSize) {
                optionConfig.setLogcatMaxSize(maxSize);
                return this;
            }

            public Builder setLogger(ILogger logger) {
                optionConfig.setLogger(logger);
                return this;
            }
        }
    }

    @Keep
    public static final class JavaCrashConfig {
        private JavaCrashConfig() {
        }

        @Keep
        public static final class Builder {
            private final OptionConfig optionConfig;

            private Builder(OptionConfig optionConfig) {
                this.optionConfig = optionConfig;
            }

            public Builder setEnable(boolean enable) {
                optionConfig.setEnableJavaCrash(enable);
                return this;
            }

            /**
             * The sampling value is not range-checked here or in setJavaCrashSampling; any int is
             * stored.
             */
            public Builder setSampling(int sampling) {
                optionConfig.setJavaCrashSampling(sampling);
                return this;
            }
        }
    }

    @Keep
    public static final class NativeCrashConfig {
        private NativeCrashConfig() {
        }

        @Keep
        public static final class Builder {
            private final OptionConfig optionConfig;

            private Builder(OptionConfig optionConfig) {
                this.optionConfig = optionConfig;
            }

            public Builder setEnable(boolean enable) {
                optionConfig.setEnableNativeCrash(enable);
                return this;
            }

            public Builder setSampling(int sampling) {
                optionConfig.setNativeCrashSampling(sampling);
                return this;
            }
        }
    }

    @Keep
    public static final class AnrConfig {
        private AnrConfig() {
        }

        @Keep
        public static final class Builder {
            private final OptionConfig optionConfig;

            private Builder(OptionConfig optionConfig) {
                this.optionConfig = optionConfig;
            }

            public Builder setEnable(boolean enable) {
                optionConfig.setEnableAnr(enable);
                return this;
            }

            public Builder setSampling(int sampling) {
                optionConfig.setAnrSampling(sampling);
                return this;
            }
        }
    }

    @Keep
    public static final class ErrorConfig {
        private ErrorConfig() {
        }

        @Keep
        public static final class Builder {
            private final OptionConfig optionConfig;

            private Builder(OptionConfig optionConfig) {
                this.optionConfig = optionConfig;
            }

            /**
             * ErrorConfig has no enable switch, only sampling, unlike the crash and ANR groups.
             */
            public Builder setSampling(int sampling) {
                optionConfig.setErrorSampling(sampling);
                return this;
            }
        }
    }

    @Keep
    public static final class BigImageConfig {
        private BigImageConfig() {
        }

        @Keep
        public static final class Builder {
            private final OptionConfig optionConfig;

            private Builder(OptionConfig optionConfig) {
                this.optionConfig = optionConfig;
            }

            public Builder setEnable(boolean enable) {
                optionConfig.setBigImageReport(enable);
                return this;
            }

            public Builder setSampling(int sampling) {
                optionConfig.setBigImageSampling(sampling);
                return this;
            }

            /**
             * Values below 1.5, NaN or infinity are stored as 1.5; for example 1.2f becomes 1.5f
             * while 2.0f is kept.
             */
            public Builder setThreshold(float threshold) {
                optionConfig.setBigImageThreshold(threshold);
                return this;
            }

            /**
             * Negative values are clamped to 0 by the setter, so -512 is stored as 0 and 4096 as
             * 4096.
             */
            public Builder setMinAllocationBytes(long minAllocationBytes) {
                optionConfig.setBigImageMinAllocationBytes(minAllocationBytes);
                return this;
            }

            /**
             * Stored as given, including null; no check is made on the provider.
             */
            public Builder setSourceProvider(BigImageSourceProvider provider) {
                optionConfig.setBigImageSourceProvider(provider);
                return this;
            }

            public Builder setPreviewReport(boolean enabled) {
                optionConfig.setBigImagePreviewReport(enabled);
                return this;
            }

            public Builder setPreviewSampling(int sampling) {
                optionConfig.setBigImagePreviewSampling(sampling);
                return this;
            }

            public Builder setPreviewOnlyWhenUntraceable(boolean untraceable) {
                optionConfig.setBigImagePreviewOnlyWhenUntraceable(untraceable);
                return this;
            }
        }
    }

    /**
     * Each call returns a new builder, but all builders from one config write the same fields, so
     * global().setDebugMode(true) followed by global().setDebugMode(false) leaves debug mode off.
     */
    public GlobalConfig.Builder global() {
        return new GlobalConfig.Builder(this);
    }

    public JavaCrashConfig.Builder javaCrash() {
        return new JavaCrashConfig.Builder(this);
    }

    public NativeCrashConfig.Builder nativeCrash() {
        return new NativeCrashConfig.Builder(this);
    }

    public AnrConfig.Builder anr() {
        return new AnrConfig.Builder(this);
    }

    public ErrorConfig.Builder error() {
        return new ErrorConfig.Builder(this);
    }

    public BigImageConfig.Builder bigImage() {
        return new BigImageConfig.Builder(this);
    }

    /**
     * global
     */
    private EventDataReportInterface mDataReportInterface;
    private EventDataExtInterface mDataExtInterface;
    private ILogger logger;
    private boolean debugMode = false;
    private Context mContext;
    /**
     * A fresh random UUID per OptionConfig instance, so two configs carry different ids unless one
     * is set explicitly.
     */
    private String mDeviceId = UUID.randomUUID().toString();
    /**
     * Default is 20 * 1024 = 20480.
     */
    private int logcatMaxSize = 20 * 1024;
    /**
     * No builder method sets this; only setLogcatMaxLines changes it.
     */
    private int logcatMaxLines = 500;
    private int eventLogMaxSize = 1000;

    /**
     * java crash
     */
    private boolean isEnableJavaCrash = true;
    /**
     * Java crash, native crash, ANR and error sampling all default to 100, while the big image
     * sampling values default to 1.
     */
    private int javaCrashSampling = 100;

    /**
     * native crash
     */
    private boolean isEnableNativeCrash = true;
    private int nativeCrashSampling = 100;

    /**
     * anr
     */
    private boolean isEnableAnr = true;
    private int anrSampling = 100;

    /**
     * error
     */
    private int errorSampling = 100;
    /**
     * Big image reporting starts disabled, unlike Java crash, native crash and ANR, which start
     * enabled.
     */
    private boolean isBigImageReport = false;
    /**
     * 1.5f is both the default and the lowest value setBigImageThreshold will store.
     */
    private float bigImageThreshold = 1.5f;
    private int bigImageSampling = 1;
    /**
     * Default 0; setBigImageMinAllocationBytes keeps this field from going negative.
     */
    private long bigImageMinAllocationBytes = 0L;
    private boolean bigImagePreviewReport = false;
    private int bigImagePreviewSampling = 1;
    /**
     * Starts true, while the preview report switch it pairs with starts false.
     */
    private boolean bigImagePreviewOnlyWhenUntraceable = true;
    private BigImageSourceProvider bigImageSourceProvider;
    /**
     * Both signal flags default to true and have no builder method; only their direct setters
     * change them.
     */
    private boolean isEnableSignalChaining = true;
    private boolean isEnableSignalWatcher = true;

    /**
     * common
     */
    public String getSDKVersion() {
        // Returns a fixed literal rather than a stored field, so no setter can change it.
        return "1.2.8";
    }

    public boolean isEnableSignalChaining() {
        return isEnableSignalChaining;
    }

    /**
     * Not deprecated and returns this, so it can be chained on the config itself.
     */
    public OptionConfig setEnableSignalChaining(boolean enableSignalChaining) {
        this.isEnableSignalChaining = enableSignalChaining;
        return this;
    }

    public boolean isEnableSignalWatcher() {
        return isEnableSignalWatcher;
    }

    public OptionConfig setEnableSignalWatcher(boolean enableSignalWatcher) {
        this.isEnableSignalWatcher = enableSignalWatcher;
        return this;
    }

    @Deprecated
    public OptionConfig setDeviceId(String deviceId) {
        // TextUtils.isEmpty is true for both null and "", and each such call draws a new UUID, so
        // passing "" twice yields two different ids.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        this.mDeviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    @Deprecated
    public OptionConfig setEventDataReportListener(EventDataReportInterface eventDataReportListener) {
        this.mDataReportInterface = eventDataReportListener;
        return this;
    }

    public EventDataReportInterface getDataReportInterface() {
        return mDataReportInterface;
    }

    @Deprecated
    public OptionConfig setContext(Context context) {
        // A null argument throws NullPointerException here; otherwise the stored object is the
        // argument's application context rather than the argument itself, and no builder sets it.
        this.mContext = context.getApplicationContext();
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    @Deprecated
    public OptionConfig setEventDataExtInterface(EventDataExtInterface eventDataExtInterface) {
        this.mDataExtInterface = eventDataExtInterface;
        return this;
    }

    public EventDataExtInterface getDataExtInterface() {
        return mDataExtInterface;
    }

    @Deprecated
    public OptionConfig setLogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public ILogger getLogger() {
        return logger;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    @Deprecated
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getLogcatMaxSize() {
        return logcatMaxSize;
    }

    @Deprecated
    public void setLogcatMaxSize(int maxSize) {
        logcatMaxSize = maxSize;
    }

    public int getLogcatMaxLines() {
        return logcatMaxLines;
    }

    /**
     * Not deprecated and not reachable from any builder; stores the value without checks.
     */
    public OptionConfig setLogcatMaxLines(int maxLines) {
        this.logcatMaxLines = maxLines;
        return this;
    }

    public int getEventLogMaxSize() {
        return eventLogMaxSize;
    }

    @Deprecated
    public void setEventLogMaxSize(int maxSize) {
        eventLogMaxSize = maxSize;
    }

    /**
     * java crash
     */
    public boolean isEnableJavaCrash() {
        return isEnableJavaCrash;
    }

    @Deprecated
    public OptionConfig setEnableJavaCrash(boolean enableJavaCrash) {
        this.isEnableJavaCrash = enableJavaCrash;
        return this;
    }

    public int getJavaCrashSampling() {
        return javaCrashSampling;
    }

    @Deprecated
    public void setJavaCrashSampling(int sampling) {
        // Returns void, so chaining goes through JavaCrashConfig.Builder.setSampling.
        this.javaCrashSampling = sampling;
    }

    /**
     * native crash
     */
    public boolean isEnableNativeCrash() {
        return isEnableNativeCrash;
    }

    @Deprecated
    public OptionConfig setEnableNativeCrash(boolean enableNativeCrash) {
        this.isEnableNativeCrash = enableNativeCrash;
        return this;
    }

    public int getNativeCrashSampling() {
        return nativeCrashSampling;
    }

    @Deprecated
    public void setNativeCrashSampling(int sampling) {
        this.nativeCrashSampling = sampling;
    }

    /**
     * anr
     */
    public boolean isEnableAnr() {
        return isEnableAnr;
    }

    @Deprecated
    public OptionConfig setEnableAnr(boolean enableAnr) {
        this.isEnableAnr = enableAnr;
        return this;
    }

    public int getAnrSampling() {
        return anrSampling;
    }

    @Deprecated
    public void setAnrSampling(int sampling) {
        this.anrSampling = sampling;
    }

    /**
     * error
     */
    public int getErrorSampling() {
        return errorSampling;
    }

    @Deprecated
    public void setErrorSampling(int errorSampling) {
        // Also written by the four-argument setSampling, so whichever runs later decides the
        // value.
        this.errorSampling = errorSampling;
    }

    @Deprecated
    public OptionConfig setBigImageReport(boolean bigImageReport) {
        this.isBigImageReport = bigImageReport;
        return this;
    }

    public boolean isBigImageReport() {
        return isBigImageReport;
    }

    @Deprecated
    public OptionConfig setBigImageThreshold(float threshold) {
        // The explicit NaN and infinity tests are needed because NaN < 1.5f is false and positive
        // infinity passes the < check, so both would otherwise be stored.
        if (Float.isNaN(threshold) || Float.isInfinite(threshold) || threshold < 1.5f) {
            this.bigImageThreshold = 1.5f;
        } else {
            this.bigImageThreshold = threshold;
        }
        return this;
    }

    public float getBigImageThreshold() {
        return bigImageThreshold;
    }

    @Deprecated
    public OptionConfig setBigImageSampling(int sampling) {
        // Any int is stored here, including zero or negative values.
        this.bigImageSampling = sampling;
        return this;
    }

    public long getBigImageMinAllocationBytes() {
        return bigImageMinAllocationBytes;
    }

    public int getBigImageSampling() {
        return bigImageSampling;
    }

    @Deprecated
    public OptionConfig setBigImagePreviewReport(boolean bigImagePreviewReport) {
        this.bigImagePreviewReport = bigImagePreviewReport;
        return this;
    }

    public boolean isBigImagePreviewReport() {
        return bigImagePreviewReport;
    }

    @Deprecated
    public OptionConfig setBigImagePreviewSampling(int bigImagePreviewSampling) {
        this.bigImagePreviewSampling = bigImagePreviewSampling;
        return this;
    }

    public int getBigImagePreviewSampling() {
        return bigImagePreviewSampling;
    }

    @Deprecated
    public OptionConfig setBigImagePreviewOnlyWhenUntraceable(boolean previewOnlyWhenUntraceable) {
        this.bigImagePreviewOnlyWhenUntraceable = previewOnlyWhenUntraceable;
        return this;
    }

    public boolean isBigImagePreviewOnlyWhenUntraceable() {
        return bigImagePreviewOnlyWhenUntraceable;
    }

    @Deprecated
    public OptionConfig setBigImageSourceProvider(BigImageSourceProvider bigImageSourceProvider) {
        // May be null; getBigImageSourceProvider then returns null too.
        this.bigImageSourceProvider = bigImageSourceProvider;
        return this;
    }

    public BigImageSourceProvider getBigImageSourceProvider() {
        return bigImageSourceProvider;
    }

    @Deprecated
    public OptionConfig setBigImageMinAllocationBytes(long bigImageMinAllocationBytes) {
        // Math.max keeps the stored value non-negative: -1 becomes 0, while 0 and larger values
        // are kept.
        this.bigImageMinAllocationBytes = Math.max(0L, bigImageMinAllocationBytes);
        return this;
    }

    @Deprecated
    public void setSampling(int javaCrash, int nativeCrash, int anr, int error) {
        this.javaCrashSampling = javaCrash;
        this.nativeCrashSampling = nativeCrash;
        this.anrSampling = anr;
        this.errorSampling = error;
    }
}
