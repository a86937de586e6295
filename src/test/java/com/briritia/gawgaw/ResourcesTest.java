/*
 * Reads each type, name and hex ID pinned in public.xml and checks that the runtime resources and
 * the generated R class agree on all three. It then checks the number of pins and that the IDs
 * named left and right in a library's R class equal the app's.
 */
package com.briritia.gawgaw;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyIdTheCodeNamesResolvesToItsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        Matcher pin = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(pins);
        int count = 0;
        while (pin.find()) {
            // Parsed as a long and cast, because IDs of 0x80000000 and above overflow
            // Integer.parseInt; the cast keeps the same 32 bits.
            int id = (int) Long.parseLong(pin.group(3), 16);
            assertEquals(pin.group(2), resources.getResourceEntryName(id));
            assertEquals(pin.group(1), resources.getResourceTypeName(id));
            // Each resource type is a nested class of R, such as R$id, so the field named by the
            // pin must hold the same ID.
            Class<?> type = Class.forName("com.qualelix.gawgaw.R$" + pin.group(1));
            assertEquals(id, type.getField(pin.group(2)).getInt(null));
            count++;
        }
        // A fixed count fails if pins are added to or removed from the file without updating the
        // test.
        assertEquals(253, count);
        assertEquals(com.qualelix.gawgaw.R.id.left, by.renvivia.R.id.left);
        assertEquals(com.qualelix.gawgaw.R.id.right, by.renvivia.R.id.right);
    }
}
