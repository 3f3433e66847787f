package jp.co.obraria.android.kidtreasure01.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.obraria.android.kidtreasure01.AppTest;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void topScreenShowsAfterStageListAndBannersLoad() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isInitDone);
        assertTrue(activity.isInitDone());
        assertNotNull(((EscApplication) activity.getApplication()).getStages());
        assertNotNull(activity.findViewById(R.id.btn_newgame));
    }
}
