package util;

import android.util.SparseArray;

/**
 * SparseArray that can copy itself with its element type kept.
 */
public class CSparseArray<E> extends SparseArray<E> {

	public CSparseArray<E> cloneArray() {
		CSparseArray<E> copy = new CSparseArray<E>();
		// The values are shared with this array, not copied.
		for (int i = 0; i < size(); i++)
			copy.put(keyAt(i), valueAt(i));
		return copy;
	}
}
