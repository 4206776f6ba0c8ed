package org.brarimex.foundation3.solr.update;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;

/**
 * Derives extra fields from the fields named by the "field" pattern: "raw" gets the formatted
 * text, "clean" the cleaned text, "form" the value as given and "length" the length of the cleaned
 * text. Each argument is a name pattern applied to the source field's name, so "*_len" writes the
 * length of "title" to "title_len". Arguments that are not set derive nothing.
 */
@SuppressWarnings("deprecation")
public class AdditionalFieldsExtractor {

	private static final String[] NAMES = { "raw", "clean", "form", "length" };

	private static final List<Function<Object, Object>> FUNCTIONS = List.of(UpdateProcessorHelper.RAW_FUNCTION,
			UpdateProcessorHelper.CLEAN_FUNCTION, UpdateProcessorHelper.FORM_FUNCTION,
			UpdateProcessorHelper.LENGTH_FUNCTION);

	public static AdditionalFieldsExtractor newInstance(NamedList<Object> args) {
		FieldNameTool[] tools = new FieldNameTool[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			tools[i] = FieldNameTool.newInstance(args, NAMES[i]);
		}
		return new AdditionalFieldsExtractor(FieldNameTool.wrapForbidden(FieldNameTool.newInstance(args, "field")),
				tools);
	}

	private final FieldNameTool _source;

	private final FieldNameTool[] _tools;

	AdditionalFieldsExtractor(FieldNameTool source, FieldNameTool[] tools) {
		_source = source;
		_tools = tools;
	}

	void extract(SolrInputDocument doc) {
		List<SolrInputField> sources = new ArrayList<>();
		for (SolrInputField sif : doc) {
			if (_source.check(sif.getName())) {
				sources.add(sif);
			}
		}
		SolrInputField temp = new SolrInputField(""); //$NON-NLS-1$
		StringBuilder builder = new StringBuilder();
		for (SolrInputField sif : sources) {
			for (int i = 0; i < _tools.length; i++) {
				UpdateProcessorHelper.addProcessedValue(doc, sif.getName(), temp, builder, _tools[i], sif.getValue(),
						FUNCTIONS.get(i));
			}
		}
	}
}
