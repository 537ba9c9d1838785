/*
 * Splits a list into consecutive pages of pageSize items, each a new CopyOnWriteArrayList, with
 * the last page holding the remainder.
 */
package com.zalrerex.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListUtils {
    public static <T> List<List<T>> splitList(List<T> list, int pageSize) {
        int listSize = list.size();
        // Ceiling division, so pageSize must be positive: 10 items with pageSize 3 give (10+2)/3 =
        // 4 pages of 3, 3, 3 and 1; an empty list gives none.
        int page = (listSize + (pageSize - 1)) / pageSize;
        List<List<T>> listArray = new ArrayList<List<T>>();
        for (int i = 0; i < page; i++) {
            List<T> subList = new CopyOnWriteArrayList<T>();
            for (int j = 0; j < listSize; j++) {
                // (j+pageSize)/pageSize is the 1-based page of index j; with pageSize 3, j=4 gives
                // 7/3 = 2.
                if ((j + 1 + (pageSize - 1)) / pageSize == i + 1) {
                    subList.add(list.get(j));
                }
                // The scan stops after the last item of page i.
                if ((j + 1) == ((i + 1) * pageSize)) {
                    break;
                }
            }
            listArray.add(subList);
        }
        return listArray;
    }

}
