package com.sellara.videosengracadoswhatsapptopbr.utils;

import java.util.Queue;

/**
 * Positional access to queues, in their iteration order.
 */
public class QueueUtil {

	public static <T> T get(Queue<T> queue, int index) {
		int i = 0;
		for (T item : queue) {
			if (i++ == index) {
				return item;
			}
		}
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + queue.size());
	}

	/**
	 * Position of the first item equal to the given one, -1 when absent.
	 */
	public static <T> int indexOf(Queue<T> queue, T item) {
		int i = 0;
		for (T queued : queue) {
			if (queued.equals(item)) {
				return i;
			}
			i++;
		}
		return -1;
	}
}
