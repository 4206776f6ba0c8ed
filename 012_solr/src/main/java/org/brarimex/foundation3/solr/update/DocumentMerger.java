/*
 * Merges a new document, taken from the command context's "_payload_", into the previous one field
 * by field and changes the new document in place. A field's value is a single-entry map naming one
 * of the commands set, add, rem, inc or def; a plain value counts as set. After every field is
 * handled, default rules from configuration fill target fields from a constant, a field of the new
 * or previous document, or a context value. For each field the rules are tried in order until one
 * applies. newInstance builds the rule tree once; merge then runs it for each command.
 */
package org.brarimex.foundation3.solr.update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.update.AddUpdateCommand;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;

@SuppressWarnings("unchecked")
public abstract class DocumentMerger {

	/**
	 * Puts the previous values first and then the converted val; for example, previous [a, b] and
	 * add c give [a, b, c]. If val adds nothing, the field is removed.
	 */
	private static final CommandHandler ADD_COMMAND_HANDLER = new CommandHandler() {

		@Override
		public void handleCommand(final Context context, final SolrInputField sif,
				final Iterator<SolrInputField> sifIte, final Object val) {
			final SolrInputField oldSif = context.prev.get(sif.getName());
			if (UpdateProcessorHelper.hasValues(oldSif)) {
				sif.addValue(oldSif.getValue());
			}
			final int count = sif.getValueCount();
			UpdateProcessorHelper.addNativeToSif(context.req, sif, val);
			if (sif.getValueCount() <= count) {
				sifIte.remove();
			}
		}

	};

	private static final Map<String, CommandHandler> COMMAND_HANDLER_MAP = new HashMap<>();

	private static final String CONSTANT = "constant";

	private static final String CONTEXT = "context";

	/**
	 * Sets val only when the previous document has no value for the field. The field is removed
	 * when there is a previous value or when val converts to nothing.
	 */
	private static final CommandHandler DEF_COMMAND_HANDLER = new CommandHandler() {

		@Override
		public void handleCommand(final Context context, final SolrInputField sif,
				final Iterator<SolrInputField> sifIte, final Object val) {
			final SolrInputField oldSif = context.prev.get(sif.getName());
			if (!UpdateProcessorHelper.hasValues(oldSif)) {
				UpdateProcessorHelper.addNativeToSif(context.req, sif, val);
				if (sif.getValueCount() != 0) {
					return;
				}
			}
			sifIte.remove();
		}

	};

	/**
	 * Adds a numeric val to the previous number, with the result type following val: Long, Float,
	 * Double, otherwise int. Previous 5 plus val 2L gives 7L, and the int case wraps on overflow.
	 * With no numeric previous value, val is set as is; a clear or non-numeric val removes the
	 * field.
	 */
	private static final CommandHandler INC_COMMAND_HANDLER = new CommandHandler() {

		@Override
		public void handleCommand(final Context context, final SolrInputField sif,
				final Iterator<SolrInputField> sifIte, Object val) {
			if (SolrDocumentBuilder.isClear(val)) {
				sifIte.remove();
				return;
			}
			val = UpdateProcessorHelper.toNative(context.req, sif.getName(), val);
			if (!(val instanceof Number)) {
				sifIte.remove();
				return;
			}
			final SolrInputField oldSif = context.prev.get(sif.getName());
			if ((oldSif == null) || !(oldSif.getValue() instanceof Number)) {
				sif.setValue(val);
				return;
			}
			final Number oldVal = (Number) oldSif.getValue();
			final Object result;
			if (val instanceof Long) {
				result = (Long) val + oldVal.longValue();
			} else if (val instanceof Float) {
				result = (Float) val + oldVal.floatValue();
			} else if (val instanceof Double) {
				result = (Double) val + oldVal.doubleValue();
			} else {
				result = ((Number) val).intValue() + oldVal.intValue();
			}
			sif.setValue(result);
		}

	};

	private static final String NEXT = "next";

	private static final String PREVIOUS = "previous";

