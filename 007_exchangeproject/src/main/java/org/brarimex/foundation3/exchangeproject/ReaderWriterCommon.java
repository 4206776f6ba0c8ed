/*
 * Holds the compression and encryption settings shared by project readers and writers, and
 * supplies the single XStream they use for project XML. That XStream is built lazily once and
 * shared by every instance, whatever its settings. Each item's XConfig class configures it through
 * an XConfig wrapper. It is made lenient: unknown elements are ignored, and element names that
 * cannot be resolved to a class map to NonSupportedType instead of failing. Subclasses read the
 * settings through the protected getters.
 */
package org.brarimex.foundation3.exchangeproject;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation3.exchangeproject.converter.ErrorlessEnumConverter;
import org.brarimex.foundation3.exchangeproject.converter.ErrorlessJavaClassConverter;
import org.brarimex.foundation3.exchangeproject.converter.LocaleConverter;
import org.brarimex.foundation3.exchangeproject.converter.NonSupportedType;
import org.brarimex.foundation3.exchangeproject.converter.NonSupportedTypeConverter;
import org.brarimex.foundation3.exchangeproject.impl.XConfigImpl;
import org.brarimex.foundation3.exchangeproject.xconfig.BlacklistDescriptionXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.BlacklistExchangableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.CustomExchangeableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.CustomExchengeableItemContainerXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.EditorOptionsExchangeableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.ExchangedBlProjectXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.ExchangedProjectXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.ExternalExchangeableItemContainerXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.MiscItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.MtExchangeableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.PenalizerExchangeableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.ReferenceFileDescriptionXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.ReferenceFilesExchangeableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.SourceFileDescriptionXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.SourceFilesExchangeableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.StorableFileXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.TerminologyDescriptionXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.TerminologyExchangableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.TmDescriptionXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.TmExchangableItemXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.XliffFilesDescriptionXConfig;
import org.brarimex.foundation3.exchangeproject.xconfig.XliffFilesExchangeableItemXConfig;

public abstract class ReaderWriterCommon
{

	/**
	 * XStream whose mapper falls back to NonSupportedType.class when an element name cannot be
	 * resolved, logging the failure as a warning. NonSupportedTypeConverter, registered in
	 * createAndInitXStreamInternal, then handles those elements.
	 */
	private final static class ErrorlessXstream extends XStream
	{
		private ErrorlessXstream( HierarchicalStreamDriver hierarchicalStreamDriver )
		{
			super( hierarchicalStreamDriver );
		}

		@Override
		protected MapperWrapper wrapMapper( MapperWrapper next )
		{
			return new MapperWrapper( next )
			{
				@Override
				public Class realClass( String elementName )
				{
					try
					{
						return super.realClass( elementName );
					}
					catch ( Exception e )
					{
						if ( LOG.isWarnEnabled() )
							LOG.warn( e );

						return NonSupportedType.class;
					}
				}
			};
		}
	}

	private static final Log	LOG						= LogFactory.getLog( ReaderWriterCommon.class );
	/**
	 * Package patterns passed to allowTypesByWildcard. In XStream, "**" matches a package and all
	 * its subpackages, so each pattern adds whole package trees to the types XStream permits.
	 */
	private static final String	ORG_GS4TR				= "org.brarimex.**";
	private static final String	ORG_APACHE_COMMONS_CONFIGURATION	= "org.apache.commons.configuration.**";
	private static final String	JAVA_UTIL_CONCURRENT	= "java.util.concurrent.**";
	/**
	 * Shared by every ReaderWriterCommon instance. It is volatile so that a thread passing the
	 * unsynchronized first check in createAndInitXStream sees a fully configured object.
	 */
	private static volatile XStream	xstream;
	private static final Object	xstreamLock				= new Object();

	/**
	 * Both settings are set only by the constructor through private setters, so they stay fixed
	 * for the object's life.
	 */
	private CompressType		_compressType;

