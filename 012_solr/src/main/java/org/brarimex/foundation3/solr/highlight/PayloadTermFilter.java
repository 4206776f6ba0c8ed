/*
 * Defines a yes/no test on a term and its payload. The built-in filter passes a term only when its
 * payload is non-empty and the lowest bit of the first byte is set.
 */
package org.brarimex.foundation3.solr.highlight;

import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.highlight.PayloadTerm;

abstract class PayloadTermFilter {
  
  abstract boolean check (PayloadTerm term);
  
  //payload首字节最低位为1时通过
  static final PayloadTermFilter UPPER_PAYLOAD_TERM_FILTER = new PayloadTermFilter() {

    @Override
    boolean check(PayloadTerm term) {
      BytesRef payload = term.getPayload();
      if (payload != null && payload.length > 0) {
        if ((payload.bytes[payload.offset] & 1) != 0) {
          return true;
        }
      }
      return false;
    }};

}
