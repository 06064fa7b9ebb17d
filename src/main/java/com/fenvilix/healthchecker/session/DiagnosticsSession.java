/*
 * Holds one process-wide diagnostics session bound to the application context, built lazily by
 * get() and then reused. On first use init restores the last merged UsageSummary saved as an
 * Outcome, or builds a new one, then creates a TestManager with the standard tests and subscribes
 * to the test result bus. Each result from the bus is merged field by field into the held summary,
 * the partial result is uploaded, the merged one is saved back, and a derived DeviceTradeInfo is
 * rebuilt from it. The button flags and image info are plain shared state set and read by other
 * callers.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.state.GsonDateAdapter;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultConverter;
import com.fenvilix.healthchecker.session.evaluation.ITestProvider;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTests;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.upload.retrofit.UsageSummaryWS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public class DiagnosticsSession extends ContextWrapper implements TestResultBus.TestResultInterface {

    /**
     * Outcome feature key under which the merged summary is stored and looked up;
     * STORED_USAGE_SUMMARY_OBJ is the value key that holds its JSON.
     */
    private static final String STORED_USAGE_SUMMARY = "STORED_USAGE_SUMMARY";
    private static final String STORED_USAGE_SUMMARY_OBJ = "STORED_USAGE_SUMMARY_OBJ";
    private static volatile DiagnosticsSession instance;

    /**
     * Overwritten by init, so callers of get() see either the restored summary or one from
     * UsageSummaryManager.create.
     */
    private UsageSummary usageResults = new UsageSummary();
    private TestManager testManager;
    private DeviceTradeInfo deviceTradeInfo;
    private ImageInfo imageInfo;
    private boolean hasReceivedHomeButton;
    private boolean hasReceivedPowerButton;
    private boolean waitingForPowerButton;

    public boolean hasReceivedHomeButton() {
        return hasReceivedHomeButton;
    }

    public void setHasReceivedHomeButton(boolean hasReceivedHomeButton) {
        this.hasReceivedHomeButton = hasReceivedHomeButton;
    }

    public boolean hasReceivedPowerButton() {
        return hasReceivedPowerButton;
    }

    public void setHasReceivedPowerButton(boolean hasReceivedPowerButton) {
        this.hasReceivedPowerButton = hasReceivedPowerButton;
    }

    public boolean isWaitingForPowerButton() {
        return waitingForPowerButton;
    }

    public void setWaitingForPowerButton(boolean waitingForPowerButton) {
        this.waitingForPowerButton = waitingForPowerButton;
    }

    /**
     * Get the current device trade info object; may be null if it has not been created yet.
     */
    public DeviceTradeInfo getDeviceTradeInfo() {
        return deviceTradeInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    private DiagnosticsSession(Context base) {
        super(base);
    }

    /**
     * The first caller's context is swapped for its application context, so the singleton does not
     * hold on to an activity; later calls ignore the argument and return the same instance.
     */
    public static synchronized DiagnosticsSession get(Context context) {
        if (instance == null) {
            synchronized (DiagnosticsSession.class) {
                if (instance == null) {
                    instance = new DiagnosticsSession(context.getApplicationContext());
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {
        // A stored summary takes priority over a fresh one, so merged results carry over into a
        // new process.
        usageResults = getStoredUsageSummary();
        if(usageResults == null) {
            UsageSummaryManager manager = new UsageSummaryManager();
            usageResults = manager.create(this);
        }
        testManager = new TestManager(this);
        testManager.setTestProvider(new StandardTests());
        // Subscribing registers this instance for onTestResult, which uses usageResults and
        // testManager, so it comes after both are set.
        TestResultBus.subscribeToTestResults(this);
    }

    public void setTestProvider(ITestProvider provider) {
        testManager.setTestProvider(provider);
    }

    public ArrayList<Object> getTestList() {
        return testManager.getTestList();
    }

    private UsageSummary getStoredUsageSummary() {
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Date.class, new GsonDateAdapter()).
                create();

        // Reads back what storeUsageSummary writes, using the same feature key, value key and Date
        // adapter so dates round-trip in one format.
        Outcome outcome = new OutcomeDao(this).getItem(STORED_USAGE_SUMMARY);
        UsageSummary result = null;
        if (outcome != null) {
            String serializedUsageSummary =
                    String.valueOf((Object) outcome.getValue(STORED_USAGE_SUMMARY_OBJ));
            result = gson.fromJson(serializedUsageSummary, UsageSummary.class);
        }
        return result;
    }

    public void storeUsageSummary(UsageSummary usageSummary) {
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Date.class, new GsonDateAdapter()).
                create();

        // A new Outcome is built on every call under the fixed feature key, holding the whole
        // summary as one JSON string.
        Outcome outcome = new Outcome();
        outcome.feature = STORED_USAGE_SUMMARY;
        outcome.state = Outcome.State.SUCCESS;

        outcome.setValue(STORED_USAGE_SUMMARY_OBJ, gson.toJson(usageSummary));
        OutcomeEvent.storeOutcome(this, outcome);
    }

    public void invalidateStateResults() {
        UsageSummaryManager manager = new UsageSummaryManager();
        // The held summary is replaced by what populateSummary returns; nothing is persisted here,
        // so the change lasts past a restart only after a later storeUsageSummary.
        usageResults = manager.populateSummary(this, usageResults);
    }

    public UsageSummary getUsageResults() {
        return usageResults;
    }

    public int getNumberTestsAvailable() {
        return testManager.countAvailableTests();
    }

    public int getNumberTestsComplete() {
        return testManager.countCompletedTests();
    }

    public long getPercentageTestsComplete() {
        return testManager.getPercentageCompleted();
    }

    /**
     * Try to get an existing deviceTradeInfo, if it doesn't exist, create a new device trade info
     * and return it.
     * @return a valid device trade summary object that should reflect the state of the diagnostic
     * application.
     */
    public DeviceTradeInfo getCurrentOrStoredDeviceTradeInfo() {
        // Cached until refreshDeviceTradeInfo or a test result rebuilds it, so repeated calls
        // return the same object.
        if(deviceTradeInfo == null) {
            deviceTradeInfo = createDeviceTradeInfo();
        }
        return deviceTradeInfo;
    }

    private DeviceTradeInfo createDeviceTradeInfo() {
        DeviceTradeInfo tradeInfo = new DeviceTradeInfo();
        tradeInfo.wifiBroken = getUsageResults().getWifiBroken();
        // Tri-state Boolean fields become "TRUE", "FALSE" or, when null, "INDETERMINATE"; this
        // override field is the exception and maps null to "FALSE".
        tradeInfo.batteryHoldingCharge_Override = (getUsageResults().getBatteryHoldingCharge_Override() != null ?
                getUsageResults().getBatteryHoldingCharge_Override().booleanValue() ? "TRUE" : "FALSE"
                : "FALSE");
        tradeInfo.screenCracked = (getUsageResults().isScreenCracked() != null ?
                getUsageResults().isScreenCracked() ? "TRUE" : "FALSE"
                : "INDETERMINATE");
        tradeInfo.lcdBroken = getUsageResults().getLcdBroken();
        tradeInfo.cellDataBroken = getUsageResults().getCellDataBroken();
        tradeInfo.batteryChargeBroken = (getUsageResults().getBatteryChargeBroken() != null ?
                getUsageResults().getBatteryChargeBroken() ? "TRUE" : "FALSE"
                : "INDETERMINATE");
        tradeInfo.batteryHoldingCharge = (getUsageResults().getBatteryHoldingCharge() != null ?
                getUsageResults().getBatteryHoldingCharge() ? "TRUE" : "FALSE"
                : "INDETERMINATE");
        // The sensor fields are copied as they are, null included.
        tradeInfo.accelerometer = (getUsageResults().getAccelerometeFunctional() != null ?
                getUsageResults().getAccelerometeFunctional() : null);
        tradeInfo.gyroscope = (getUsageResults().getGyroscopeFunctional() != null ?
                getUsageResults().getGyroscopeFunctional() : null);
        tradeInfo.magnetometer = (getUsageResults().getMagnetometerFunctional() != null ?
                getUsageResults().getMagnetometerFunctional() : null);
        tradeInfo.volumeUpButton = getUsageResults().getVolumeUpButtonFunctional();
        tradeInfo.volumeDownButton = getUsageResults().getVolumeDownButtonFunctional();
        tradeInfo.muteButton = getUsageResults().getMuteButtonFunctional();
        tradeInfo.powerButton = getUsageResults().getPowerButtonFunctional();
        tradeInfo.homeButton = getUsageResults().getHomeButtonFunctional();
        // A questionnaire already on the previous trade info is carried over when rebuilding, so
        // only the first build, or one where it is still null, asks TradeManager.
        if(deviceTradeInfo != null && null != deviceTradeInfo.completedQuestionnaire) {
            tradeInfo.completedQuestionnaire = deviceTradeInfo.completedQuestionnaire;
        } else {
            tradeInfo.completedQuestionnaire = TradeManager.getInstance(getApplicationContext()).getCompletedQuestionnaire();
        }
        return tradeInfo;
    }

    private void uploadUsageSummary(UsageSummary results) {
        UsageSummaryWS.upload(this, results);
    }

    @Override
    public void onTestResult(TestResult testResult) {
        // A null result is ignored with no upload, store or refresh.
        if(testResult != null) {
            UsageSummary newResult = TestResultConverter.convertToUsageSummary(testResult);
            // Only fields declared directly on the result's class are walked, and the same-named
            // field on the held summary is overwritten when the new value is not null. Any
            // primitive field boxes to a non-null value, so it is always copied, even at its
            // default.
            for (Field field : newResult.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                try {
                    Object newValue = field.get(newResult);
                    if (newValue != null) {
                        Field mainField = usageResults.getClass().getDeclaredField(field.getName());
                        mainField.setAccessible(true);
                        mainField.set(usageResults, newValue);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            // Only the partial result is uploaded, while the full merged summary is saved, and the
            // trade info is then rebuilt from the merged values.
            uploadUsageSummary(newResult);
            storeUsageSummary(usageResults);
            refreshDeviceTradeInfo();
        }

    }

    /**
     * Callers that change usageResults outside onTestResult, such as through
     * invalidateStateResults, need this call for getDeviceTradeInfo to reflect the change.
     */
    public void refreshDeviceTradeInfo() {
        deviceTradeInfo = createDeviceTradeInfo();
    }
}
