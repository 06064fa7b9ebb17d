package com.fenvilix.features.core.database.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@Test
	public void serverDevicesAreStoredOncePerTagCodeAndReadBack()
	{
		Context context = RuntimeEnvironment.getApplication();
		Date seen = new Date(1500000000123L);
		new Core().addDevices(context, Collections.singleton(device("K6A", "Old name", seen)));
		new Core().addDevices(context, Collections.singleton(device("K6A", "Pixel", seen)));

		Device stored = new DeviceDao(context).getDevice("K6A");
		assertEquals("Pixel", stored.name);
		assertEquals(seen, stored.lastSeen);
		assertEquals("K6A", stored.getData().getTagCode());
		int rows = 0;
		for (Device device : new DeviceDao(context).getDevices(0))
			if (device.tagCode.equals("K6A"))
				rows++;
		assertEquals(1, rows);
	}

	@Test
	public void serverDevicesWithoutALastSeenDateAreStoredOnceAndListed()
	{
		Context context = RuntimeEnvironment.getApplication();
		new Core().addDevices(context, Collections.singleton(device("N1", "Tablet", null)));
		new Core().addDevices(context, Collections.singleton(device("N1", "Tablet", null)));

		int rows = 0;
		for (Device device : new DeviceDao(context).getDevices(0))
			if (device.tagCode.equals("N1"))
				rows++;
		assertEquals(1, rows);
	}

	@Test
	public void savedLoginIsTheOnlySignedInOne()
	{
		Context context = RuntimeEnvironment.getApplication();
		Date expiry = new Date(1600000000456L);
		new Core().saveLogin(context, "first@example.com", access("k1", expiry));
		new Core().saveLogin(context, "second@example.com", access("k2", expiry));

		Login signedIn = new LoginDao(context).getSignedIn();
		assertEquals("second@example.com", signedIn.email);
		assertEquals("k2", signedIn.key);
		assertEquals(expiry, signedIn.expiry);
		assertFalse(new LoginDao(context).getLogin("first@example.com").signedIn);
	}

	private static DeviceDTO device(String tagCode, String name, Date lastSeen)
	{
		DeviceDTO dto = new DeviceDTO();
		dto.setTagCode(tagCode);
		dto.setName(name);
		dto.setLastSeen(lastSeen);
		return dto;
	}

	private static UserAccessDTO access(String key, Date expiry)
	{
		AccessTokenDTO token = new AccessTokenDTO();
		token.setKey(key);
		token.setSecret("secret");
		token.setExpiry(expiry);
		UserAccessDTO access = new UserAccessDTO();
		access.setAccessTokenDTO(token);
		return access;
	}
}
