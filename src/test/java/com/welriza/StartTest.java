package com.welriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jallelin.MainActivity;
import com.welriza.util.StaticVar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstLaunchCopiesDataAndOpensTheMap() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		File root = new File(Environment.getExternalStorageDirectory(), "smart_ld");
		assertTrue(new File(root, "databases/smartld.db3").exists());
		assertTrue(new File(root, "data/thematic.txt").exists());
		assertEquals("娄底市", StaticVar.CITYNAME);
		assertNotNull(MainActivity.mapThematicDatas.get("各市州人口数量"));
		assertNotNull(main);
	}
}
