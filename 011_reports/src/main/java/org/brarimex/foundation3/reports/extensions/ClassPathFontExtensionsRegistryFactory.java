/*
 * Builds a JasperReports extensions registry of font families found on the class path.
 * createRegistry first resolves the class names listed under the registry's .classes properties.
 * It then opens each resource location listed under the .families properties through those
 * classes' loaders and hands each stream, with its class, to ClassPathFontExtensionHelper for
 * parsing. All parsed families go into one list, which the nested FontExtensionsRegistry returns
 * whenever JasperReports asks for FontFamily extensions.
 */
package org.brarimex.foundation3.reports.extensions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fonts.FontFamily;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassPathFontExtensionsRegistryFactory
        implements
            ExtensionsRegistryFactory
{
    private static final Logger _logger = LoggerFactory.getLogger(ClassPathFontExtensionsRegistryFactory.class);
    
    /**
     * Suffixes appended to "net.sf.jasperreports.extension.<registryId>" to form the property
     * prefixes read by createRegistry; for registryId "fonts" the class prefix becomes
     * "net.sf.jasperreports.extension.fonts.classes".
     */
    private static final String PROPERTY_CLASSES = ".classes";
    private static final String PROPERTY_FAMILIES = ".families";

    @Override
    public ExtensionsRegistry createRegistry(final String registryId,
            final JRPropertiesMap properties)
    {
        
        /* Load classes */

        List<JRPropertiesUtil.PropertySuffix> classNameProperties = 
                JRPropertiesUtil.getProperties(properties,
                        "net.sf.jasperreports.extension." + registryId + PROPERTY_CLASSES);
        
        // Classes that cannot be found are logged and skipped, so this list may end up shorter
        // than the property list.
        List<Class<?>> classes = 
                new ArrayList<Class<?>>(classNameProperties.size());
        
        for (JRPropertiesUtil.PropertySuffix propertySuffix : classNameProperties)
        {
            String className = propertySuffix.getValue();

            try
            {
                classes.add(Class.forName(className.trim()));
            }
            catch (ClassNotFoundException e)
            {
                String rawMessage = Messages.getString("ClassPathFontExtensionsRegistryFactory.2");
                
                if (_logger.isWarnEnabled())
                {
                    _logger.warn(String.format(rawMessage, className));
                }
            }
        }
        
        // Without at least one loaded class there is no class loader to search for font resources,
        // so creation fails instead of returning an empty registry.
        if (classes.size() == 0)
        {
            throw new JRRuntimeException(Messages.getString("ClassPathFontExtensionsRegistryFactory.3"));
        }
        
        /* Load font families */

        List<JRPropertiesUtil.PropertySuffix> fontFamiliesProperties = 
                JRPropertiesUtil.getProperties(properties, 
                        "net.sf.jasperreports.extension." + registryId + PROPERTY_FAMILIES);
        
        List<FontFamily> fontFamilies = new ArrayList<FontFamily>();
        
        for (JRPropertiesUtil.PropertySuffix propertySuffix : fontFamiliesProperties)
        {
            String fontFamiliesLocation = propertySuffix.getValue().trim();
            
            // Stays null unless some loader both finds and successfully parses this location,
            // which is what triggers the not-found warning below.
            List<FontFamily> family = null;
            
            // Tracks, for this location only, the loaders that already yielded families; a loader
            // is recorded only after a successful parse, so after a failed parse the next class
            // sharing that loader tries again.
            List<ClassLoader> loaders = new ArrayList<ClassLoader>();
            
            // Each location is tried with every class whose loader has not loaded it yet. If
            // several loaders find it, its families are added once per loader.
            for (Class<?> clazz : classes)
            {
                ClassLoader loader = clazz.getClassLoader();
                
                if (loaders.contains(loader))
                {
                    continue;
                }
                
                InputStream is = loader.getResourceAsStream(fontFamiliesLocation);

                if (is != null)
                {
                    // Any Throwable from parsing is logged with the location and class name, and
                    // the loop moves on to the next class.
                    try
                    {
                        family = 
                                ClassPathFontExtensionHelper.
                                    getInstance().loadFontFamilies(is, clazz);
                        
                        fontFamilies.addAll(family);
                        
                        loaders.add(loader);
                    }
                    catch (Throwable e)
                    {
                        if (_logger.isWarnEnabled())
                        {
                            String rawMessage = Messages.getString("ClassPathFontExtensionsRegistryFactory.4");
                            
                            _logger.warn(String.format(rawMessage, fontFamiliesLocation, clazz.getName()), e);
                        }
                    }
                }
            }
            
            if (family == null && _logger.isWarnEnabled())
            {
                String rawMessage = Messages.getString("ClassPathFontExtensionsRegistryFactory.5");
                
                _logger.warn(String.format(rawMessage, fontFamiliesLocation));
            }
        }
        
        // An empty result, whether from no locations, unresolvable ones or locations holding no
        // families, aborts registry creation.
        if (fontFamilies.size() == 0)
        {
            throw new JRRuntimeException(Messages.getString("ClassPathFontExtensionsRegistryFactory.6"));
        }
        
        return new FontExtensionsRegistry(fontFamilies);
    }
    
    public static class FontExtensionsRegistry 
            implements 
                net.sf.jasperreports.extensions.ExtensionsRegistry
    {
        /**
         * Holds the list built by createRegistry as it was passed in, not a copy.
         */
        private final List<FontFamily> _fontFamilies;
        
        private FontExtensionsRegistry(List<FontFamily> fontFamilies)
        {
            _fontFamilies = fontFamilies;
        }

        /**
         * Answers only FontFamily requests; every other extension type gets null.
         */
        @Override
        public List getExtensions(Class extensionType)
        {
            if (FontFamily.class.equals(extensionType))
            {
                return _fontFamilies;
            }
            
            return null;
        }
    }
}
