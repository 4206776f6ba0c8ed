/*
 * Round-trips the encodings written by FieldUtils, LeverageAttributeBuilder, HistoryEncoder,
 * SolrDocumentBuilder and AddRequest, reading each value back through its matching reader. Field
 * names are built segment by segment and read in the same order by a FieldNameIterator. History
 * entries are encoded to bytes, then inspected and changed in place.
 */
package org.brarimex.foundation3.solr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.leverage.LeverageAttribute;
import org.brarimex.foundation3.solr.leverage.LeverageRangeAtribute;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.model.client.AddRequest;
import org.brarimex.foundation3.solr.model.update.RevisionCommand;
import org.brarimex.foundation3.solr.model.update.RevisionDocumentHolder;
import org.junit.Test;

/**
 * The encodings the client and the plug-ins share: field names, attribute lists, history entries
 * and the sort of a context update.
 */
public class FieldUtilsTest {

    @Test
    public void fieldNamesRoundTripWithoutSeparator() {
        long types = FieldUtils.tokenStreamsToTypes(TokenStreamType.STANDARD, TokenStreamType.LOWERCASE,
                TokenStreamType.STEM);
        // Each token stream takes a 5-bit group, the third one at bits 10 to 14, so a shift of 10
        // masked with 0x1F yields the STEM ordinal.
        assertEquals(TokenStreamType.STEM.ordinal(), (types >> 10) & 0x1F);
        // The groups left unused are all ones, so a shift by 15 leaves -1.
        assertEquals(-1L, types >> 15);
        String name = FieldUtils.newBuilder().addTypes(types).add(Locale.makeLocale("pt_BR")).add("a_b $\u00e9")
                .add(new byte[] { 1, -1 }).add(-42L).addCommand("len").toText();
        // Six segments give exactly five underscores, so the underscore inside the string segment
        // must be written in another form.
        assertEquals(5, name.split("_").length - 1);

        FieldNameIterator ite = FieldUtils.newIterator().text(name);
        assertEquals(Long.valueOf(types), ite.nextTypes());
        assertEquals(Locale.makeLocale("pt-BR"), ite.nextLocale());
        assertEquals("a_b $\u00e9", ite.nextString());
        assertEquals("[1, -1]", ite.nextToString());
        assertEquals(Long.valueOf(-42L), ite.nextLong());
        assertEquals("len", ite.nextCommand());
        assertFalse(ite.hasNext());
        // The first segment holds types, not a wildcard, so asking for a wildcard there yields
        // null.
        assertNull(FieldUtils.newIterator().text(name).nextWildcard());
        // a typed read skips a wildcard segment before the wanted one
        assertEquals("len", FieldUtils.newIterator().text(FieldUtils.newBuilder().addWildcard().addCommand("len")
                .toText()).nextCommand());

        // Segment 1 holds the locale; segment 0 holds the types, which give an empty locale.
        assertEquals("pt_BR", FieldUtils.extractLocale(name, 1).toString());
        assertEquals("", FieldUtils.extractLocale(name, 0).toString());
        try {
            // Thirteen groups of 5 bits need 65 bits, one more than a long holds.
            FieldUtils.tokenStreamsToTypes(new TokenStreamType[13]);
            fail();
        } catch (IllegalArgumentException e) {
            // 13 groups do not fit
        }
    }

    @Test
    public void escapedAttributesSplitOnlyOnFreeSeparators() {
        ModifiableSolrParams params = new ModifiableSolrParams();
        // The name value, with its two non-ASCII characters and trailing backslash, must come back
        // unchanged.
        params.set("attrs", LeverageAttributeBuilder.newInstance().add("name", "a\u00a4b\u00b0c\\").add("size", "[", "1",
                "9", "]").build());
        List<LeverageAttribute> attributes = new ArrayList<LeverageAttribute>();
        List<LeverageRangeAtribute> ranges = new ArrayList<LeverageRangeAtribute>();
        LeverageAttributeParser.parseLeverageAttributes(params, "attrs", attributes, ranges);
        assertEquals("a\u00a4b\u00b0c\\", attributes.get(0).getFieldValue());
        // The bounds parse as numbers, 9 becoming the long 9, and the opening bracket makes the
        // start inclusive.
        assertEquals(9L, ranges.get(0).getTo());
        assertTrue(ranges.get(0).isIncludeStart());
    }

    @Test
    public void historyEntriesKeepFlagsAndPayload() {
        SolrDocument payload = new SolrDocument();
        payload.setField("text_s", "old");
        UniqueIdentifier session = UniqueIdentifier.newInstance().random();
        ByteBuffer entry = HistoryEncoder.encodeRevisionDocumentHolder(new RevisionDocumentHolder(7,
                RevisionCommand.ROLLBACK, true, session, payload));
        // The readers below take byte arrays, and turnInvisible changes one in place.
        byte[] stored = new byte[entry.remaining()];
        entry.get(stored);

        assertEquals(7, HistoryEncoder.getRevision(stored));
        assertTrue(HistoryEncoder.matchSession(stored, UniqueIdentifier.newInstance().set(session.string())));
        assertFalse(HistoryEncoder.isBuffered(stored));
        HistoryEncoder.turnInvisible(stored);
        RevisionDocumentHolder holder = HistoryEncoder.decodeRevisionDocumentHolder(stored);
        assertFalse(holder.isVisible());
        assertEquals(RevisionCommand.ROLLBACK, holder.getType());
        assertEquals("old", ((SolrDocument) holder.getPayload()).getFieldValue("text_s"));

        SolrDocumentBuilder builder = SolrDocumentBuilder.newInstance().commandAdd().addHistoryValue(
                new RevisionDocumentHolder(1, RevisionCommand.ADD, true, null, new SolrInputDocument()));
        // The entry with a null session reads as buffered and yields no session, unlike the entry
        // above.
        assertTrue(HistoryEncoder.isBuffered(builder.getHistory().get(0)));
        assertEquals(null, HistoryEncoder.getSession(builder.getHistory().get(0)));
    }

    @Test
    public void sortTravelsInTheContext() {
        SolrDocumentBuilder builder = SolrDocumentBuilder.newInstance().setQuery("*:*").addSort("a_s", ORDER.asc)
                .addOrUpdateSort("b_s", ORDER.desc);
        // Sorts are kept as one comma-joined string in the builder's context map, not as a
        // document field.
        assertEquals("a_s asc,b_s desc", builder.getContext().get("sort"));
        assertFalse(builder.get().containsKey("sort"));
        builder.removeSort("a_s").removeSort("b_s");
        assertEquals(null, builder.getContext().get("sort"));

        // addOrUpdateSort changes the direction of the existing a_s entry in place, so it stays
        // before b_s.
        AddRequest request = new AddRequest().addSort("a_s", ORDER.asc).addOrUpdateSort("a_s", ORDER.desc)
                .addSort("b_s", ORDER.asc).addReturnField("x").addReturnField("y");
        assertEquals("a_s desc,b_s asc", request.getSortString());
        assertEquals("x,y", request.getReturnFields());
        assertEquals("b_s asc", request.removeSort("a_s").getSortString());
        assertEquals(null, request.clearSorts().getSortString());
    }
}
