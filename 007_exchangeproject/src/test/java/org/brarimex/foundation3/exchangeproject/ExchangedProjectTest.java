/*
 * Checks the exchanged project writer and reader end to end in a temporary folder. The fixture
 * builds a project with one item of each kind and a de-DE target language. Every file it points at
 * lies under one root and holds its own relative path as text. Tests write the project as a ZIP or
 * a plain folder, read it back and compare the XML. They also cover unknown classes, extraction
 * with an escaping entry, package modification and clashing archive paths.
 */
package org.brarimex.foundation3.exchangeproject;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.items.*;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExchangedProjectTest
{
    /**
     * An external item subclass whose one field lets a round trip be checked. Because it is nested
     * in this test class, its class name contains ExchangedProjectTest, which one test rewrites to
     * make the class unknown.
     */
    public static class Ext extends ExternalExchangeableItem
    {
        String _value = "ext";
    }

    /**
     * A custom item subclass with no state of its own, added under the key note; the same rewrite
     * makes it unknown.
     */
    public static class Note extends CustomExchangeableItem
    {
    }

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private File _root;

    private ExchangedProject _project;

    private final Locale _de = Locale.makeLocale( "de-DE" );

    /**
     * The shared ZIP writer, which also builds the XStream that xml uses for comparison.
     */
    private final ExchangedProjectWriter _zipWriter = new ExchangedProjectWriter( CompressType.ZIP, EncryptionType.NONE );

    /** A project whose files all lie under _root: a source file, a reference folder, TM, terminology and XLIFF for de-DE. */
    @Before
    public void buildProject() throws Exception
    {
        _root = _tmp.newFolder( "project" );
        _project = new ExchangedProject( "demo", Locale.US );
        SourceFilesExchangeableItem sources = new SourceFilesExchangeableItem();
        sources.setFileList( list( new SourceFileDescription( "s1", LocationType.LOCAL, true, storable( "a.txt", "source/a.txt" ) ) ) );
        _project.setSourceFiles( sources );
        ReferenceFilesExchangeableItem refs = new ReferenceFilesExchangeableItem();
        // The file must exist before the folder ref/sub is handed over as a StorableFile. The
        // folder is then stored as the entry reference/sub/y.txt.
        write( "ref/sub/y.txt" );
        refs.setFileList( list( new ReferenceFileDescription( LocationType.REMOTE, false, storable( "ref/x.txt", "reference/x.txt" ) ),
                new ReferenceFileDescription( LocationType.LOCAL, true, new StorableFile( new File( _root, "ref/sub" ), "reference/sub" ) ) ) );
        _project.setReferenceFiles( refs );
        MtExchangeableItem mt = new MtExchangeableItem();
        mt.setMtDescription( new MtDescription( true, false, true, false, false, true, false, false, "key", "id", null, true ) );
        _project.setMt( mt );
        EditorOptionsExchangeableItem editor = new EditorOptionsExchangeableItem();
        editor.setHideMtScore( true );
        editor.setNextGenConfigId( 7 );
        _project.setEditorOptions( editor );
        MiscItem misc = new MiscItem();
        misc.getProperties().put( MiscItemConstants.SUBMISSION_ID, "42" );
        // A fixed instant in milliseconds, compared exactly after reading back.
        misc.setModificationDate( new Date( 1700000000000L ) );
        _project.setMiscItem( misc );
        CustomExchangeableItem custom = new CustomExchangeableItem();
        custom.setStringContent( "read me" );
        _project.addCustomItem( CustomExchangeableItem.INSTRUCTIONS, custom );
        _project.addCustomItem( "note", new Note() );

        ExchangedBlProject bl = new ExchangedBlProject( _de );
        TmDescription tm = new TmDescription( Locale.US, _de, "tm1", TmDescription.LOCAL_DESCRIPTOR_TYPE, false );
        // Written first so that the tm folder, stored under tm/de-DE, yields the entry
        // tm/de-DE/data.bin.
        write( "tm/data.bin" );
        tm.setTmDirectory( new StorableFile( new File( _root, "tm" ), "tm/de-DE" ) );
        tm.setPrimary( Boolean.TRUE );
        TmExchangeableItem tms = new TmExchangeableItem();
        tms.setTmList( list( tm ) );
        bl.setTm( tms );
        TerminologyDescription term = new TerminologyDescription( Locale.US, _de, "t1", TerminologyDescription.TerminologyType.LOCAL_TERMINOLOGY, false );
        term.setDirectory( storable( "term/t.tbx", "terminology/de-DE/t.tbx" ) );
        TerminologyExchangeableItem terms = new TerminologyExchangeableItem();
        terms.setTerminologyList( list( term ) );
        bl.setTerminology( terms );
        XliffFileDescription xliff = new XliffFileDescription( storable( "a.xlf", "xliff/de-DE/a.xlf" ) );
        // Matches the id of the source file above.
        xliff.setSourceFileId( "s1" );
        XliffFilesExchangeableItem xliffs = new XliffFilesExchangeableItem();
        xliffs.setXliffFileList( list( xliff ) );
        bl.setXliffFiles( xliffs );
        bl.setExternalItem( new Ext() );
        _project.addBlProject( bl );
    }

    @Test
    public void writesZipAndFolder() throws Exception
    {
        File glp = writeZip();
        // Entries come in item order: source, reference, TM, terminology and XLIFF, with
        // content.xml last. The folder reference becomes one entry per file it contains.
        assertEquals( Arrays.asList( "source/a.txt", "reference/x.txt", "reference/sub/y.txt", "tm/de-DE/data.bin",
                "terminology/de-DE/t.tbx", "xliff/de-DE/a.xlf", "content.xml" ), entries( glp ) );

        // Writing uncompressed into _root, where the project's files already lie, puts content.xml
        // beside them.
        new ExchangedProjectWriter( CompressType.NONE, EncryptionType.NONE ).write( _project, _root );
        assertTrue( FileUtils.readFileToString( new File( _root, "content.xml" ), "UTF-8" ).contains( "<exchangedProject" ) );
        ExchangedProject read = new ExchangedProjectReader( _root, CompressType.NONE, EncryptionType.NONE ).read();
        // Comparing the XML of both projects checks every mapped field at once rather than getter
        // by getter.
        assertEquals( xml( _project ), xml( read ) );
    }

    @Test
    public void readsBackEveryField() throws Exception
    {
        ExchangedProject read = new ExchangedProjectReader( writeZip(), CompressType.ZIP, EncryptionType.NONE ).read();

        assertEquals( xml( _project ), xml( read ) );
        // The writer stamps its library version; the fixture never sets one.
        assertEquals( Version.getVersion(), read.getCreationLibraryVersion() );
        assertEquals( Arrays.asList( _de ), read.getTargetLanguages() );
        assertEquals( "tm1", read.getBlProject( _de ).getTm().getTmList().get( 0 ).getTmName() );
        assertEquals( "ext", read.getBlProject( _de ).getExternalItem( Ext.class )._value );
        assertEquals( "42", read.getMiscItem().getProperties().get( MiscItemConstants.SUBMISSION_ID ) );
        assertEquals( new Date( 1700000000000L ), read.getMiscItem().getModificationDate() );
        assertEquals( "read me", read.getCustomItem( CustomExchangeableItem.INSTRUCTIONS ).getStringContent() );
    }

    @Test
    public void unknownClassesAndValuesReadAsNull() throws Exception
    {
        File emptyGlp = _tmp.newFile( "empty.glp" );
        _zipWriter.write( new ExchangedProject( "empty", Locale.US ), emptyGlp );
        // A project with no target language reads back with an empty language list.
        assertTrue( new ExchangedProjectReader( emptyGlp, CompressType.ZIP, EncryptionType.NONE ).read().getTargetLanguages().isEmpty() );

        new ExchangedProjectWriter( CompressType.NONE, EncryptionType.NONE ).write( _project, _root );
        File content = new File( _root, "content.xml" );
        String xml = FileUtils.readFileToString( content, "UTF-8" );
        // Renaming the test class in the XML makes the class names of Note and Ext unresolvable,
        // and >LOCAL< becomes an enum name the enum lacks.
        FileUtils.writeStringToFile( content, xml.replace( "ExchangedProjectTest", "Missing" ).replace( ">LOCAL<", ">NOWHERE<" ), "UTF-8" );

        ExchangedProject read = new ExchangedProjectReader( _root, CompressType.NONE, EncryptionType.NONE ).read();
        // Both unknown classes read back as null and the unknown enum as a null location. The rest
        // of the project still reads, as the TM name shows.
        assertNull( read.getCustomItem( "note" ) );
        assertNull( read.getBlProject( _de ).getExternalItem( Ext.class ) );
        assertNull( read.getSourceFiles().getFileList().get( 0 ).getLocation() );
        assertEquals( "tm1", read.getBlProject( _de ).getTm().getTmList().get( 0 ).getTmName() );
    }

    @Test
    public void extractsByEntryAndFolderAndRefusesEscapes() throws Exception
    {
        File out = _tmp.newFolder( "out" );
        Map<String, File> map = new HashMap<>();
        // A key naming one entry sends that entry to a file. A key ending in a slash sends every
        // entry under it into a folder, keeping the rest of the path.
        map.put( "source/a.txt", new File( out, "a-copy.txt" ) );
        map.put( "reference/", new File( out, "refs" ) );
        new ExchangedProjectReader( writeZip(), CompressType.ZIP, EncryptionType.NONE ).extractFiles( map );
        assertEquals( "a.txt", FileUtils.readFileToString( new File( out, "a-copy.txt" ), "UTF-8" ) );
        assertEquals( "ref/x.txt", FileUtils.readFileToString( new File( out, "refs/x.txt" ), "UTF-8" ) );
        assertEquals( "ref/sub/y.txt", FileUtils.readFileToString( new File( out, "refs/sub/y.txt" ), "UTF-8" ) );
        // Entries that no key matches, such as tm/de-DE/data.bin, are not written.
        assertFalse( new File( out, "tm" ).exists() );

        File evil = _tmp.newFile( "evil.glp" );
        try ( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( evil ) ) )
        {
            // Under the reference/ key this resolves to refs/sub/../../../escaped.txt, which
            // climbs past refs and out to the temporary root. The asserts check that the file
            // lands in neither place.
            zip.putNextEntry( new ZipEntry( "reference/sub/../../../escaped.txt" ) );
            zip.write( 1 );
        }
        new ExchangedProjectReader( evil, CompressType.ZIP, EncryptionType.NONE ).extractFiles( map );
        assertFalse( new File( out, "escaped.txt" ).exists() );
        assertFalse( new File( _tmp.getRoot(), "escaped.txt" ).exists() );

        try
        {
            // Extraction works only on a package; a folder reader throws.
            new ExchangedProjectReader( _root, CompressType.NONE, EncryptionType.NONE ).extractFiles( map );
            fail();
        }
        catch ( ExchangeProjectException expected )
        {
        }
    }

    @Test
    public void modifiesPackage() throws Exception
    {
        File replacement = write( "new/a.txt" );
        File added = write( "new/b.txt" );
        File modified = new File( _tmp.getRoot(), "modified.glp" );
        // The callback gets the read project and a map from archive path to file. Putting a file
        // replaces or adds that entry, and putting null drops it.
        _zipWriter.modify( writeZip(), modified, ( project, files ) -> {
            project.getMiscItem().getProperties().put( MiscItemConstants.PAYLOAD_ID, "p" );
            files.put( "source/a.txt", new StorableFile( replacement, "source/a.txt" ) );
            files.put( "extra/b.txt", new StorableFile( added, "extra/b.txt" ) );
            files.put( "reference/x.txt", null );
        } );

        // Kept entries keep their order and content.xml follows them. The replaced and added
        // entries come last, in an order that sorted fixes from index 5 on.
        assertEquals( Arrays.asList( "reference/sub/y.txt", "tm/de-DE/data.bin", "terminology/de-DE/t.tbx", "xliff/de-DE/a.xlf",
                "content.xml", "source/a.txt", "extra/b.txt" ), sorted( entries( modified ), 5 ) );
        ExchangedProjectReader reader = new ExchangedProjectReader( modified, CompressType.ZIP, EncryptionType.NONE );
        assertEquals( "p", reader.read().getMiscItem().getProperties().get( MiscItemConstants.PAYLOAD_ID ) );
        File out = new File( _tmp.getRoot(), "a.out" );
        reader.extractFiles( Collections.singletonMap( "source/a.txt", out ) );
        assertEquals( "new/a.txt", FileUtils.readFileToString( out, "UTF-8" ) );
        try
        {
            ExchangedProjectWriter folderWriter = new ExchangedProjectWriter( CompressType.NONE, EncryptionType.NONE );
            folderWriter.write( _project, _root );
            // Modifying a folder project must throw before the callback runs, which the fail()
            // inside the lambda checks.
            folderWriter.modify( _root, _tmp.newFolder( "modified" ), ( project, files ) -> fail() );
            fail();
        }
        catch ( ExchangeProjectException expected )
        {
        }
    }

    @Test
    public void refusesClashingOrOutsideFiles() throws Exception
    {
        // A second source file claims the same archive path source/a.txt. This add works only
        // because list returns a mutable copy.
        _project.getSourceFiles().getFileList().add( new SourceFileDescription( "s2", LocationType.LOCAL, true, storable( "b.txt", "source/a.txt" ) ) );
        try
        {
            writeZip();
            fail();
        }
        catch ( ExchangeProjectException expected )
        {
            // The error message names the clashing path.
            assertTrue( expected.getMessage().contains( "source/a.txt" ) );
        }
        try
        {
            // Writing into a folder other than _root must also throw.
            new ExchangedProjectWriter( CompressType.NONE, EncryptionType.NONE ).write( _project, _tmp.newFolder( "elsewhere" ) );
            fail();
        }
        catch ( ExchangeProjectException expected )
        {
        }
    }

    private File writeZip()
    {
        // nanoTime gives each call its own file, using the project extension from the constants.
        File glp = new File( _tmp.getRoot(), "p" + System.nanoTime() + ExchangeProjectConstants.DOT_EXCHANGE_PROJECT_EXTENSION );
        _zipWriter.write( _project, glp );
        return glp;
    }

    private String xml( ExchangedProject project )
    {
        // Uses the writer's XStream, so both sides of a comparison share one mapping.
        return _zipWriter.createAndInitXStream().toXML( project );
    }

    /** Writes a file under _root holding its own relative path. */
    private File write( String path ) throws IOException
    {
        File file = new File( _root, path );
        FileUtils.writeStringToFile( file, path, StandardCharsets.UTF_8 );
        return file;
    }

    private StorableFile storable( String path, String archivePath ) throws IOException
    {
        return new StorableFile( write( path ), archivePath );
    }

    @SafeVarargs
    private static <T> List<T> list( T... items )
    {
        // A mutable copy, since Arrays.asList alone would reject the add in
        // refusesClashingOrOutsideFiles.
        return new ArrayList<>( Arrays.asList( items ) );
    }

    private static List<String> entries( File zip ) throws IOException
    {
        List<String> names = new ArrayList<>();
        // Names are collected in stored order, which several asserts depend on.
        try ( ZipInputStream in = new ZipInputStream( new FileInputStream( zip ) ) )
        {
            for ( ZipEntry e; ( e = in.getNextEntry() ) != null; )
                names.add( e.getName() );
        }
        return names;
    }

    /** Sorts the tail from index on, where the order follows a hash map. */
    private static List<String> sorted( List<String> names, int from )
    {
        // Example: from index 5, a tail of extra/b.txt, source/a.txt sorts in reverse to
        // source/a.txt, extra/b.txt, because s follows e. That tail then replaces the old one in
        // place.
        List<String> tail = new ArrayList<>( names.subList( from, names.size() ) );
        Collections.sort( tail, Collections.reverseOrder() );
        names.subList( from, names.size() ).clear();
        names.addAll( tail );
        return names;
    }
}