	/**
	 * Keeps the previous values that are not in val; for example, previous [a, b, c] and rem [b]
	 * give [a, c]. The field is removed when val is empty, when there are no previous values or
	 * when nothing matched.
	 */
	private static final CommandHandler REM_COMMAND_HANDLER = new CommandHandler() {

		@Override
		public void handleCommand(final Context context, final SolrInputField sif,
				final Iterator<SolrInputField> sifIte, final Object val) {
			UpdateProcessorHelper.addNativeToSif(context.req, sif, val);
			final Collection<Object> filter = sif.getValues();
			if ((filter == null) || (filter.size() == 0)) {
				sifIte.remove();
				return;
			}
			final SolrInputField oldSif = context.prev.get(sif.getName());
			if (UpdateProcessorHelper.hasValues(oldSif)) {
				sif.setValue(null);
				for (final Object obj : oldSif) {
					if (!filter.contains(obj)) {
						sif.addValue(obj);
					}
				}
				if (sif.getValueCount() >= oldSif.getValueCount()) {
					sifIte.remove();
				} else {
					UpdateProcessorHelper.clearIfEmpty(sif);
				}
			} else {
				sifIte.remove();
			}
		}

	};

	/**
	 * The field takes only the converted val; unlike the other handlers, it never removes the
	 * field from the iteration.
	 */
	private static final CommandHandler SET_COMMAND_HANDLER = new CommandHandler() {

		@Override
		public void handleCommand(final Context context, final SolrInputField sif,
				final Iterator<SolrInputField> sifIte, final Object val) {
			UpdateProcessorHelper.addNativeToSif(context.req, sif, val);
			UpdateProcessorHelper.clearIfEmpty(sif);
		}

	};

	static {
		COMMAND_HANDLER_MAP.put("set", SET_COMMAND_HANDLER);
		COMMAND_HANDLER_MAP.put("add", ADD_COMMAND_HANDLER);
		COMMAND_HANDLER_MAP.put("rem", REM_COMMAND_HANDLER);
		COMMAND_HANDLER_MAP.put("inc", INC_COMMAND_HANDLER);
		COMMAND_HANDLER_MAP.put("def", DEF_COMMAND_HANDLER);
	}

	/**
	 * Each args entry whose value is a NamedList names a target field; its constant, next,
	 * previous and context entries become rules tried in that order, and other keys are ignored.
	 * For example, {status: {next: state, constant: new}} copies state when it is present and
	 * otherwise sets "new". With null args only the field commands apply.
	 */
	public static DocumentMerger newInstance(final NamedList<Object> args) {
		final List<DocumentMerger> defaultValueFunctions = new ArrayList<>();
		if (args != null) {
			for (final Map.Entry<String, Object> entry : args) {
				final String name = entry.getKey();
				if (!(entry.getValue() instanceof NamedList)) {
					continue;
				}
				final List<DocumentMerger> functions = new ArrayList<>();
				for (final Map.Entry<String, Object> e : (NamedList<Object>) entry.getValue()) {
					switch (e.getKey()) {
					case CONSTANT:
						functions.add(makeConstant(name, e.getValue()));
						break;
					case NEXT:
						functions.add(makeNext(name, e.getValue().toString()));
						break;
					case PREVIOUS:
						functions.add(makePrevious(name, e.getValue().toString()));
						break;
					case CONTEXT:
						functions.add(makeContext(name, e.getValue().toString()));
						break;
					}
				}
				defaultValueFunctions.add(makeChain(functions));
			}
		}
		return makeTop(makeChain(defaultValueFunctions));
	}

	/**
	 * Stops at the first function that returns true, but returns false itself, so the outer chain
	 * still runs the rules of every other field.
	 */
	private static DocumentMerger makeChain(final List<DocumentMerger> functions) {
		return new DocumentMerger() {

			@Override
			boolean merge(final Context c) {
				for (final DocumentMerger f : functions) {
					if (f.merge(c)) {
						break;
					}
				}
				return false;
			}

		};
	}

	/**
	 * Always applies, so rules listed after it for the same field never run.
	 */
	private static DocumentMerger makeConstant(final String name, final Object value) {
		return new DocumentMerger() {

			@Override
			boolean merge(final Context c) {
				final SolrInputField sif = UpdateProcessorHelper.field(c.next, name, null);
				UpdateProcessorHelper.addNativeToSif(c.req, sif, value);
				UpdateProcessorHelper.clearIfEmpty(sif);
				return true;
			}

		};
	}

	/**
	 * Applies only when the context holds a non-null value under field.
	 */
	private static DocumentMerger makeContext(final String name, final String field) {
		return new DocumentMerger() {

			@Override
			boolean merge(final Context c) {
				final Object val = c.cont.get(field);
				if (val == null) {
					return false;
				}
				final SolrInputField sif = UpdateProcessorHelper.field(c.next, name, null);
				UpdateProcessorHelper.addNativeToSif(c.req, sif, val);
				UpdateProcessorHelper.clearIfEmpty(sif);
				return true;
			}

		};
	}

