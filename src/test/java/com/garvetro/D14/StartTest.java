package com.garvetro.D14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetro.host.ShadowNativeFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startUnpausesTheGame() {
        ShadowNativeFunctions.marketDefine = 0;
        DuelsLoader loader = Host.start().get();
        System.out.println(ShadowNativeFunctions.calls());
        System.out.println(AppEnvironmentInfo.appOBBDirectory);
        assertTrue(Host.count("onAppToForeground") >= 1);
    }
}
