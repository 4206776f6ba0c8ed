/*
 * Merges a revisioned update command into the stored Solr document before it is indexed. merge
 * reads the command type, revision, session, payload and value from the document's context. It
 * then does one of three things: drops the update as stale or duplicate, applies it at once, or
 * parks it in the "_history_" list until earlier revisions arrive. All helpers share one per-call
 * Context, so the document, the history list and the current command holder travel together. With
 * a session, each applied command is encoded into history along with the previous values of the
 * fields it changed, which REMOVE, DELETE and ROLLBACK later use to hide entries and restore old
 * values.
 */
package org.brarimex.foundation3.solr.update;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.update.AddUpdateCommand;
import org.brarimex.foundation3.solr.model.update.ExtendedAddUpdateCommand;
import org.brarimex.foundation3.solr.model.update.RevisionCommand;
import org.brarimex.foundation3.solr.model.update.RevisionDocumentHolder;
import org.brarimex.foundation3.solr.util.HistoryEncoder;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryDocumentMerger {
  static final String INCLUDE = "include";

  static final String LIMIT = "limit";

  private static final Logger LOG = LoggerFactory.getLogger(HistoryDocumentMerger.class);

  /**
   * Builds the merger from processor arguments: "include" picks the fields whose changes are
   * tracked in history, falling back to all fields when it names none, and "limit" caps how many
   * handled history entries are kept.
   */
  public static HistoryDocumentMerger newInstance(NamedList<Object> args) {
    FieldNameTool c = FieldNameTool.newInstance(args, INCLUDE);
    if (c.isNone()) {
      return new HistoryDocumentMerger(FieldNameTool.ALL, UpdateProcessorHelper.getIntValue(args, LIMIT));
    }
    return new HistoryDocumentMerger(c, UpdateProcessorHelper.getIntValue(args,
        LIMIT));
  }

  private FieldNameTool _checker;

  private int _limit;

  /**
   * Per-call state shared by the helpers: the document being updated, its history list (null when
   * the command has no session), the command being applied, the collector for history entries
   * changed by an implicit update (set only for an ExtendedAddUpdateCommand), and the command's
   * "_value_" argument.
   */
  private class Context {
    private SolrInputDocument doc;

    private List<Object> historyVals;

    private RevisionDocumentHolder holder;

    private SolrInputField updated;

    private Object value;
  }

  HistoryDocumentMerger(FieldNameTool checker, int limit) {
    _checker = checker;
    _limit = limit;
  }

  /**
   * Moves each payload field onto the document, replacing the old field or, for a clear marker,
   * just dropping it. When history is kept and the value changed, the old value goes into the
   * command's history payload, so an entry ends up holding the values that were there before it.
   */
  private void add(Context c, SolrInputDocument payload) {
    if (payload != null) {
      SolrDocument hDoc = new SolrDocument();
      for (Iterator<SolrInputField> ite = payload.iterator(); ite.hasNext();) {
        SolrInputField newDocField = ite.next();
        String name = newDocField.getName();
        ite.remove();
        SolrInputField oldDocField = c.doc.remove(name);
        if (!SolrDocumentBuilder.isClear(newDocField)) {
          c.doc.put(name, newDocField);
        }
        if (c.historyVals != null && !UpdateProcessorHelper.fieldValuesEqual(newDocField, oldDocField)) {
          if (c.value == null) { // when combining history, we do not need to
                                 // fill history
            fillHistory(c, hDoc, name, oldDocField);
          }
        }
      }
    }
  }

  /**
   * Sets "_revision_" to the last applied revision and "_session_" to the distinct sessions of
   * visible, non-buffered history entries, in history order.
   */
  private void addSessionAndRevisionFields(Context c) {
    UpdateProcessorHelper.field(c.doc, "_revision_", c.holder.getRevision());
    Set<Object> sessions = new LinkedHashSet<Object>();
    for (Object obj : c.historyVals) {
      if (HistoryEncoder.isVisible(obj) && !HistoryEncoder.isBuffered(obj)) {
        sessions.add(HistoryEncoder.getSession(obj).string());
      }
    }
    UpdateProcessorHelper.field(c.doc, "_session_", sessions);
  }

  /**
   * The revision is ahead of the document, so the entry is parked in history as buffered until
   * replayBuffer reaches it. A command's value travels in the payload as "_value_".
   */
  private void addToBuffer(Context c, int first) {
    if (c.value != null) {
      SolrInputDocument payload = c.holder.getPayload() != null
          ? (SolrInputDocument) c.holder.getPayload() : new SolrInputDocument();
      payload.setField("_value_", c.value); //$NON-NLS-1$
      c.holder.setPayload(payload);
    }
    c.historyVals.add(first, HistoryEncoder.encodeRevisionDocumentHolder(c.holder));
  }

  /**
   * Detaches the incoming payload from the command and sorts its fields. Forbidden names are
   * dropped, and fields the checker accepts stay in the returned payload for add to apply with
   * history. All others are written straight to the document with no history, a clear marker
   * removing the field.
   */
  private SolrInputDocument cleanPayload(Context c) {
    SolrInputDocument payload = (SolrInputDocument) c.holder.getPayload();
    c.holder.setPayload(null);
    if (payload != null) {
      for (Iterator<SolrInputField> ite = payload.iterator(); ite.hasNext();) {
        SolrInputField sif = ite.next();
        String name = sif.getName();
        if (FieldNameTool.FORBIDDEN.contains(name)) {
          ite.remove();
          continue;
        }
        if (_checker.check(name)) {
          continue;
        }
        ite.remove();
        if (SolrDocumentBuilder.isClear(sif)) {
          c.doc.remove(name);
        } else {
          c.doc.put(name, sif);
        }
      }
    }
    return payload;
  }

  /**
   * Prepends supplied history entries (Base64 strings, holders or raw values) that must end at the
   * command's revision with consecutive numbers. For example, revision 5 with three entries gives
   * off 3, so they must carry revisions 3, 4 and 5, none buffered; anything else throws. The
   * fields are then applied without recording history because value is still set during add.
   */
  private void combineHistory(Context c, Collection<?> coll) {
    int i = 0;
    int off = c.holder.getRevision() - coll.size() + 1;
    for (Object o : coll) {
      ByteBuffer buf = null;
      if (o instanceof String) {
        buf = HistoryEncoder.toBuffer(Base64.decodeBase64((String) o));
      } else if (o instanceof RevisionDocumentHolder) {
        buf = HistoryEncoder.encodeRevisionDocumentHolder((RevisionDocumentHolder) o);
      } else {
        buf = HistoryEncoder.toBuffer(o);
      }
      if (HistoryEncoder.getRevision(buf) == off + i) {
        if (!HistoryEncoder.isBuffered(buf)) {
          c.historyVals.add(i, buf);
          ++i;
          continue;
        }
      }
      throw new RuntimeException(Messages.getString("HistoryDocumentMerger.3")); //$NON-NLS-1$
    }

    add(c, cleanPayload(c));
    c.value = null;
  }

  /**
   * Turns every entry in [start, end) invisible and reports it to the updated collector; a
   * negative start does nothing.
   */
  private void delete(Context c, int start, int end) {
    if (start >= 0) {
      for (; start < end; ++start) {
        ByteBuffer buff = HistoryEncoder.turnInvisible(c.historyVals.get(start));
        if (c.updated != null) {
          c.updated.addValue(buff);
        }
      }
    }
  }

  /**
   * Walks back from index, hiding entries until it has hidden the last visible ADD, then passes
   * over invisible entries and stops at the next visible one. It returns the position after that
   * stop, where the range ROLLBACK restores begins, or 0 when it reaches the front.
   */
  private int deleteLastAdd(Context c, int index) {
    boolean flag = false;
    for (; index >= 0; --index) {
      ByteBuffer buff = HistoryEncoder.toBuffer(c.historyVals.get(index));
      if (flag) {
        if (HistoryEncoder.isVisible(buff)) {
          break;
        }
      } else {
        flag = HistoryEncoder.isVisible(buff) && HistoryEncoder.getType(buff) == RevisionCommand.ADD;
        HistoryEncoder.turnInvisible(buff);
        if (c.updated != null) {
          List<Object> values = (List<Object>) c.updated.getValues();
          if (values == null) {
            values = new ArrayList<Object>(2);
          }
          c.updated.setValue(values);
          values.add(0, buff);
        }
      }
    }
    return index + 1;
  }

  /**
   * Hides every entry before index whose session matches, and returns the position just after the
   * last visible entry of another session (0 if there is none), so revertPayload restores values
   * from there on.
   */
  private int deleteSession(Context c, int index, UniqueIdentifier session) {
    int result = 0;
    for (int i = 0; i < index; ++i) {
      ByteBuffer buff = HistoryEncoder.toBuffer(c.historyVals.get(i));
      if (HistoryEncoder.matchSession(buff, session)) {
        HistoryEncoder.turnInvisible(buff);
        if (c.updated != null) {
          c.updated.addValue(buff);
        }
      } else if (HistoryEncoder.isVisible(buff)) {
        result = i + 1;
      }
    }
    return result;
  }

  /**
   * Records the field's prior value, or an empty string when the field was absent, and attaches
   * that payload to the current command.
   */
  private void fillHistory(Context c, SolrDocument hDoc, String name, SolrInputField sif) {
    if (sif != null && sif.getValue() != null) {
      hDoc.setField(name, sif.getValue());
    } else {
      hDoc.setField(name, "");
    }
    c.holder.setPayload(hDoc);
  }

  /**
   * Applies the command at history position index, with older entries before it. REMOVE with a
   * session reverts only that session's changes; without one it hides all history and clears
   * tracked fields. DELETE and ROLLBACK map the revision in value to a position assuming
   * consecutive revisions, e.g. index 4 at revision 5 puts revision 2 at position 1. The encoded
   * command then fills the slot at index.
   */
  private void handleCommandWithHistory(Context c, int index) {
    switch (c.holder.getType()) {
    case ADD:
      c.value = null;
      add(c, cleanPayload(c));
      break;
    case REMOVE:
      UniqueIdentifier session = UpdateProcessorHelper.getUniqueIdentifierValue(c.value, null);
      c.value = null;
      cleanPayload(c); // clear incoming payload.
      if (session == null) {
        delete(c, 0, index);
        remove(c);
      } else {
        add(c, revertPayload(c, deleteSession(c, index, session), index));
      }
      break;
    case DELETE:
      int rev = UpdateProcessorHelper.getIntValue(c.value, null);
      c.value = null;
      cleanPayload(c); // clear incoming payload.
      // A revision outside 1..current-1 hides every earlier entry.
      if (rev > 0 && rev < c.holder.getRevision()) {
        int i = index - c.holder.getRevision() + rev;
        delete(c, i, i + 1);
      } else {
        delete(c, 0, index);
      }
      break;
    case ROLLBACK:
      rev = UpdateProcessorHelper.getIntValue(c.value, null);
      c.value = null;
      cleanPayload(c); // clear incoming payload.
      int start = index - 1;
      if (rev > 0 && rev < c.holder.getRevision()) {
        // Entries after rev are hidden and their recorded old values reapplied; with index 4,
        // revision 5 and rev 2 the range is positions 2 and 3, holding revisions 3 and 4.
        start = index - c.holder.getRevision() + rev + 1;
        delete(c, start, index);
      } else {
        start = deleteLastAdd(c, index - 1);
      }
      add(c, revertPayload(c, start, index));
    default:
      break;
    }
    ByteBuffer encoded = HistoryEncoder.encodeRevisionDocumentHolder(c.holder);
    c.historyVals.set(index, encoded);
    if (c.updated != null) {
      c.updated.addValue(encoded);
    }
  }

  /**
   * Without history, only ADD and REMOVE change fields, and "_revision_" is written only when the
   * revision is positive.
   */
  private void handleCommandWitoutHistory(Context c) {
    switch (c.holder.getType()) {
    case ADD:
      add(c, cleanPayload(c));
      break;
    case REMOVE:
      cleanPayload(c);
      remove(c);
      break;
    default:
      break;
    }

    if (c.holder.getRevision() > 0) {
      UpdateProcessorHelper.field(c.doc, "_revision_", c.holder.getRevision()); //$NON-NLS-1$
    }
  }

  /**
   * Reads the command from the document context and returns the next expected revision: the stored
   * "_revision_" plus one, or 1 when none is stored. It returns -1 for a negative command
   * revision, which can happen only without a session, since a session turns a non-positive
   * revision into 0.
   */
  private int init(AddUpdateCommand cmd, Context c) {
    c.doc = cmd.solrDoc;
    NamedList<Object> context = UpdateProcessorHelper.getContext(cmd.solrDoc);
    c.holder = new RevisionDocumentHolder();
    RevisionCommand type = RevisionCommand.fromParam((String) context.get("_command_")); //$NON-NLS-1$
    if (type == null) {
      throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, "Missing command type."); //$NON-NLS-1$
    } else {
      c.holder.setType(type);
    }
    c.holder.setPayload(context.remove("_payload_")); //$NON-NLS-1$
    c.holder.setRevision(UpdateProcessorHelper.getIntValue(context, "_revision_")); //$NON-NLS-1$
    c.holder.setSession(UpdateProcessorHelper.getUniqueIdentifierValue(context, "_session_")); //$NON-NLS-1$
    c.holder.setVisible(true);

    c.historyVals = null;
    if (c.holder.getSession() != null) {
      // A non-positive revision with a session marks an implicit update, which merge later assigns
      // the next revision.
      if (c.holder.getRevision() <= 0) { // implicit update
        c.holder.setRevision(0);
        if (cmd instanceof ExtendedAddUpdateCommand) {
          c.updated = ((ExtendedAddUpdateCommand) cmd).updatedHistory;
        }
      }
      c.historyVals = UpdateProcessorHelper.initListField(c.doc, "_history_"); //$NON-NLS-1$
      c.value = context.remove("_value_"); //$NON-NLS-1$
    }

    if (c.holder.getRevision() < 0) {
      return -1;
    }
    int current = UpdateProcessorHelper.getIntValue(c.doc, "_revision_"); //$NON-NLS-1$
    return current <= 0 ? 1 : (current + 1);
  }

  /**
   * Removes every tracked, non-forbidden field from the document, recording the old values of
   * non-clear ones when history is kept.
   */
  private void remove(Context c) {
    Iterator<SolrInputField> ite = c.doc.iterator();
    SolrDocument hDoc = new SolrDocument();
    while (ite.hasNext()) {
      SolrInputField oldDocField = ite.next();
      String name = oldDocField.getName();

      if (FieldNameTool.FORBIDDEN.contains(name) || !_checker.check(name)) {
        continue;
      }
      ite.remove();
      if (c.historyVals != null) {
        if (SolrDocumentBuilder.isClear(oldDocField)) {
          continue;
        }
        fillHistory(c, hDoc, name, oldDocField);
      }
    }
  }

  /**
   * Discards trailing history entries at or after rev, since the implicit update takes that
   * revision, and logs an error naming the document's "_id_".
   */
  private void removeBuffered(Context c, int rev) {
    boolean flag = false;
    if (c.historyVals != null) {
      while (c.historyVals.size() > 0
          && HistoryEncoder.getRevision(c.historyVals.get(c.historyVals.size() - 1)) >= rev) {
        flag = true;
        c.historyVals.remove(c.historyVals.size() - 1);
      }
    }
    if (flag) {
      if (LOG.isErrorEnabled()) {
        LOG.error(String.format(Messages.getString("HistoryDocumentMerger.0"), UpdateProcessorHelper.getStringValue(c.doc, "_id_"))); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  /**
   * Applies buffered entries from position i while their revisions follow on from the command just
   * handled, pulling each one's "_value_" back out of its payload, and stops at the first gap. It
   * then trims the oldest entries so at most limit handled entries remain; e.g. limit 10 with i 12
   * removes two. A limit of 0 or less keeps everything.
   */
  private void replayBuffer(Context c, int i) {
    int r = c.holder.getRevision() + 1;
    while (i < c.historyVals.size()) {
      Object obj = c.historyVals.get(i);
      int rev = HistoryEncoder.getRevision(obj);
      if (rev == r) {
        c.holder = HistoryEncoder.decodeRevisionDocumentHolder(obj);
        c.value = c.holder.getPayload() != null
            ? ((SolrInputDocument) c.holder.getPayload()).removeField("_value_") : null; //$NON-NLS-1$
        handleCommandWithHistory(c, i);
        ++i;
        ++r;
      } else {
        break;
      }
    }

    for (; _limit > 0 && i > _limit; --i) {
      c.historyVals.remove(0);
    }
  }

  /**
   * Builds a payload from the values recorded by entries in [start, end), keeping the first one
   * seen per field, because the earliest entry holds the value from before the whole range. An
   * empty or invalid range returns null, so add does nothing.
   */
  private SolrInputDocument revertPayload(Context c, int start, int end) {
    if (start < 0 || start >= end) {
      return null;
    }

    SolrInputDocument payload = new SolrInputDocument();
    for (; start < end; ++start) {
      Object h = c.historyVals.get(start);
      SolrDocument doc = (SolrDocument) HistoryEncoder.getPayload(h);
      if (doc != null) {
        for (Map.Entry<String, Object> sif : doc) {
          String name = sif.getKey();
          if (!payload.containsKey(name)) {
            payload.addField(name, sif.getValue());
          }
        }
      }
    }
    return payload;
  }

  // Returns the insert position for the revision, or the negated position if it is already present.
  private int seekByRevision(Context c, int rev) {
    // Scans from the newest entry; e.g. revisions 1, 2, 3 give 3 for revision 4, -2 for revision
    // 2, and 0 when every entry is newer or the list is empty.
    for (int i = c.historyVals.size(); i > 0; --i) {
      int temp = HistoryEncoder.getRevision(c.historyVals.get(i - 1));
      if (temp < rev) {
        return i;
      }
      if (temp == rev) {
        return -i;
      }
    }
    return 0;
  }

  FieldNameTool getChecker() {
    return _checker;
  }

  int getLimit() {
    return _limit;
  }

  /**
   * Chooses the path by revision. With stored revision 4 the next is 5: revision 0 becomes 5 and
   * drops buffered entries from 5 on; revision 3 is stale and the document is dropped by nulling
   * solrDoc. With history, revision 5 is applied followed by any buffered successors, and revision
   * 7 is buffered.
   */
  void merge(AddUpdateCommand cmd) {
    Context c = new Context();
    int current = init(cmd, c);
    int revision = c.holder.getRevision();
    if (revision >= 0) {
      if (revision == 0) {
        revision = current;
        removeBuffered(c, revision);
      }
      if (revision < current) {
        cmd.solrDoc = null;
        return;
      }
      c.holder.setRevision(revision);
    }

    if (c.historyVals != null) {
      int first = seekByRevision(c, revision);
      // A revision already in history is a duplicate, so the document is dropped.
      if (first < 0) {
        cmd.solrDoc = null;
        return;
      }

      // An ADD carrying a value imports history, accepted only when history is empty or every
      // entry is newer than the revision.
      if (c.holder.getType() == RevisionCommand.ADD && c.value != null) {
        Collection<?> coll = null;
        if (c.value instanceof Collection) {
          coll = (Collection<?>) c.value;
        } else {
          ArrayList<Object> l = new ArrayList<Object>(1);
          coll = l;
          l.add(c.value);
        }
        if (first == 0) {
          combineHistory(c, coll);
        } else {
          throw new RuntimeException(Messages.getString("HistoryDocumentMerger.5")); //$NON-NLS-1$
        }
        // Replay resumes right after the imported entries.
        replayBuffer(c, coll.size());
        addSessionAndRevisionFields(c);
      } else if (current == revision) {
        // A null placeholder keeps the older entries before first, and the handler overwrites this
        // slot.
        c.historyVals.add(first, null);
        handleCommandWithHistory(c, first);
        replayBuffer(c, first + 1);
        addSessionAndRevisionFields(c);
      } else {
        addToBuffer(c, first);
      }
    } else {
      handleCommandWitoutHistory(c);
    }
  }

  void setChecker(FieldNameTool checker) {
    _checker = checker;
  }

  void setLimit(int limit) {
    _limit = limit;
  }
}
