/*
 * Describes one target-language part of an exchanged project. It holds a target locale, fixed
 * slots for blacklist, terminology, translation memory and XLIFF files, and named custom items
 * inherited from the base container. External items, keyed by their class, are passed on to an
 * ExternalExchangeableItemContainerImpl created in the constructor. ExchangedProject stores these
 * parts in a map keyed by getTargetLanguage, so the locale is fixed at construction and has no
 * public setter.
 */
package org.brarimex.foundation3.exchangeproject;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.impl.ExternalExchangeableItemContainerImpl;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.ExternalExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;

public class ExchangedBlProject extends CustomExchangeableItemContainer implements ExternalExchangeableItemContainer
{
    private BlacklistExchangeableItem            _blacklist;

    private ExternalExchangeableItemContainer    _externalItemContainer;

    private Locale                               _targetLanguage;

    private TerminologyExchangeableItem          _terminology;

    private TmExchangeableItem                   _tm;

    private XliffFilesExchangeableItem           _xliff;

    /**
     * The target language is required because the owning project indexes this part by it; a null
     * locale throws before any field is set.
     */
    public ExchangedBlProject( final Locale targetLanguage ) throws ExchangeProjectException
    {
        if( targetLanguage == null )
        {
            throw new ExchangeProjectException( Messages.getString( "ExchangedBlProject.0" ) );
        }

        this.setTargetLanguage( targetLanguage );
        // Created here so the external-item methods below have a container to pass calls to;
        // without it they return null instead of throwing.
        this.setExternalItemContainer( new ExternalExchangeableItemContainerImpl() );

    }

    public BlacklistExchangeableItem getBlacklist()
    {
        return this._blacklist;
    }

    /**
     * Returns whatever the delegate container returns for that class, or null when this part holds
     * no container.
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

    public Locale getTargetLanguage()
    {
        return this._targetLanguage;
    }

    public TerminologyExchangeableItem getTerminology()
    {
        return this._terminology;
    }

    public TmExchangeableItem getTm()
    {
        return this._tm;
    }

    public XliffFilesExchangeableItem getXliffFiles()
    {
        return this._xliff;
    }

    /**
     * Passes removal by class to the delegate and returns its result; with no container nothing is
     * removed and null is returned.
     */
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

    public void setBlacklist( final BlacklistExchangeableItem blacklist )
    {
        this._blacklist = blacklist;
    }

    /**
     * Stores the item through the delegate and returns the delegate's result; with no container
     * the item is dropped silently and null is returned.
     */
    @Override
    public <T extends ExternalExchangeableItem> ExternalExchangeableItem setExternalItem( final T externalItem )
    {
        ExternalExchangeableItem setExternalItem = null;
        if( this.getExternalItemContainer() != null )
        {
            setExternalItem = this.getExternalItemContainer().setExternalItem( externalItem );
        }
        return setExternalItem;
    }

    public void setTerminology( final TerminologyExchangeableItem terminology )
    {
        this._terminology = terminology;
    }

    public void setTm( final TmExchangeableItem tm )
    {
        this._tm = tm;
    }

    public void setXliffFiles( final XliffFilesExchangeableItem xliff )
    {
        this._xliff = xliff;
    }

    private ExternalExchangeableItemContainer getExternalItemContainer()
    {
        return this._externalItemContainer;
    }

    private void setExternalItemContainer( final ExternalExchangeableItemContainer externalItemContainer )
    {
        this._externalItemContainer = externalItemContainer;
    }

    /**
     * Private so the locale used as the map key in ExchangedProject cannot change after the part
     * is added there.
     */
    private void setTargetLanguage( final Locale targetLanguage )
    {
        this._targetLanguage = targetLanguage;
    }

}
