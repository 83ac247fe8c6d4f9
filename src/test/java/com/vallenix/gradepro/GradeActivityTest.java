package com.vallenix.gradepro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.vallenix.gradepro.service.SocketService;
import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeActivityTest {

    @Test
    public void startShowsVersionRestoresCacheAndAsksForTheService() throws Exception {
        Utils.saveData(null, Constants.initMsgFile, "{\"title\":\"一号窗口\",\"stopsecond\":7}", false);
        Utils.saveData(null, Constants.personMsgFile, "{\"id\":\"1001\",\"name\":\"张三\",\"part\":\"社保\"}", false);
        try (Terminal t = new Terminal()) {
            assertEquals("V2.9.3", ((TextView) t.view(R.id.label_version)).getText().toString());
            assertEquals("一号窗口", ((TextView) t.view(R.id.label_title)).getText().toString());
            assertEquals("张三", ((TextView) t.view(R.id.label_name)).getText().toString());
            assertEquals("1001", ((TextView) t.view(R.id.label_id)).getText().toString());
            assertEquals(SocketService.class.getName(), t.service.getIntent().getComponent().getClassName());
            t.view(R.id.btn_grade_test).performClick();
            Terminal.idleUntil(() -> "7s".equals(((TextView) t.view(R.id.label_second)).getText().toString()));
        }
    }
}
