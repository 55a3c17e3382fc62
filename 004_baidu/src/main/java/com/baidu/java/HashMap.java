package com.baidu.java;

/** The SDK's HashMap: java.util.HashMap under the SDK's own name. */
public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