	/**
	 * When name equals field, a non-empty field counts as applied without any change, which ends
	 * that field's rules.
	 */
	private static DocumentMerger makeNext(final String name, final String field) {
		return new DocumentMerger() {

			@Override
			boolean merge(final Context c) {
				final SolrInputField s = c.next.getField(field);
				if (SolrDocumentBuilder.isEmpty(s)) {
					return false;
				}
				if (!StringUtils.equals(name, field)) {
					final SolrInputField sif = UpdateProcessorHelper.field(c.next, name, null);
					UpdateProcessorHelper.addNativeToSif(c.req, sif, s);
					UpdateProcessorHelper.clearIfEmpty(sif);
				}
				return true;
			}

		};
	}

	/**
	 * When name equals field and the previous document has it, the field is removed from the new
	 * document instead of being copied.
	 */
	private static DocumentMerger makePrevious(final String name, final String field) {
		return new DocumentMerger() {

			@Override
			boolean merge(final Context c) {
				final SolrInputField s = c.prev.getField(field);
				if (SolrDocumentBuilder.isEmpty(s)) {
					return false;
				}
				if (StringUtils.equals(name, field)) {
					c.next.removeField(name);
				} else {
					final SolrInputField sif = UpdateProcessorHelper.field(c.next, name, null);
					UpdateProcessorHelper.addNativeToSif(c.req, sif, s);
					UpdateProcessorHelper.clearIfEmpty(sif);
				}
				return true;
			}

		};
	}

	/**
	 * Removes forbidden field names. It detaches each field's value before its handler adds
	 * converted values back, then runs the default rules. For a map value, only the first entry's
	 * key picks the command, and an empty map makes next() throw NoSuchElementException.
	 */
	private static DocumentMerger makeTop(final DocumentMerger defaultValueFunction) {
		return new DocumentMerger() {

			@Override
			boolean merge(final Context c) {
				final Iterator<SolrInputField> ite = c.next.iterator();
				while (ite.hasNext()) {
					final SolrInputField sif = ite.next();
					if (FieldNameTool.FORBIDDEN.contains(sif.getName())) {
						ite.remove();
						continue;
					}
					final Object sifVal = sif.getValue();
					sif.setValue(null);
					if (sifVal instanceof Map) {
						final Map.Entry<?, ?> entry = ((Map<?, ?>) sifVal).entrySet().iterator().next();
						final String key = entry.getKey().toString();
						final Object val = entry.getValue();
						final CommandHandler handler = COMMAND_HANDLER_MAP.get(key);
						if (handler == null) {
							throw new SolrException(SolrException.ErrorCode.BAD_REQUEST,
									String.format(Messages.getString("DocumentMerger.1"), key, sif.getName())); //$NON-NLS-1$
						}
						handler.handleCommand(c, sif, ite, val);
					} else {
						SET_COMMAND_HANDLER.handleCommand(c, sif, ite, sifVal);
					}
				}
				defaultValueFunction.merge(c);
				return false;
			}

		};
	}

	/**
	 * The command's own document is the previous one, and the context "_payload_" document
	 * receives the result; a context without "_command_" is rejected with BAD_REQUEST.
	 */
	void merge(final AddUpdateCommand cmd) {
		final SolrInputDocument prevDoc = cmd.getSolrInputDocument();
		final NamedList<Object> context = UpdateProcessorHelper.getContext(prevDoc);
		if (context.get("_command_") == null) {
			throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, Messages.getString("DocumentMerger.0"));
		}
		final Context c = new Context();
		c.cont = context;
		c.prev = prevDoc;
		c.next = (SolrInputDocument) context.get("_payload_");
		c.req = cmd.getReq();
		merge(c);
	}

	abstract boolean merge(Context context);

	/**
	 * Same as the command variant, but the caller supplies all four parts directly and no
	 * "_command_" check is done.
	 */
	void merge(final NamedList<Object> cont, final SolrInputDocument prev, final SolrInputDocument next,
			final SolrQueryRequest req) {
		final Context context = new Context();
		context.cont = cont;
		context.prev = prev;
		context.next = next;
		context.req = req;
		merge(context);
	}

	interface CommandHandler {

		void handleCommand(Context context, SolrInputField sif, Iterator<SolrInputField> sifIte, Object val);

	}

	/**
	 * Carries the context, the new document, the previous document and the request, shared by
	 * every handler and rule during one merge.
	 */
	static class Context {

		/**
		 * The context list that makeContext rules read values from.
		 */
		NamedList<Object> cont;

		SolrInputDocument next;

		SolrInputDocument prev;

		SolrQueryRequest req;
	}

}
