/*
 * Models a whole exchanged project. It holds a required name and source language, fixed slots for
 * source, reference, editor-option, machine-translation and miscellaneous items, named custom
 * items from the base class, and one ExchangedBlProject per target language. The per-language
 * parts live in a hash map keyed by each part's own target locale, so the target languages are
 * derived from that map and not stored apart. External items are passed on, by class, to an
 * ExternalExchangeableItemContainerImpl built in the constructor. ExchangedProjectReader produces
 * instances by deserialising XML.
 */
package org.brarimex.foundation3.exchangeproject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.impl.ExternalExchangeableItemContainerImpl;
import org.brarimex.foundation3.exchangeproject.items.EditorOptionsExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.ExternalExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.MiscItem;
import org.brarimex.foundation3.exchangeproject.items.MtExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;

public class ExchangedProject extends CustomExchangeableItemContainer implements ExternalExchangeableItemContainer
{
    private static final Log                                 LOG = LogFactory.getLog( ExchangedProject.class );

    /**
     * The key is always the value's own target language, as put by addBlProject, so each locale
     * has at most one part.
     */
    private Map<Locale, ExchangedBlProject>                  _blProjectMap;

    private String                                           _creationLibraryVersion;

    private EditorOptionsExchangeableItem                    _editorOptions;

    /**
     * Declared as the concrete implementation, while its getter exposes it only through the
     * interface.
     */
    private ExternalExchangeableItemContainerImpl            _externalItemContainer;

    private MiscItem                                         _miscItem;

    private MtExchangeableItem                               _mt;

    private String                                           _projectName;

    private ReferenceFilesExchangeableItem                   _referenceFiles;

    private SourceFilesExchangeableItem                      _sourceFiles;

    private Locale                                           _sourceLanguage;

    /**
     * Name must be non-empty and source language non-null; both checks run before any field is
     * set.
     */
    public ExchangedProject( final String projectName, final Locale sourceLanguage ) throws ExchangeProjectException
    {
        if( projectName == null || projectName.isEmpty() || sourceLanguage == null )
        {
            throw new ExchangeProjectException( Messages.getString( "ExchangedProject.0" ) );
        }

        this.setSourceLanguage( sourceLanguage );
        this.setProjectName( projectName );
        this.setBlProjectMap( new HashMap<Locale, ExchangedBlProject>() );
        this.setExternalItemContainer( new ExternalExchangeableItemContainerImpl() );

    }

    /**
     * A second part with the same target language replaces the first, because the map key is that
     * locale. A null part is only logged, not thrown, unlike in the constructor.
     */
    public void addBlProject( final ExchangedBlProject blProject )
    {
        if( blProject == null )
        {
            LOG.error( Messages.getString( "ExchangedProject.1" ) );
            return;
        }

        this.getBlProjectMap().put( blProject.getTargetLanguage(), blProject );
    }

    /**
     * Returns null if no part exists for that locale.
     */
    public ExchangedBlProject getBlProject( final Locale targetLanugage )
    {
        return this.getBlProjectMap().get( targetLanugage );
    }

    /**
     * A copy of the map's values, so changing the returned list does not alter the project; its
     * order follows HashMap iteration and is not fixed.
     */
    public List<ExchangedBlProject> getBlProjects()
    {
        return new ArrayList<ExchangedBlProject>( this.getBlProjectMap().values() );
    }

    public String getCreationLibraryVersion()
    {
        return this._creationLibraryVersion;
    }

    public EditorOptionsExchangeableItem getEditorOptions()
    {
        return this._editorOptions;
    }

    /**
     * Passes the lookup by class to the delegate; returns null when no container is held.
     */
    @Override
    public <T extends ExternalExchangeableItem> T getExternalItem( final Class<T> extName )
    {
        T externalItem = null;
        if( this.getExternalItemContainer() != null )
        {
            externalItem = this.getExternalItemContainer().getExternalItem( extName );
        }
        return externalItem;
    }

    public MiscItem getMiscItem()
    {
        return this._miscItem;
    }

    public MtExchangeableItem getMt()
    {
        return this._mt;
    }

    public String getProjectName()
    {
        return this._projectName;
    }

