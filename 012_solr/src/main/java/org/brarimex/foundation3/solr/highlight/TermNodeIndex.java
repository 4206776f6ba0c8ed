/*
 * Indexes a text's terms in an array kept sorted by term, and records for each term every
 * occurrence's position, offsets and payload. add finds the term with binarySearch, inserts a new
 * TermNode at the insertion point when the term is absent, then appends an InfoNode kept in
 * position order. reset only sets the size to zero, so later adds reuse the nodes already
 * allocated.
 */
package org.brarimex.foundation3.solr.highlight;

import java.util.Arrays;

import org.apache.lucene.util.BytesRef;

class TermNodeIndex {
	static class InfoNode implements Comparable<InfoNode> {
		int start;
		int end;
		BytesRef payload;
		int position;

		@Override
		public int compareTo(InfoNode o) {
			return Integer.compare(position, o.position);
		}
	}

	static class TermNode implements Comparable<TermNode> {
		BytesRef term;
		InfoNode[] infos;

		@Override
		public int compareTo(TermNode o) {
			return term.compareTo(o.term);
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			if (term != null) {
				builder.append(term.utf8ToString());
			}
			if (infos != null) {
				for (InfoNode infoNode : infos) {
					builder.append('(').append(infoNode.position).append(',');
					builder.append(infoNode.start).append(',');
					builder.append(infoNode.end);
					if (infoNode.payload != null) {
						builder.append(',').append(infoNode.payload.toString());
					}
					builder.append(')');
				}
			}
			return builder.toString();
		}
	}

	private TermNode[] _nodes = new TermNode[32];

	private int _size = 0;

	@Override
	public String toString() {
		if (_size > 0) {
			return Arrays.toString(Arrays.copyOf(_nodes, _size));
		}
		return "[]";
	}

	void add(BytesRef term, int position, int start, int end, BytesRef payload) {
		int index = binarySearch(term);
		TermNode node = null;
		if (index < 0) {
			// Turns the search result into the insertion point, so -2 becomes 1.
			index = -index - 1;
			TermNode[] temp = null;
			if (_size == _nodes.length) {
				// When the array is full, capacity doubles and the entries from the insertion
				// point on shift one slot right while being copied.
				temp = new TermNode[_size * 2];
				System.arraycopy(_nodes, 0, temp, 0, index);
			} else {
				// reuse a node left over from before the last reset
				temp = _nodes;
				node = _nodes[_size];
			}
			if (node == null) {
				node = new TermNode();
			}
			node.term = term;
			// A reused node still holds infos from before the reset.
			node.infos = null;
			System.arraycopy(_nodes, index, temp, index + 1, _size - index);
			temp[index] = node;
			_nodes = temp;
			_size += 1;

		} else {
			node = _nodes[index];
		}
		InfoNode info = new InfoNode();
		info.start = start;
		info.end = end;
		info.payload = payload;
		info.position = position;
		if (node.infos == null) {
			node.infos = new InfoNode[1];
			node.infos[0] = info;
		} else {
			int len = node.infos.length;
			InfoNode[] a = new InfoNode[len + 1];
			System.arraycopy(node.infos, 0, a, 0, len);
			node.infos = a;
			a[len] = info;

			// keep infos sorted by position
			for (int i = len; i > 0; i--) {
				// Insertion sort step: positions 2,5 plus a new 3 swap once to give 2,3,5, and
				// equal positions stay in the order they were added.
				if (a[i].position < a[i - 1].position) {
					InfoNode temp = a[i];
					a[i] = a[i - 1];
					a[i - 1] = temp;
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Returns the slot, or -(insertion point + 1) when the term is absent; with terms a,c a search
	 * for b returns -2, and an empty index returns -1.
	 */
	int binarySearch(BytesRef term) {
		int mid = 0;
		int low = 0;
		for (int high = _size - 1; low <= high;) {
			mid = (low + high) >>> 1;
			int cmp = _nodes[mid].term.compareTo(term);

			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp > 0) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -(low + 1);
	}

	/**
	 * Only slots 0 to size()-1 are current; later slots may hold stale nodes or null.
	 */
	TermNode get(int i) {
		return _nodes[i];
	}

	void reset() {
		_size = 0;
	}

	int size() {
		return _size;
	}
}
