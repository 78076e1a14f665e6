package com.am.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	@Test
	public void samplesByPowersOfTwoWhileBothSidesStayLargeEnough() {
		assertEquals(1, BitmapUtils.sampleSize(400, 300, 500, 500));
		assertEquals(2, BitmapUtils.sampleSize(800, 600, 200, 200));
		assertEquals(4, BitmapUtils.sampleSize(4000, 3000, 500, 500));
		// the shorter side decides
		assertEquals(2, BitmapUtils.sampleSize(4000, 600, 250, 250));
		// a view not laid out yet asks for 0: no sampling
		assertEquals(1, BitmapUtils.sampleSize(4000, 3000, 0, 0));
	}
}