    public ReferenceFilesExchangeableItem getReferenceFiles()
    {
        return this._referenceFiles;
    }

    public SourceFilesExchangeableItem getSourceFiles()
    {
        return this._sourceFiles;
    }

    public Locale getSourceLanguage()
    {
        return this._sourceLanguage;
    }

    /**
     * Built from each stored part, not from the map keys; the two agree because addBlProject keys
     * by the same locale. Empty when no parts were added.
     */
    public List<Locale> getTargetLanguages()
    {
        final List<Locale> locales = new ArrayList<Locale>( this.getBlProjectMap().size() );
        for( final ExchangedBlProject bl : this.getBlProjectMap().values() )
        {
            locales.add( bl.getTargetLanguage() );
        }

        return locales;
    }

    /**
     * Removes only if the part stored for that locale is the one passed in. For example, add A for
     * German, then add B for German, which replaces A; removeBLProject(A) finds B, logs an error
     * and keeps B.
     */
    public void removeBLProject( final ExchangedBlProject blProject )
    {
        if( blProject == null )
        {
            LOG.error( Messages.getString( "ExchangedProject.2" ) );
            return;
        }

        final Locale targetLanguage = blProject.getTargetLanguage();
        final ExchangedBlProject candidate = this.getBlProjectMap().get( targetLanguage );

        // Neither ExchangedBlProject nor its base overrides equals, so this is an identity check;
        // a null candidate also fails it.
        if( blProject.equals( candidate ) )
        {
            this.getBlProjectMap().remove( targetLanguage );
        }
        else
        {
            LOG.error( Messages.getString( "ExchangedProject.3" ) );
        }
    }

    @Override
    public ExternalExchangeableItem removeExternalItem( final Class<? extends ExternalExchangeableItem> extName )
    {
        ExternalExchangeableItem removedExternalItem = null;
        if( this.getExternalItemContainer() != null )
        {
            removedExternalItem = this.getExternalItemContainer().removeExternalItem( extName );
        }
        return removedExternalItem;
    }

    public void setEditorOptions( final EditorOptionsExchangeableItem editorOptions )
    {
        this._editorOptions = editorOptions;
    }

    /**
     * Returns the delegate's result for the stored item; with no container the item is dropped and
     * null is returned.
     */
    @Override
    public <T extends ExternalExchangeableItem> ExternalExchangeableItem setExternalItem( final T extItem )
    {
        ExternalExchangeableItem setExternalItem = null;
        if( this.getExternalItemContainer() != null )
        {
            setExternalItem = this.getExternalItemContainer().setExternalItem( extItem );
        }
        return setExternalItem;
    }

    public void setMiscItem( final MiscItem miscItem )
    {
        this._miscItem = miscItem;
    }

    public void setMt( final MtExchangeableItem mt )
    {
        this._mt = mt;
    }

    public void setReferenceFiles( final ReferenceFilesExchangeableItem referenceFiles )
    {
        this._referenceFiles = referenceFiles;
    }

    public void setSourceFiles( final SourceFilesExchangeableItem sourceFiles )
    {
        this._sourceFiles = sourceFiles;
    }

    private Map<Locale, ExchangedBlProject> getBlProjectMap()
    {
        return this._blProjectMap;
    }

    private ExternalExchangeableItemContainer getExternalItemContainer()
    {
        return this._externalItemContainer;
    }

    private void setBlProjectMap( final Map<Locale, ExchangedBlProject> blProjectMap )
    {
        this._blProjectMap = blProjectMap;
    }

    private void setExternalItemContainer( final ExternalExchangeableItemContainerImpl externalItemContainer )
    {
        this._externalItemContainer = externalItemContainer;
    }

    private void setProjectName( final String projectName )
    {
        this._projectName = projectName;
    }

    private void setSourceLanguage( final Locale sourceLanguage )
    {
        this._sourceLanguage = sourceLanguage;
    }

    /**
     * Protected, unlike the public setters, so only subclasses or this package can record the
     * version; otherwise it stays null.
     */
    protected void setCreationLibraryVersion( final String libraryVersion )
    {
        this._creationLibraryVersion = libraryVersion;
    }

}
