package com.baidu.android.account.cache;

import java.util.Comparator;

import org.apache.http.NameValuePair;

public class ListSortor {
    static class CacheExpiredSortor implements Comparator<CacheInfo> {
        /**
         * Sorts in ascending order of expiry time.
         * 
         * @return 0 : they are equal; 1 : cachePost1 expires later;
         *         -1 : cachePost1 expires earlier;
         */
        public int compare(CacheInfo cachePost1, CacheInfo cachePost2) {
            // Expiry is updateTime plus expires. Entries with equal sums compare equal.
            long expired1 = cachePost1.updateTime + cachePost1.expires;
            long expired2 = cachePost2.updateTime + cachePost2.expires;

            if ((expired1 - expired2) > 0) {
                return 1;
            } else if (expired1 == expired2) {
                return 0;
            } else {
                return -1;
            }
        }
    }    

    /**
     * The most recently accessed entries sort first.
     */
    static class CacheAccessSortor implements Comparator<CacheInfo> {
        /**
         * Sorts in descending order of access time.
         * 
         * @return 0 : they are equal; 1 : cachePost1 was accessed earlier;
         *         -1 : cachePost1 was accessed later;
         */

        public int compare(CacheInfo cachePost1, CacheInfo cachePost2) {
            long accessTime1 = cachePost1.accessTime;
            long accessTime2 = cachePost2.accessTime;

            if (accessTime1 - accessTime2<0L) {
                return 1;
            } else if ((accessTime1 - accessTime2)>0L) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    
    static class PostListSortor implements Comparator<NameValuePair> {
        /**
         * Compares by name, in descending order when orderStyle is -1 and
         * ascending order otherwise.
         * 
         * @param nvPair1
         * @param nvPair2
         * @return 0 : they are equal; positive : nvPair1 sorts after nvPair2;
         *         negative : nvPair1 sorts before nvPair2;
         */
        public int compare(NameValuePair nvPair1, NameValuePair nvPair2) {
            int result = nvPair1.getName().compareTo(nvPair2.getName());
            
            // Only -1 reverses the order. Any other style sorts names ascending, so "a" comes
            // before "b". Pairs with equal names compare equal, so a stable sort keeps them in
            // input order.
            if (orderStyle == -1) {
               return -result;
            } else {
                return result;
            }
        }
        
        private int orderStyle;
        
        PostListSortor(int style) {
            orderStyle = style;
        }
    }
}
