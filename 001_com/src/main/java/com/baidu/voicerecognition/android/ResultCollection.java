/*
 * Reassembles recognition results that arrive as numbered segments for sessions identified by an
 * sn string, and hands them out in order. addSession queues a session, parseResult stores the JSON
 * segments of the matching session, and collectResults drains ready segments oldest session first.
 * A negative idx marks a session's last segment; once segments 1 through its absolute value are
 * collected, the session is removed.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.android.common.log.Log2;

final class ResultCollection
{
	/**
	 * Kept in addSession order, and the list itself is the lock for all access.
	 */
	private List<Session> sessions = new ArrayList<Session>();

	public final void addSession(String sn)
	{
		Session session = new Session(sn);
		synchronized (sessions)
		{
			sessions.add(session);
		}
	}

	/**
	 * Returns -10 when no queued session has this sn; otherwise returns the session's result,
	 * which is 0 or a nonzero err_no.
	 */
	public final int parseResult(String sn, JSONArray segments)
	{
		Session session = null;
		synchronized (sessions)
		{
			for (Session s : sessions)
			{
				if (s.sn.equals(sn))
				{
					session = s;
					break;
				}
			}
			if (session == null)
			{
				Log2.error("ResultCollection",
						(new StringBuilder("sn not match in list, sn="))
								.append(sn).toString());
				return -10;
			}
			return session.parseSegments(segments);
		}
	}

	public final List<List<WordScore>> collectResults()
	{
		List<List<WordScore>> words = new ArrayList<List<WordScore>>();

		synchronized (sessions)
		{
			// Only a complete head session is removed. An incomplete head stops the loop, so later
			// sessions wait even when their segments are ready.
			while (sessions.size() != 0)
			{
				Session session = (Session) sessions.get(0);
				words.addAll(session.drainReady());

				if (!session.isComplete())
					break;
				sessions.remove(0);
			}

			return words;

		}
	}

	final class Session
	{
		final String sn;
		private Map<String, Segment> segments;
		private int maxIndex;
		private int currentIndex;

		/**
		 * Each element holds a "result" object with err_no and idx, and a "content" array with one
		 * entry per word position. Each entry is a list of objects whose first key is a word and
		 * whose value is its score as a string. A nonzero err_no returns at once and leaves later
		 * elements unread; an element that fails to parse is logged and skipped.
		 */
		public final int parseSegments(JSONArray results)
		{
			for (int i = 0; i < results.length(); i++)
			{
				try
				{
					JSONObject sentences = results.getJSONObject(i);

					JSONObject sentence = ((JSONObject) sentences
							.getJSONObject("result"));

					if (sentence.getInt("err_no") != 0)
					{
						return sentence.getInt("err_no");
					}

					JSONArray wordsArray = sentences.getJSONArray("content");

					int index = sentence.getInt("idx");
					int requiredIndex = index;
					if (requiredIndex < 0)
					{
						requiredIndex = 0 - requiredIndex;
					}

					synchronized (segments)
					{
						// Starting at 1, idx 1 sets maxIndex to 2 and idx 2 sets it to 3, so it
						// stays one past the highest index until a negative idx fixes it. For
						// example, idx -3 sets 3.
						if (index < 0)
						{
							maxIndex = requiredIndex;
						}
						else if (index >= maxIndex)
						{
							maxIndex = index + 1;
						}

						Segment segment = new Segment(requiredIndex);
						// Keyed by the index as a string, so a repeated index replaces the earlier
						// segment.
						segments.put(String.valueOf(requiredIndex), segment);

						for (int j = 0; j < wordsArray.length(); j++)
						{

							Candidate candidate = new Candidate();
							JSONArray candidatesArray = wordsArray
									.getJSONArray(j);
							for (int k = 0; k < candidatesArray.length(); k++)
							{
								JSONObject word = candidatesArray
										.getJSONObject(k);
								String key = word.keys().next().toString();
								double score = Double.valueOf(
										word.getString(key)).doubleValue();
								candidate.addItem(key, score);
							}

							segment.addCandidate(candidate);

						}

					}

				}
				catch (JSONException e)
				{
					Log2.warn("ResultCollection", e.toString());
				}
			}

			return 0;
		}

		/**
		 * Walks from currentIndex + 1 through consecutive stored indices and stops at a gap or at
		 * maxIndex. With segments 1 and 3 stored, only segment 1 is returned, and segment 3 waits
		 * for 2.
		 */
		public final List<List<WordScore>> drainReady()
		{
			List<List<WordScore>> ready = new ArrayList<List<WordScore>>();

			synchronized (segments)
			{
				if (segments.containsKey(String.valueOf(currentIndex + 1)))
				{
					while (segments
							.containsKey(String.valueOf(currentIndex + 1)))
					{
						currentIndex++;
						Segment segment = (Segment) segments
								.get(String.valueOf(currentIndex));
						ready.addAll(segment.getWords());
						if (currentIndex == maxIndex)
							break;
					}
				}
			}

			return ready;
		}

		/**
		 * A positive idx always leaves maxIndex above itself, so completion depends on a negative
		 * idx having set it.
		 */
		public final boolean isComplete()
		{
			if (currentIndex == maxIndex)
			{
				return true;
			}
			return false;
		}

		Session(String sn)
		{
			this.maxIndex = 1;
			this.currentIndex = 0;
			this.sn = sn;
			this.segments = new HashMap<String, Segment>();
		}
	}

	final class Segment
	{
		private List<Candidate> candidates;

		final void addCandidate(Candidate candidate)
		{
			candidates.add(candidate);
		}

		final List<List<WordScore>> getWords()
		{
			List<List<WordScore>> words = new ArrayList<List<WordScore>>();
			for (Candidate i : candidates)
			{
				words.add(i.getItems());
			}

			return words;
		}

		Segment(int i)
		{
			candidates = new ArrayList<Candidate>();
		}
	}

	final class Candidate
	{
		private List<WordScore> items;

		final void addItem(String word, double score)
		{
			synchronized (items)
			{
				items.add(new WordScore(word, score));
			}
		}

		final List<WordScore> getItems()
		{
			List<WordScore> words = new ArrayList<WordScore>();
			for (WordScore i : items)
			{
				words.add(i);
			}
			return words;
		}

		Candidate()
		{
			items = new ArrayList<WordScore>();
		}
	}
}
