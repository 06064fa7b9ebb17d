/*
 * Builds the trade mode's list of background test items. It extends the list inherited from
 * TradeTests with one EvaluationItem per extra check: accelerometer, magnetometer, gyroscope,
 * Wi-Fi, cellular data, Google account and PIN lock. Each item's state is read from a freshly
 * created TestResultProvider, and its title comes from a string resource. The PIN lock item is
 * added only when the diagnostics settings enable the PIN check.
 */
package com.fenvilix.core.features;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.tests.TradeTests;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;

/**
 *  Background tests for trade
 *
 *  Inherits background tests for health checker and others like OEM lock, accelerometer, and gyroscope (already done
 *  during health checker session)
 */
public class TradeBackgroundTestProvider extends TradeTests
{
	@Override
	public ArrayList<Object> getTestList(Context context)
	{
		// The inherited list is extended in place and returned, so its items come first and the
		// items below follow in the order they are added here.
		ArrayList<Object> list = super.getTestList(context);

		TestResultProvider testResultProvider = new TestResultProvider(context);

        // One variable is reused, but each block assigns it a new EvaluationItem, so every list
        // entry is a separate object.
        EvaluationItem condition;

        TestResult accelerometerResult = testResultProvider.getAccelerometerResult();
		condition = new EvaluationItem();
		condition.id = "ACCELEROMETER";
		condition.title = context.getString(R.string.health_checker__accelerometer_functions);
		condition.state = accelerometerResult.getState();
		// hasChevron is false on every item added here.
		condition.hasChevron = false;
		list.add(condition);


        TestResult magnetometerResult = testResultProvider.getMagnetometerResult();
        condition = new EvaluationItem();
        condition.id = "MAGNETOMETER";
        condition.title = context.getString(R.string.health_checker__magnetometer_functions);
        condition.state = magnetometerResult.getState();
        condition.hasChevron = false;
        list.add(condition);


        TestResult gyroscopeResult = testResultProvider.getGyroscopeResult();
		condition = new EvaluationItem();
		condition.id = "GYROSCOPE";
		condition.title = context.getString(R.string.health_checker__gyroscope_functions);
		condition.state = gyroscopeResult.getState();
		condition.hasChevron = false;
		list.add(condition);


		TestResult wifiResult = testResultProvider.getWifiResult();
		condition = new EvaluationItem();
		condition.id = "WIFI";
		condition.title = context.getString(R.string.health_checker__wifi_functions);
		condition.state = wifiResult.getState();
		condition.hasChevron = false;
		list.add(condition);


        condition = new EvaluationItem();
        condition.id = "DEVICE_CELL_DATA";
        condition.title = context.getString(R.string.health_checker__cellular_data_functions);
        condition.state = testResultProvider.getCellDataResult().getState();
        condition.hasChevron = false;
        list.add(condition);

        // The Google account item takes its state from the signed-out result rather than from a
        // signed-in check.
        condition = new EvaluationItem();
        condition.id = "DEVICE_ACCOUNT";
        condition.title = context.getString(R.string.health_checker__google);
        condition.state = testResultProvider.getGoogleSignedOutResult().getState();
        condition.hasChevron = false;
        list.add(condition);

        // The PIN lock item and its lock screen result are always built and queried, but the item
        // is added to the list only when isPinCheckEnabled returns true.
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        condition = new EvaluationItem();
        condition.id = "PIN_LOCK";
        condition.title = context.getString(R.string.health_checker__oem_lock_disabled);
        condition.state = testResultProvider.getLockScreenDisabledResult().getState();
        condition.hasChevron = false;
        if (settingsAdapter.isPinCheckEnabled())
        {
            list.add(condition);
        }

		return list;
	}    
}
