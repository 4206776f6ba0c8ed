/*
 * Static helpers that wrap a list of maps or a list of beans as a JasperReports data source, one
 * row per element, with fields read from map keys or bean properties.
 */
package org.brarimex.foundation3.reports.impl;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class DataSourceFactory {

    public static JRDataSource getSourceMap(List<Map<String, ?>> map) {
        return new JRMapCollectionDataSource(map);
    }

    public static JRDataSource getBeanDataSource(List<Object> collection) {
        return new JRBeanCollectionDataSource(collection);
    }
}
