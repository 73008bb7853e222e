// Stand-in for simple-fb's Utils: join, the one member the app calls.
package com.sromku.simple.fb.utils;

import java.util.Iterator;

public class Utils {
    public interface Process<T> {
        String process(T item);
    }

    public static <T> String join(Iterator<T> iterator, String separator, Process<T> process) {
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            builder.append(process.process(iterator.next()));
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }
}