	private EncryptionType		_encryptionType;

	public ReaderWriterCommon( CompressType compressType, EncryptionType encryptionType )
	{
		setCompressType( compressType );
		setEncryptionType( encryptionType );
	}

	private XStream createAndInitXStreamInternal()
	{
		XStream xstream = new ErrorlessXstream( new Xpp3Driver() );

		// ignoreUnknownElements lets XML containing fields absent from the classes still be read.
		// NO_REFERENCES writes repeated objects in full instead of as reference paths.
		xstream.ignoreUnknownElements();
		xstream.setMode( XStream.NO_REFERENCES );
		xstream.allowTypesByWildcard( new String[] { ORG_GS4TR, ORG_APACHE_COMMONS_CONFIGURATION, JAVA_UTIL_CONCURRENT } );

		// Each configure call below receives this wrapper and applies its type's mappings to the
		// same XStream.
		XConfig xconfig = new XConfigImpl( xstream );

		StorableFileXConfig.configure( xconfig );
		ExchangedProjectXConfig.configure( xconfig );
		ExchangedBlProjectXConfig.configure( xconfig );

		CustomExchengeableItemContainerXConfig.configure( xconfig );
		CustomExchangeableItemXConfig.configure( xconfig );

		ExternalExchangeableItemContainerXConfig.configure( xconfig );

		SourceFilesExchangeableItemXConfig.configure( xconfig );
		SourceFileDescriptionXConfig.configure( xconfig );

		ReferenceFilesExchangeableItemXConfig.configure( xconfig );
		ReferenceFileDescriptionXConfig.configure( xconfig );

		TmExchangableItemXConfig.configure( xconfig );
		TmDescriptionXConfig.configure( xconfig );

		MtExchangeableItemXConfig.configure( xconfig );

		XliffFilesExchangeableItemXConfig.configure( xconfig );
		XliffFilesDescriptionXConfig.configure( xconfig );

		TerminologyExchangableItemXConfig.configure( xconfig );
		TerminologyDescriptionXConfig.configure( xconfig );

		BlacklistExchangableItemXConfig.configure( xconfig );
		BlacklistDescriptionXConfig.configure( xconfig );

		PenalizerExchangeableItemXConfig.configure( xconfig );
		EditorOptionsExchangeableItemXConfig.configure( xconfig );

		MiscItemXConfig.configure( xconfig );

		xstream.registerConverter( new LocaleConverter() );
		// VERY_HIGH priority makes XStream try these two converters before those registered at
		// lower priority, such as LocaleConverter at the default and NonSupportedTypeConverter at
		// NORMAL.
		xstream.registerConverter( new ErrorlessJavaClassConverter( xstream.getClassLoaderReference() ), XStream.PRIORITY_VERY_HIGH );
		xstream.registerConverter( new ErrorlessEnumConverter(), XStream.PRIORITY_VERY_HIGH );
		xstream.registerConverter( new NonSupportedTypeConverter(), XStream.PRIORITY_NORMAL );
		return xstream;
	}

	private void setCompressType( CompressType compressType )
	{
		_compressType = compressType;
	}

	private void setEncryptionType( EncryptionType encryptionType )
	{
		_encryptionType = encryptionType;
	}

	/**
	 * Double-checked locking: the unlocked check avoids synchronizing once the instance exists.
	 * The second check inside the lock stops two threads that both saw null from each building
	 * one. Compression and encryption types play no part, so every instance shares this
	 * configuration.
	 */
	protected XStream createAndInitXStream()
	{

		if ( xstream == null ) // first check
		{
			synchronized ( xstreamLock )
			{
				if ( xstream == null ) //second check
					xstream = createAndInitXStreamInternal();
			}
		}
		return xstream;
	}

	protected CompressType getCompressType()
	{
		return _compressType;
	}

	protected EncryptionType getEncryptionType()
	{
		return _encryptionType;
	}
}
