/*
 * Holds one candidate word and its score, exposed only through getters. The constructor is
 * package-private, so only this package creates instances, as ResultCollection does.
 */
package com.baidu.voicerecognition.android;

import java.io.Serializable;

/**
 * 包含分词候选结果。
 */
public final class WordScore implements Serializable
{

    private String word;
    private double score;

    /**
     * 当前候选词的值
     */
    public final String getWord()
    {
        return word;
    }

    /**
     * 当前候选词的分值
     */
    public final double getScore()
    {
        return score;
    }

    WordScore(String s, double d)
    {
        word = s;
        score = d;
    }
}
