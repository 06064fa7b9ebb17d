package com.fenvilix.features.metrics.events;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutcomeEventTest
{
	@Test
	public void storedOutcomeIsReadBackAndReplacedPerFeature()
	{
		Context context = RuntimeEnvironment.getApplication();
		Date expiry = new Date(1500000000000L);

		Outcome first = new Outcome();
		first.feature = "Trade_UPTO";
		first.state = Outcome.State.SUCCESS;
		first.setValue("price", "120");
		OutcomeEvent.storeOutcome(context, first);

		Outcome second = new Outcome();
		second.feature = "TRADE_upto";
		second.state = Outcome.State.FAIL;
		second.setValue("expiry", expiry);
		OutcomeEvent.storeOutcome(context, second);

		Outcome stored = new OutcomeDao(context).getItem("trade_upto");
		assertEquals(Outcome.State.FAIL, stored.state);
		assertEquals(expiry, stored.getValue("EXPIRY"));
		assertEquals(null, stored.getValue("PRICE"));
		Cursor c = new OutcomeDao(context).getDatabase().rawQuery("select count(*) from OUTCOME_TABLE where FEATURE = 'TRADE_UPTO'", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}
}
