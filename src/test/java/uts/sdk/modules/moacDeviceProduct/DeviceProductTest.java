package uts.sdk.modules.moacDeviceProduct;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceProductTest {

    @Test
    public void productNameIsTheFirstMarketingNameThatIsNoCodeOrModel() {
        ShadowBuild.setModel("P40 Pro");
        ShadowSystemProperties.override("ro.product.marketname", "unknown");
        ShadowSystemProperties.override("ro.product.odm.marketname", "MEIZU-16T");
        ShadowSystemProperties.override("ro.product.vendor.marketname", "p40 pro");
        ShadowSystemProperties.override("ro.config.marketing_name", "HUAWEI P40 Pro");
        ShadowSystemProperties.override("const.product.name", "Later Name");
        assertEquals("HUAWEI P40 Pro", IndexKt.getProductNameSyncByJs());
    }

    @Test
    public void noMarketingNameGivesEmpty() {
        ShadowSystemProperties.override("ro.product.marketname", "22081212C");
        assertEquals("", IndexKt.getProductNameSyncByJs());
    }
}
