/*
 * Turns an integer per-document value into a boost that peaks at the configured length and falls
 * off with the distance from it.
 */
package org.brarimex.foundation3.solr.leverage;

import java.io.IOException;

import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.valuesource.SimpleFloatFunction;

public class LengthBoostFunction extends SimpleFloatFunction {

	private final int _length;
	
	public LengthBoostFunction(ValueSource source, int length) {
		super(source);
		_length = length;
	}

	@Override
	public float func(int doc, FunctionValues vals) throws IOException {
		int diff = vals.intVal(doc);
		diff = Math.abs(diff-_length);
		// Adding 25 caps the result at 1.0 for an exact match: distance 0 gives 5/5 = 1.0, 11
		// gives 5/6 ≈ 0.83, 75 gives 5/10 = 0.5.
		return (float) (5.0/Math.sqrt(diff+25));
	}
	
	public int getLength() {
		return _length;
	}
	
	@Override
	public String name() {
		return LeverageConstants.TU_LENGTH_FUNCTION_NAME;
	}
}
