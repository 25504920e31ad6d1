package com.altabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altabex.properties.PropertiesFactory;
import com.altabex.properties.SDConfigType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDPropertiesHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedConfigLoadsBack() throws Exception {
        File file = new File(tmp.getRoot(), "config.xml");
        SDPropertiesHelper.saveConfigCache(file, PropertiesFactory.eINSTANCE.createSDConfigType());
        assertTrue(new String(FileUtil.readFile(file), "UTF-8").contains(PropertiesFactory.NS_URI));

        PrintStream err = System.err;
        ByteArrayOutputStream errText = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errText, true));
        SDConfigType config;
        try {
            config = SDPropertiesHelper.getConfig(file);
        } finally {
            System.setErr(err);
        }
        assertEquals("", errText.toString());
        assertNotNull(config.eResource());
    }
}
