/*
 * Holds a corpus number together with an untyped list of data.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;

final class RecordData {

	public String corpusNo;
	public ArrayList data;

}
