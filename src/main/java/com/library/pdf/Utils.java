/*
 * Decides whether a bitmap is blank by counting how often each ARGB pixel value occurs and taking
 * the most frequent one. It returns true when that colour fills at least 98% of the pixels and is
 * -1 (opaque white) or 0 (transparent).
 */
package com.library.pdf;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    public static boolean isEmpty(Bitmap bitmap) {
        // 数量最大的颜色
        int color = -1;
        // For a 100x100 bitmap, max must reach 9800 for a blank result; a zero-size bitmap gives 0
        // >= 0 with color still -1, so it counts as blank.
        int max = 0;

        try {
            // 获取不同颜色出现的次数
            Map<Integer, Integer> map = new HashMap<>();

            for (int i = 0; i < bitmap.getWidth(); i++) {
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    int grey = bitmap.getPixel(i, j);

                    if (map.containsKey(grey)) {
                        map.put(grey, map.get(grey) + 1);
                    } else {
                        map.put(grey, 1);
                    }
                }
            }

            Iterator<Integer> iterator = map.keySet().iterator();

            while (iterator.hasNext()) {
                int key = iterator.next();

                // With >=, a tie goes to whichever colour the hash map yields last.
                if (map.get(key) >= max) {
                    max = map.get(key);
                    color = key;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 数量最大的颜色做大占比超过98%，则认为是空白
        return max >= bitmap.getWidth() * bitmap.getHeight() * 0.98 && (color == -1 || color == 0);
    }
}
