/*
 * Checks that writeData replaces the file rather than appending to it. After a two-line write and
 * then "second", getFileContent returns only "second" followed by a newline.
 */
package com.vallenix.gradepro.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {

    @Test
    public void keepsTheLastStringWritten() {
        Context context = RuntimeEnvironment.getApplication();
        FileHandler files = new FileHandler();
        files.writeData(context, "first\nlonger");
        files.writeData(context, "second");
        assertEquals("second\n", files.getFileContent(context));
    }
}
