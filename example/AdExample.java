/*
 * The README's example: what a game does with the library, run against the stand-ins in stubs/
 * (the ad-config server and a channel's ad SDK). It prints what the ad SDK was asked.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import adsdk.AdSdkStub;
import android.app.Activity;
import com.vellalia.base.InterMobAd;
import com.vellalia.base.MobAd;
import com.vellalia.base.callback.InterAdCallback;
import configserver.ConfigServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdExample {
    @Test
    public void game() throws Exception {
        ConfigServer server = new ConfigServer();
        AdSdkStub adSdk = new AdSdkStub("vivo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobAd.mAppid = "10001";
        InterMobAd ad = InterMobAd.getInstance();
        ad.init(MobAd.getInstance(), activity, server.url(), "official", "1.0.0", adSdk);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the settings are asked for one second after init
        for (int i = 0; i < 500 && !adSdk.calls.contains("init 105500001"); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        ad.onResume();

        ad.showInterstitialAd("INTER_AD_1", null);
        ad.showBanner("BANNER_AD_1");
        ad.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", new InterAdCallback() {
            public void onShow() { System.out.println("video shown"); }
            public void onClick() { }
            public void onSkip() { System.out.println("video skipped"); }
            public void onClose() { }
            public void onFail() { }
        });
        ad.showStimulateAd("STIMULATE_AD_1", 0, 0, 320, 480, null);

        System.out.println("The ad SDK was asked: " + adSdk.calls);
        ad.onExit();
        server.stop();
    }
}
