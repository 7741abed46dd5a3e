/*
 * Reads the pinned resource declarations from public.xml as text. For every string or xml entry it
 * compares that name's id in the R$string or R$xml classes of this package with the id in the
 * generated R classes.
 */
package com.solvavan.superrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every string and xml name that res/ pins keeps the id the code was built with.
 */
public class ResourceIdsTest {

    @Test
    public void pinnedIdsKeepTheirValues() throws Exception {
        String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // Group 1 is the resource type and group 2 is the name; other resource types never match.
        Matcher m = Pattern.compile("<public type=\"(string|xml)\" name=\"(\\w+)\"").matcher(pins);
        int checked = 0;
        while (m.find()) {
            boolean string = m.group(1).equals("string");
            Class<?> built = string ? R$string.class : R$xml.class;
            Class<?> generated = string ? com.jkeasyvoice.recorder.R.string.class : com.jkeasyvoice.recorder.R.xml.class;
            String name = m.group(2);
            assertEquals(name, built.getField(name).getInt(null), generated.getField(name).getInt(null));
            checked++;
        }
        // The lower bound makes the test fail if the pattern stops matching entries, rather than
        // passing after checking nothing.
        assertTrue(checked >= 178);
    }
}
