package com.fenvilix.core.multidevice.features.registration.spinner;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvilix.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryDTOTest
{
	@Test
	public void countryListSplitsNameAndPrefixFromTheAppsArray()
	{
		Context context = RuntimeEnvironment.getApplication();
		String[] countries = context.getResources().getStringArray(R.array.common__countries);
		List<CountryDTO> list = CountryDTO.createCountryList(countries);

		assertEquals(countries.length, list.size());
		assertEquals("United Kingdom", list.get(0).getName());
		assertEquals("+44", list.get(0).getPrefix());
	}
}
