/*
 * Checks the class-path font registry factory: a PDF rendered with the Reports Sans family must
 * embed DejaVuSans. Creating a registry must fail when the classes property names no loadable
 * class or when the families file is not found.
 */
package org.brarimex.foundation3.reports.extensions;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JRRuntimeException;

import org.brarimex.foundation3.reports.impl.DataSourceFactory;
import org.brarimex.foundation3.reports.impl.DataSourceReportEngine;
import org.brarimex.foundation3.reports.impl.DataSourceReportEngineTest;
import org.brarimex.foundation3.reports.model.Report;
import org.junit.Test;

public class ClassPathFontExtensionsRegistryFactoryTest {

    @Test
    public void registeredFamilyIsEmbeddedInPdf() throws Exception {
        DataSourceReportEngine engine = new DataSourceReportEngine(new File("."));
        // One row with item set to apples, giving the report text to draw in the font.
        engine.setDataSource(DataSourceFactory.getSourceMap(
                Collections.<Map<String, ?>>singletonList(Collections.singletonMap("item", "apples"))));
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        engine.execute(new Report("fonts", "pdf", null), DataSourceReportEngineTest.stream(
                DataSourceReportEngineTest.jrxml("Reports Sans")), os);

        // ISO-8859-1 maps each byte to one char; an embedded font subset is named with a tag and a
        // plus sign before the font name.
        assertTrue(new String(os.toByteArray(), StandardCharsets.ISO_8859_1).contains("+DejaVuSans"));
    }

    @Test(expected = JRRuntimeException.class)
    public void noLoadableClassIsRefused() {
        JRPropertiesMap properties = new JRPropertiesMap();
        // Property names carry the registry id f, the same id passed to createRegistry.
        properties.setProperty("net.sf.jasperreports.extension.f.classes", "no.such.Clazz");
        properties.setProperty("net.sf.jasperreports.extension.f.families", "fonts.xml");
        new ClassPathFontExtensionsRegistryFactory().createRegistry("f", properties);
    }

    @Test(expected = JRRuntimeException.class)
    public void noFamilyFoundIsRefused() {
        JRPropertiesMap properties = new JRPropertiesMap();
        properties.setProperty("net.sf.jasperreports.extension.f.classes", getClass().getName());
        // This class loads, but no resource exists at the families path.
        properties.setProperty("net.sf.jasperreports.extension.f.families", "no/such/fonts.xml");
        new ClassPathFontExtensionsRegistryFactory().createRegistry("f", properties);
    }
}
