package org.brarimex.foundation3.core.utils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Returns the version of the jar containing a given class, taken from the class's
 * static getVersion method or the jar manifest's Bundle-Version, or the class name
 * if neither is available.
 */
public class VersionManager
{
	private static HashMap<String, String> s_cache = new HashMap<String, String>();

	public static String getJarVersion(String classname)
	{
		String version = s_cache.get(classname);

		if (version != null)
		{
			return version;
		}

		try
		{
			Class clazz = Class.forName(classname);
			// A missing or failing getVersion method falls back to the class name,
			// and the manifest lookup below still runs.
			try
			{
				Method method = clazz.getMethod("getVersion", (Class[]) null);
				version = (String) method.invoke(null, (Object[]) null);
			}
			catch (Throwable error)
			{
				version = classname;
			}

			// prefer the version recorded in the jar manifest, if any
			InputStream stream = null;

			// Errors in this block keep the getVersion result.
			try
			{
				// get the resource associated with the class
				String classContainer = clazz.getProtectionDomain().getCodeSource().getLocation().toString();

				// if it is a jar, open the manifest and extract the bundle version
				if (classContainer.endsWith(".jar"))
				{
					// For a location of file:/lib/a.jar this builds
					// jar:file:/lib/a.jar!/META-INF/MANIFEST.MF.
					URL manifestUrl = new URL("jar:" + classContainer + "!/" + JarFile.MANIFEST_NAME);
					stream = manifestUrl.openStream();

					Manifest manifest = new Manifest(stream);
					String buildDate = manifest.getMainAttributes().getValue("Bundle-Version");

					if (buildDate != null)
					{
						version = buildDate;
					}
				}
			}
			catch (Throwable error)
			{
				// do nothing
			}
			finally
			{
				if (stream != null)
				{
					stream.close();
				}
			}
		}
		catch (Throwable error)
		{
			// This fallback is cached like a real version, so later calls never retry.
			version = classname;
		}

		s_cache.put(classname, version);

		return version;
	}
}
