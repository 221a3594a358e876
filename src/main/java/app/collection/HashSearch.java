package app.collection;

/**
 * Binary search over the first size entries of a sorted hash array.
 */
public class HashSearch {

    /** The index of value, or ~insertionPoint when it is missing. */
    public static int binarySearch(int[] hashes, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (hashes[mid] < value) lo = mid + 1;
            else if (hashes[mid] > value) hi = mid - 1;
            else return mid;
        }
        return ~lo;
    }
}
